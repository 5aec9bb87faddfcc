package com.pelvedex.expdownloader;

import android.app.Activity;
import android.os.Bundle;

import com.pelvedex.globilab.R;

/**
 * The expansion files download screen (exp_downloader). GlobiLab only keeps an instance of it;
 * the asset folders are read directly, so nothing is downloaded.
 */
public class SampleDownloaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exp_downloader);
    }
}
