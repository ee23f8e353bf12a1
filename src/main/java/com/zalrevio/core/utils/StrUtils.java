package com.zalrevio.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StrUtils {
    private StrUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The throwable with its stack trace, as text for JS.
     */
    public static String transformThrowable(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
