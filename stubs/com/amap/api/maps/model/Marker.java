/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getPosition() { return options.position; }

    public BitmapDescriptor getIcon() { return options.icon; }

    public void setIcon(BitmapDescriptor icon) { options.icon = icon; }

    public float getZIndex() { return options.zIndex; }

    public float getAnchorU() { return options.anchorU; }

    public float getAnchorV() { return options.anchorV; }

    public void destroy() { owner.remove(this); }

}
