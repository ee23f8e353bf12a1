/*
 * Keeps a marker item's normal and checked icons, and setChecked swaps the marker between them.
 * The marker itself is the overlay handed to BaseInfo, so getMarker casts it back.
 */
package com.zalrevio.libgaodemaptcrender.bean;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Marker;

import org.json.JSONObject;

/**
 * A marker item, with the icon it shows while checked.
 */
public class BaseMarkerInfo extends BaseInfo {
    private final BitmapDescriptor icon;
    private final BitmapDescriptor checkedIcon;

    public BaseMarkerInfo(JSONObject data, Marker marker, BitmapDescriptor icon, BitmapDescriptor checkedIcon) {
        super(data, marker);
        this.icon = icon;
        this.checkedIcon = checkedIcon;
    }

    public Marker getMarker() {
        // The constructor accepts only a Marker, so this cast holds for every instance.
        return (Marker) getOverlay();
    }

    public void setChecked(boolean checked) {
        getMarker().setIcon(checked ? checkedIcon : icon);
    }
}
