/*
 * Opens a private SharedPreferences file named after the class's full name and passes it to that
 * class's public one-argument constructor, so each preferences class keeps separate storage.
 */
package com.zalrevio.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrevio.core.APPContext;

/**
 * Gives a preferences class its own SharedPreferences file, named after the class.
 */
public final class PrefsHelper {
    private PrefsHelper() {
    }

    public static <T> T getPrefs(Class<T> type) {
        SharedPreferences preferences = APPContext.get().getSharedPreferences(type.getName(), Context.MODE_PRIVATE);
        try {
            return type.getConstructor(SharedPreferences.class).newInstance(preferences);
        } catch (ReflectiveOperationException e) {
            // A missing constructor, or one that fails when invoked, surfaces as
            // IllegalArgumentException.
            throw new IllegalArgumentException(type.getName() + " needs a public (SharedPreferences) constructor", e);
        }
    }
}
