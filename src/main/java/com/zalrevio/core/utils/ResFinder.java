package com.zalrevio.core.utils;

import android.content.Context;

/**
 * Looks resources up by name, for code that does not see the app's R.
 */
public final class ResFinder {
    private ResFinder() {
    }

    public static int viewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
