/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps.model;

import java.util.Objects;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static Builder builder() { return new Builder(); }

    public static Builder builder(CameraPosition position) { return new Builder().target(position.target).zoom(position.zoom).tilt(position.tilt).bearing(position.bearing); }

    @Override
    public boolean equals(Object o) {
        CameraPosition p = o instanceof CameraPosition ? (CameraPosition) o : null;
        return p != null && Objects.equals(target, p.target) && zoom == p.zoom && tilt == p.tilt && bearing == p.bearing;
    }

    @Override
    public int hashCode() { return Objects.hash(target, zoom, tilt, bearing); }

    public static final class Builder {
        private LatLng target = new LatLng(39.90923, 116.397428);
        private float zoom = 10;
        private float tilt;
        private float bearing;

        public Builder target(LatLng target) { this.target = target; return this; }

        public Builder zoom(float zoom) { this.zoom = zoom; return this; }

        public Builder tilt(float tilt) { this.tilt = tilt; return this; }

        public Builder bearing(float bearing) { this.bearing = bearing; return this; }

        public CameraPosition build() { return new CameraPosition(target, zoom, tilt, bearing); }
    }
}
