/*
 * Stores and reads string settings in the app's private shared preferences file, with a pair of
 * wrappers for the last device address.
 */
package com.pelvedex.globilab.filer;

import android.content.Context;
import android.content.SharedPreferences;

//
// Manage storage of key-value pairs in persistent memory
//

public class prefManager {
    /**
     * All keys share this single preferences file.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String LAST_DEVICE = "last_device";

    public static void setLastDevice(Context c, String bdAddress) {
        setString(c, LAST_DEVICE,bdAddress);
    }
    public static String getLastDevice(Context c) {
        return getString(c, LAST_DEVICE);
    }
    public static void setString(Context c, String key, String value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key,value);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }
    public static String getString(Context c, String key) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string, not null, for a key that was never set.
        return settings.getString(key,"");
    }
}
