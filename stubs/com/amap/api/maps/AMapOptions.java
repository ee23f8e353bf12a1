/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class AMapOptions {
    CameraPosition camera;

    public AMapOptions camera(CameraPosition camera) { this.camera = camera; return this; }

    /**
     * Flag ignored here; the SDK applies it to the map.
     */
    public AMapOptions compassEnabled(boolean enabled) { return this; }

    public AMapOptions rotateGesturesEnabled(boolean enabled) { return this; }

    public AMapOptions scaleControlsEnabled(boolean enabled) { return this; }

    public AMapOptions zoomControlsEnabled(boolean enabled) { return this; }
}
