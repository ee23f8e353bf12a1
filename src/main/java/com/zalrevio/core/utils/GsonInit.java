package com.zalrevio.core.utils;

import com.google.gson.Gson;

/**
 * The app's one Gson instance.
 */
public final class GsonInit {
    private static final Gson GSON = new Gson();

    private GsonInit() {
    }

    /**
     * @param json a JSON string, or an org.json value whose text is parsed
     */
    public static <T> T fromJson(Object json, Class<T> type) {
        return GSON.fromJson(json.toString(), type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
