/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps.model;

public final class MultiPointOverlayOptions {
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    public MultiPointOverlayOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
}
