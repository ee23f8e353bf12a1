/*
 * Reads a JSON array of points from a file, wraps each point in a MultiPointItem that carries the
 * point's own JSON, and shows them all through one overlay. The overlay is made on the first
 * render and reused, so each later render only swaps its items. A click arrives at onPointClick,
 * which keeps at most one checked marker and hands back the clicked point's JSON. clearPoints
 * removes both the marker and the overlay, so the next render builds a fresh overlay. The methods
 * that touch the overlay or the marker lock on the instance, and destroy goes through clearPoints.
 */
package com.zalrevio.libgaodemaptcrender;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows many points from a JSON file as one multi-point overlay. The file holds an array of
 * points, each {"position": [lng, lat], ...}; a clicked point answers its JSON and gets a checked
 * marker until clearCheckedMarker.
 */
public class MultiPointAnalyzer {
    private final AMap aMap;
    private MultiPointOverlay overlay;
    private Marker checkedMarker;

    public MultiPointAnalyzer(Context context, AMap aMap, MapCompat mapCompat) {
        this.aMap = aMap;
    }

    public synchronized void renderPoints(String path) throws Exception {
        // The whole file is read as UTF-8 and parsed in one step. A missing file or content that
        // is not an array throws here, before the overlay is touched, so the points already shown
        // stay.
        JSONArray points = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        List<MultiPointItem> items = new ArrayList<>();
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            // A point without "position" throws partway through the loop, and the shown items are
            // again left unchanged.
            MultiPointItem item = new MultiPointItem(MapTools.jsonArrayToLatLng(point.getJSONArray("position")));
            // Attaching the JSON lets onPointClick hand the clicked point back without looking it
            // up.
            item.setObject(point);
            items.add(item);
        }
        // Only the first render creates an overlay, so repeated renders replace items instead of
        // stacking overlays.
        if (overlay == null) {
            overlay = aMap.addMultiPointOverlay(new MultiPointOverlayOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.gaodemap_point)));
        }
        overlay.setItems(items);
    }

    public synchronized JSONObject onPointClick(MultiPointItem item) {
        // An item with no JSONObject attached answers null and leaves the current checked marker
        // in place.
        if (!(item.getObject() instanceof JSONObject)) {
            return null;
        }
        // The previous marker is removed first, so at most one checked marker exists at a time.
        clearCheckedMarker();
        // The anchor at (0.5, 0.5) centres the checked icon on the point.
        checkedMarker = aMap.addMarker(new MarkerOptions()
                .position(item.getLatLng())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.gaodemap_point_checked))
                .anchor(0.5f, 0.5f));
        return (JSONObject) item.getObject();
    }

    public synchronized void clearCheckedMarker() {
        if (checkedMarker != null) {
            checkedMarker.destroy();
            checkedMarker = null;
        }
    }

    public synchronized void clearPoints() {
        // The marker goes first so it does not outlive the points it marked.
        clearCheckedMarker();
        if (overlay != null) {
            overlay.remove();
            // Setting this to null makes the next renderPoints create a new overlay.
            overlay = null;
        }
    }

    public void destroy() {
        clearPoints();
    }
}
