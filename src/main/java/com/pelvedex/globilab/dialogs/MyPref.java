package com.pelvedex.globilab.dialogs;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.R;

/**
 * This is the Preferences fragment - the main view of the Preferences
 */
public class MyPref extends PreferenceFragment {

    /**
     * Create fragment
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // brandWard must be non-null here. The DataHub brand gets its own preference set and every
        // other brand gets the default set.
        if (GlobiLab.brandWard.equals("DataHub")) {
            addPreferencesFromResource(R.xml.ward_preferences);
        } else {
            addPreferencesFromResource(R.xml.mypreferences);
        }
    }
}
