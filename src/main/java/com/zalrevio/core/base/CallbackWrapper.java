/*
 * Turns Java values into Cordova PluginResults for one CallbackContext. Every answer passes
 * through send, which picks a bare status, a single value or a multipart list, then applies this
 * wrapper's keep flag before sending.
 */
package com.zalrevio.core.base;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers a JS call. Several values reach JS as several callback arguments (a multipart result);
 * what is sent through keep(true) leaves the JS callback open.
 */
public class CallbackWrapper {
    public static final int DEF_ERROR = -1;
    public static final int PARAMS_ERROR = -2;

    private final CallbackContext callbackContext;
    private final boolean keep;

    public CallbackWrapper(CallbackContext callbackContext) {
        this(callbackContext, false);
    }

    private CallbackWrapper(CallbackContext callbackContext, boolean keep) {
        this.callbackContext = callbackContext;
        this.keep = keep;
    }

    public CallbackWrapper keep(boolean keep) {
        // Wrappers never change; asking for the flag already set returns this object, otherwise a
        // new wrapper on the same context.
        return keep == this.keep ? this : new CallbackWrapper(callbackContext, keep);
    }

    public void success(Object... values) {
        send(PluginResult.Status.OK, values);
    }

    public void error(String msg) {
        send(PluginResult.Status.ERROR, msg);
    }

    public void error(int code, String msg) {
        send(PluginResult.Status.ERROR, code, msg);
    }

    public void defError(String msg) {
        error(DEF_ERROR, msg);
    }

    public void paramsError(String msg) {
        error(PARAMS_ERROR, msg);
    }

    private void send(PluginResult.Status status, Object... values) {
        PluginResult result;
        // success() with no values sends just the status, with no payload.
        if (values.length == 0) {
            result = new PluginResult(status);
        } else if (values.length == 1) {
            result = toResult(status, values[0]);
        } else {
            List<PluginResult> parts = new ArrayList<>();
            for (Object value : values) {
                parts.add(toResult(status, value));
            }
            result = new PluginResult(status, parts);
        }
        // Without keep, Cordova finishes the JS callback with this result, so later sends on the
        // same context do not reach it.
        result.setKeepCallback(keep);
        callbackContext.sendPluginResult(result);
    }

    private static PluginResult toResult(PluginResult.Status status, Object value) {
        if (value instanceof JSONObject) {
            return new PluginResult(status, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            return new PluginResult(status, (JSONArray) value);
        } else if (value instanceof Boolean) {
            return new PluginResult(status, (Boolean) value);
        } else if (value instanceof Float || value instanceof Double) {
            // Doubles are narrowed to float, so precision beyond a float's is lost.
            return new PluginResult(status, ((Number) value).floatValue());
        } else if (value instanceof Number) {
            // Other Numbers are cut to int: a Long of 5000000000 arrives as 705032704.
            return new PluginResult(status, ((Number) value).intValue());
        }
        // Anything else, Strings included, is sent as its toString text, and null as a null
        // message.
        return new PluginResult(status, value == null ? null : value.toString());
    }
}
