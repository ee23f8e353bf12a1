package com.zalrevio.libgaodemaptcrender.bean;

import org.json.JSONObject;

/**
 * One item drawn from JS data: its JSON, answered on a click, and the overlay that shows it.
 */
public class BaseInfo {
    private final JSONObject data;
    private final Object overlay;

    public BaseInfo(JSONObject data, Object overlay) {
        this.data = data;
        this.overlay = overlay;
    }

    public JSONObject getData() {
        return data;
    }

    public Object getOverlay() {
        return overlay;
    }
}
