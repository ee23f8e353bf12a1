/*
 * Reads the app's versionName from the package manager, and gives an empty string if the package
 * lookup fails.
 */
package com.zalrevio.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SystemHelper {
    private SystemHelper() {
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
