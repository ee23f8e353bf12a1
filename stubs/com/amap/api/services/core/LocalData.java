/* Stand-in for the AMap search SDK over amap-data.json (see README). */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Scanner;

/** The districts and places the searches answer from, and the searches' threading. */
public final class LocalData {
    private static JSONObject data;

    private LocalData() {
    }

    public static synchronized JSONArray get(String name) throws Exception {
        if (data == null) {
            try (Scanner in = new Scanner(LocalData.class.getResourceAsStream("/com/amap/api/services/amap-data.json"), "UTF-8")) {
                data = new JSONObject(in.useDelimiter("\\A").next());
            }
        }
        return data.getJSONArray(name);
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Runs the search off the main thread and answers on it, as the SDK does. */
    public static void async(Runnable search) { new Thread(search, "amap-search").start(); }

    public static void answer(Runnable answer) { new Handler(Looper.getMainLooper()).post(answer); }
}
