package com.zalrevio.libgaodemaptcrender;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits touches between the web page and a native view under it. Regions come from JS as
 * {left, top, width, height} in CSS pixels and are kept in device pixels.
 */
public class RegionManager {
    private final float density;
    private final List<Rect> webElementRegions = new ArrayList<>();
    private Rect nativeViewRegion;
    private View nativeView;

    public RegionManager(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    private Rect toRect(JSONObject region) throws JSONException {
        int left = Math.round((float) region.getDouble("left") * density);
        int top = Math.round((float) region.getDouble("top") * density);
        return new Rect(left, top,
                left + Math.round((float) region.getDouble("width") * density),
                top + Math.round((float) region.getDouble("height") * density));
    }

    public synchronized void setWebElementRegions(JSONArray regions) throws JSONException {
        List<Rect> rects = new ArrayList<>();
        for (int i = 0; i < regions.length(); i++) {
            rects.add(toRect(regions.getJSONObject(i)));
        }
        webElementRegions.clear();
        webElementRegions.addAll(rects);
    }

    public synchronized void setNativeViewRegion(JSONObject region) throws JSONException {
        nativeViewRegion = toRect(region);
    }

    public synchronized Rect getNativeViewRegion() {
        return nativeViewRegion;
    }

    public synchronized void setNativeView(View view) {
        nativeView = view;
    }

    /**
     * Whether the touch falls on a web element, which keeps it.
     */
    public synchronized boolean isWebElementTouchEvent(MotionEvent event) {
        for (Rect rect : webElementRegions) {
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands a touch inside the native region to the native view, in its own coordinates.
     *
     * @return whether the native view took it
     */
    public synchronized boolean dispatchNativeViewTouchEvent(MotionEvent event) {
        if (nativeView == null || nativeViewRegion == null
                || !nativeViewRegion.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(-nativeViewRegion.left, -nativeViewRegion.top);
        nativeView.dispatchTouchEvent(local);
        local.recycle();
        return true;
    }

    public synchronized void destroy() {
        nativeView = null;
        nativeViewRegion = null;
        webElementRegions.clear();
    }
}
