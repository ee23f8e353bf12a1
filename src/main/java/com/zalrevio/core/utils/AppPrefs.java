/*
 * Reads and writes two boolean flags in the SharedPreferences it is built with. When nothing is
 * stored, the X5 engine flag reads true and the install flag reads false.
 */
package com.zalrevio.core.utils;

import android.content.SharedPreferences;

/**
 * The app's saved settings; get one with PrefsHelper.getPrefs(AppPrefs.class).
 */
public class AppPrefs {
    private static final String USE_X5_ENGINE = "use_x5_engine";
    private static final String X5_INSTALL = "x5_install";

    private final SharedPreferences preferences;

    public AppPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isUseX5Engine() {
        return preferences.getBoolean(USE_X5_ENGINE, true);
    }

    public void setUseX5Engine(boolean useX5Engine) {
        // apply() writes to disk in the background, yet a read right after already sees the new
        // value.
        preferences.edit().putBoolean(USE_X5_ENGINE, useX5Engine).apply();
    }

    public boolean isX5Install() {
        return preferences.getBoolean(X5_INSTALL, false);
    }

    public void setX5Install(boolean x5Install) {
        preferences.edit().putBoolean(X5_INSTALL, x5Install).apply();
    }
}
