/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Zoom is not clamped here, unlike the SDK, which keeps it within the map's zoom range.
     */
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate((map, c) -> CameraPosition.builder(c).zoom(zoom).build()); }

    public static CameraUpdate changeLatLng(LatLng target) { return new CameraUpdate((map, c) -> CameraPosition.builder(c).target(target).build()); }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) { return new CameraUpdate((map, c) -> CameraPosition.builder(c).target(target).zoom(zoom).build()); }

    public static CameraUpdate changeTilt(float tilt) { return new CameraUpdate((map, c) -> CameraPosition.builder(c).tilt(tilt).build()); }

    public static CameraUpdate changeBearing(float bearing) { return new CameraUpdate((map, c) -> CameraPosition.builder(c).bearing(bearing).build()); }

    /** Moves the view by screen pixels: the point at (centre + x, centre + y) becomes the centre. */
    public static CameraUpdate scrollBy(float x, float y) {
        return new CameraUpdate((map, c) -> {
            Projection projection = map.getProjection();
            Point centre = projection.toScreenLocation(c.target);
            LatLng target = projection.fromScreenLocation(new Point(Math.round(centre.x + x), Math.round(centre.y + y)));
            return CameraPosition.builder(c).target(target).build();
        });
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((map, c) -> {
            double west = Projection.worldX(bounds.southwest.longitude), east = Projection.worldX(bounds.northeast.longitude);
            double north = Projection.worldY(bounds.northeast.latitude), south = Projection.worldY(bounds.southwest.latitude);
            LatLng target = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
            double width = Math.max(1, map.getProjection().viewWidth() - 2 * padding);
            double height = Math.max(1, map.getProjection().viewHeight() - 2 * padding);
            double zoom = Math.log(Math.min(width / Math.max(east - west, 1e-9), height / Math.max(south - north, 1e-9)))
                    / Math.log(2);
            return CameraPosition.builder(c).target(target).zoom((float) zoom).build();
        });
    }
}
