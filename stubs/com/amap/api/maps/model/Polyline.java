/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    public List<LatLng> getPoints() { return options.points; }

    public float getWidth() { return options.width; }

    public void remove() { owner.remove(this); }
}
