/*
 * Small string helpers; isEmpty treats null and zero length alike.
 */
package com.zalrevio.core.utils;

public final class StrUtils {
    private StrUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String transformThrowable(Throwable throwable) {
        // Gives the class name and message, as Throwable.toString builds them.
        return throwable.toString();
    }
}
