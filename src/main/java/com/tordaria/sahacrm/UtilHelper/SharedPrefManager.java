/*
 * Stores a remembered username and password in a private SharedPreferences file and reads them
 * back, through one lazily created shared instance. userRemember writes both keys, and clear
 * empties the whole file.
 */
package com.tordaria.sahacrm.UtilHelper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    private static final String PREF_NAME = "sahacrm_remember";
    private static final String KEY_USER = "username";
    private static final String KEY_PASSWORD = "password";

    private static SharedPrefManager mInstance;
    private SharedPreferences prefs;

    private SharedPrefManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    public void userRemember(String user, String password) {
        // apply writes to disk in the background, but later reads through the same prefs object
        // already see the new values.
        prefs.edit().putString(KEY_USER, user).putString(KEY_PASSWORD, password).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * Only the username key decides this; both getters return an empty string when nothing is
     * stored.
     */
    public boolean isRemembered() {
        return prefs.getString(KEY_USER, null) != null;
    }

    public String getUserName() {
        return prefs.getString(KEY_USER, "");
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }
}
