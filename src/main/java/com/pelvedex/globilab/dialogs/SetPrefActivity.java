package com.pelvedex.globilab.dialogs;

import android.app.Activity;
import android.os.Bundle;

/**
 * The preferences screen that GlobiLab's action_settings opens. It only shows MyPref; GlobiLab
 * reads the preferences again in onActivityResult when this activity closes.
 */
public class SetPrefActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores MyPref itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPref()).commit();
        }
    }
}
