package com.pelvedex.globilab;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;

/**
 * Lets the app load its code from more than one dex file, and starts ACRA, which stores the
 * reports of GlobiLab.catchReport.
 */
public class MyApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ACRA.init(this, new CoreConfigurationBuilder().withBuildConfigClass(BuildConfig.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
