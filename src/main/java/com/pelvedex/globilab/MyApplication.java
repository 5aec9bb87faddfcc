package com.pelvedex.globilab;

import androidx.multidex.MultiDexApplication;

/**
 * Lets the app load its code from more than one dex file.
 */
public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
