/*
 * Keeps one AMap location client, made on first use and reused until destroy, and runs a single
 * one-shot fix per getCurrentPosition call. Each call resets the mode and listener, then starts
 * locating. The answer arrives later through the callback, either as a JSON object or as an error
 * code and message.
 */
package com.zalrevio.libgaodemaptcrender;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-off device positions through AMap's location client.
 */
public class LocationClient {
    /** high: GPS then network; low: network only. */
    public enum Accuracy {
        high, low
    }

    public interface Callback {
        void onLocation(JSONObject object);

        void onError(int errorCode, String msg);
    }

    private AMapLocationClient client;

    /**
     * Answers {longitude, latitude, accuracy}, or the location error's code and
     * message.
     */
    public void getCurrentPosition(Context context, Accuracy accuracy, Callback callback) {
        try {
            if (client == null) {
                client = new AMapLocationClient(context);
            }
        } catch (Exception e) {
            // Client creation failures and JSON failures both report code -1; other codes come
            // from AMap.
            callback.onError(-1, e.getMessage());
            return;
        }
        client.setLocationOption(new AMapLocationClientOption()
                .setLocationMode(accuracy == Accuracy.high
                        ? AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                        : AMapLocationClientOption.AMapLocationMode.Battery_Saving)
                .setOnceLocation(true));
        client.setLocationListener(location -> {
            // A non-zero error code means the fix failed, and the location's error info becomes
            // the message.
            if (location.getErrorCode() != 0) {
                callback.onError(location.getErrorCode(), location.getErrorInfo());
                return;
            }
            try {
                callback.onLocation(new JSONObject()
                        .put("longitude", location.getLongitude())
                        .put("latitude", location.getLatitude())
                        .put("accuracy", location.getAccuracy()));
            } catch (JSONException e) {
                callback.onError(-1, e.getMessage());
            }
        });
        // Returns at once; the callback runs when the fix or the error arrives.
        client.startLocation();
    }

    public void destroy() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            // Clearing the field lets the next getCurrentPosition build a fresh client.
            client = null;
        }
    }
}
