/*
 * Stand-in for the AMap map SDK (its renderer cannot run here): only the members this app calls.
 */
package com.amap.api.maps.model;

public final class MultiPointOverlayOptions {
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    public MultiPointOverlayOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
