/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BuildingOverlay;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map: camera, overlays and listeners. Camera changes and events reach the listeners on the
 * main thread; a tap on the map view becomes a marker, point, polyline or map click.
 */
public final class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnMultiPointClickListener {
        boolean onPointClick(MultiPointItem item);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Hit size, in dp, of a marker or point without an image, and the touch tolerance of lines. */
    private static final float DEFAULT_HIT_DP = 24;

    final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private volatile CameraPosition camera;
    private float minZoomLevel = 3;
    private float maxZoomLevel = 20;
    private int mapType = 1;
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<MultiPointOverlay> multiPointOverlays = new CopyOnWriteArrayList<>();
    private OnMapLoadedListener onMapLoadedListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnPolylineClickListener onPolylineClickListener;
    private OnMultiPointClickListener onMultiPointClickListener;
    private OnMapClickListener onMapClickListener;

    AMap(MapView view, CameraPosition camera) {
        this.view = view;
        this.camera = camera != null ? camera : CameraPosition.builder().build();
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public Projection getProjection() { return projection; }

    public CameraPosition getCameraPosition() { return camera; }

    public void setMinZoomLevel(float zoom) {
        minZoomLevel = zoom;
        camera = clamp(camera);
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoomLevel = zoom;
        camera = clamp(camera);
    }

    private CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(minZoomLevel, Math.min(maxZoomLevel, position.zoom));
        return zoom == position.zoom ? position : CameraPosition.builder(position).zoom(zoom).build();
    }

    /** Applies the update; the listeners hear of it on the main thread, then the callback. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        // durationMs is ignored and the camera jumps in one step, so listeners hear one change and
        // one finish, unlike the AMap SDK, which animates over the given time.
        main.post(() -> {
            CameraPosition next = clamp(update.change.apply(this, camera));
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(next);
            }
            camera = next;
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChangeFinish(next);
            }
            if (callback != null) {
                callback.onFinish();
            }
        });
    }

    public void setMapType(int type) { mapType = type; }

    public int getMapType() { return mapType; }

    /**
     * An empty body here, so building display never changes, unlike the AMap SDK, where this
     * switches the 3D buildings layer on or off.
     */
    public void showBuildings(boolean shown) {
    }

    /**
     * The overlay returned is not tied to this map in any way and nothing draws it.
     */
    public BuildingOverlay addBuildingOverlay() { return new BuildingOverlay(); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public MultiPointOverlay addMultiPointOverlay(MultiPointOverlayOptions options) {
        MultiPointOverlay overlay = new MultiPointOverlay(options, multiPointOverlays);
        multiPointOverlays.add(overlay);
        return overlay;
    }

    /**
     * Every added marker is returned whether or not it is on screen, unlike the AMap SDK, which
     * returns only the markers within the current screen.
     */
    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }

    /**
     * The argument is ignored and every overlay list is emptied, unlike the AMap SDK, which keeps
     * the my-location overlay when it is true.
     */
    public void clear(boolean isKeepMyLocationOverlay) {
        markers.clear();
        polylines.clear();
        polygons.clear();
        multiPointOverlays.clear();
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) { onMapLoadedListener = listener; }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { onCameraChangeListener = listener; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) { onPolylineClickListener = listener; }

    public void setOnMultiPointClickListener(OnMultiPointClickListener listener) { onMultiPointClickListener = listener; }

    public void setOnMapClickListener(OnMapClickListener listener) { onMapClickListener = listener; }

    void onLoaded() {
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    /** A tap at view pixels (x, y): the top marker hit, else a point, else polylines and the map. */
    void onTap(float x, float y) {
        List<Marker> byZ = new ArrayList<>(markers);
        byZ.sort(Comparator.comparing(Marker::getZIndex).reversed());
        for (Marker marker : byZ) {
            if (hits(marker.getIcon(), marker.getAnchorU(), marker.getAnchorV(), marker.getPosition(), x, y)) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        for (MultiPointOverlay overlay : multiPointOverlays) {
            for (MultiPointItem item : overlay.getItems()) {
                if (hits(overlay.getIcon(), 0.5f, 0.5f, item.getLatLng(), x, y)
                        && onMultiPointClickListener != null && onMultiPointClickListener.onPointClick(item)) {
                    return;
                }
            }
        }
        float tolerance = DEFAULT_HIT_DP * view.getResources().getDisplayMetrics().density / 2;
        for (Polyline polyline : polylines) {
            if (onPolylineClickListener != null && nearLine(polyline, x, y, Math.max(tolerance, polyline.getWidth() / 2))) {
                onPolylineClickListener.onPolylineClick(polyline);
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    private boolean hits(BitmapDescriptor icon, float anchorU, float anchorV, LatLng position, float x, float y) {
        Bitmap bitmap = icon == null ? null : icon.getBitmap();
        float size = DEFAULT_HIT_DP * view.getResources().getDisplayMetrics().density;
        float width = bitmap == null ? size : bitmap.getWidth();
        float height = bitmap == null ? size : bitmap.getHeight();
        Point p = projection.toScreenLocation(position);
        float left = p.x - anchorU * width;
        float top = p.y - anchorV * height;
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    private boolean nearLine(Polyline polyline, float x, float y, float tolerance) {
        List<LatLng> points = polyline.getPoints();
        for (int i = 1; i < points.size(); i++) {
            Point a = projection.toScreenLocation(points.get(i - 1));
            Point b = projection.toScreenLocation(points.get(i));
            double dx = b.x - a.x, dy = b.y - a.y;
            double t = dx == 0 && dy == 0 ? 0 : ((x - a.x) * dx + (y - a.y) * dy) / (dx * dx + dy * dy);
            t = Math.max(0, Math.min(1, t));
            if (Math.hypot(a.x + t * dx - x, a.y + t * dy - y) <= tolerance) {
                return true;
            }
        }
        return false;
    }
}
