/*
 * Keeps the overlays drawn on one AMap together with the JSON item each came from, so map clicks
 * can be turned back into that JSON. renderMarkers clears and redraws, and the click methods
 * search the same list. Every public method is synchronized on this object, so drawing and lookups
 * from different threads do not interleave.
 */
package com.zalrevio.libgaodemaptcrender;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zalrevio.libgaodemaptcrender.bean.BaseInfo;
import com.zalrevio.libgaodemaptcrender.bean.BaseMarkerInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws the items of renderMarkers (markers, polylines and polygons) and finds the item behind a
 * click. A clicked marker shows its checked icon until resetCurrentMarker.
 */
public class MarkerAnalyzer {
    private final AMap aMap;
    private final MapCompat mapCompat;
    /**
     * Items in drawing order, each pairing its JSON with the overlay made from it; every click
     * lookup searches this list.
     */
    private final List<BaseInfo> infos = new ArrayList<>();
    /**
     * The marker now showing its checked icon, or null.
     */
    private BaseMarkerInfo currentMarker;

    public MarkerAnalyzer(Context context, AMap aMap, MapCompat mapCompat) {
        this.aMap = aMap;
        this.mapCompat = mapCompat;
    }

    /**
     * Replaces what was drawn before; the item format is in the README. A bad item is skipped.
     */
    public synchronized void renderMarkers(JSONArray items) {
        // Removes every earlier overlay first, so each call leaves only the new items on the map;
        // null items just clears it.
        destroy();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                // A missing or unknown type is drawn as a marker.
                switch (item.optString("type", "marker")) {
                    case "polyline":
                        infos.add(new BaseInfo(item, aMap.addPolyline(new PolylineOptions()
                                .addAll(path(item))
                                .width((float) item.optDouble("width", 10)))));
                        break;
                    case "polygon":
                        infos.add(new BaseInfo(item, aMap.addPolygon(new PolygonOptions().addAll(path(item)))));
                        break;
                    default:
                        BitmapDescriptor icon = icon(item.optString("icon"));
                        // Without checkedIcon, the marker keeps its normal icon when checked.
                        BitmapDescriptor checkedIcon = item.has("checkedIcon") ? icon(item.optString("checkedIcon")) : icon;
                        Marker marker = aMap.addMarker(new MarkerOptions()
                                .position(MapTools.jsonArrayToLatLng(item.getJSONArray("position")))
                                .icon(icon)
                                .zIndex((float) item.optDouble("zIndex", 0)));
                        infos.add(new BaseMarkerInfo(item, marker, icon, checkedIcon));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static List<LatLng> path(JSONObject item) throws JSONException {
        JSONArray array = item.getJSONArray("path");
        List<LatLng> path = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            path.add(MapTools.jsonArrayToLatLng(array.getJSONArray(i)));
        }
        return path;
    }

    private BitmapDescriptor icon(String path) {
        // An empty path or a null descriptor falls back to AMap's default marker.
        BitmapDescriptor icon = path.isEmpty() ? null : BitmapDescriptorFactory.fromPath(mapCompat.getAbsolutePath(path));
        return icon != null ? icon : BitmapDescriptorFactory.defaultMarker();
    }

    public synchronized JSONObject onMarkerClick(Marker marker) {
        for (BaseInfo info : infos) {
            if (info.getOverlay() == marker) {
                // The previous marker is unchecked first, so at most one shows its checked icon.
                resetCurrentMarker();
                // renderMarkers stores every Marker overlay in a BaseMarkerInfo, which keeps this
                // cast valid.
                currentMarker = (BaseMarkerInfo) info;
                currentMarker.setChecked(true);
                return info.getData();
            }
        }
        // A marker not drawn here gives null and leaves the current marker as it is.
        return null;
    }

    public synchronized JSONObject onPolylineClick(Polyline polyline) {
        for (BaseInfo info : infos) {
            if (info.getOverlay() == polyline) {
                return info.getData();
            }
        }
        return null;
    }

    /**
     * The top-most polygon holding the point.
     */
    public synchronized JSONObject onPolygonClick(LatLng latLng) {
        // Walks back from the last drawn item, so where polygons overlap the later one wins: with
        // items [A, B] both holding the point, B's data is returned.
        for (int i = infos.size() - 1; i >= 0; i--) {
            Object overlay = infos.get(i).getOverlay();
            if (overlay instanceof Polygon && ((Polygon) overlay).contains(latLng)) {
                return infos.get(i).getData();
            }
        }
        return null;
    }

    public synchronized void resetCurrentMarker() {
        if (currentMarker != null) {
            currentMarker.setChecked(false);
            currentMarker = null;
        }
    }

    /**
     * Returns a copy, so callers can iterate while the list is redrawn.
     */
    public synchronized Set<BaseInfo> getBaseInfos() {
        return new LinkedHashSet<>(infos);
    }

    public synchronized void destroy() {
        // The checked marker is forgotten without unchecking, since its overlay is destroyed just
        // below.
        currentMarker = null;
        for (BaseInfo info : infos) {
            Object overlay = info.getOverlay();
            if (overlay instanceof Marker) {
                ((Marker) overlay).destroy();
            } else if (overlay instanceof Polyline) {
                ((Polyline) overlay).remove();
            } else if (overlay instanceof Polygon) {
                ((Polygon) overlay).remove();
            }
        }
        infos.clear();
    }
}
