/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/** Web Mercator: the world is 256 px wide at zoom 0 and doubles with each zoom level. */
public final class Projection {
    private static final double TILE = 256;

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double worldX(double longitude) { return (longitude + 180) / 360 * TILE; }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE;
    }

    static double longitude(double worldX) { return worldX / TILE * 360 - 180; }

    static double latitude(double worldY) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / TILE)))); }

    int viewWidth() {
        return map.view.getWidth();
    }

    int viewHeight() {
        return map.view.getHeight();
    }

    /**
     * Ignores the camera's tilt and bearing, which the SDK's projection takes into account.
     */
    public Point toScreenLocation(LatLng point) {
        LatLng centre = map.getCameraPosition().target;
        double scale = Math.pow(2, map.getCameraPosition().zoom);
        return new Point(
                (int) Math.round((worldX(point.longitude) - worldX(centre.longitude)) * scale + viewWidth() / 2.0),
                (int) Math.round((worldY(point.latitude) - worldY(centre.latitude)) * scale + viewHeight() / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng centre = map.getCameraPosition().target;
        double scale = Math.pow(2, map.getCameraPosition().zoom);
        return new LatLng(
                latitude(worldY(centre.latitude) + (point.y - viewHeight() / 2.0) / scale),
                longitude(worldX(centre.longitude) + (point.x - viewWidth() / 2.0) / scale));
    }
}
