/*
 * Stand-in for the AMap search SDK (its servers cannot be reached here): only the members this
 * app calls, answering from the small data file amap-data.json beside this package.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String cityName;
    private final String typeDes;
    private final int distance;

    PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String cityName, String typeDes, int distance) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.cityName = cityName;
        this.typeDes = typeDes;
        this.distance = distance;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    public String getTypeDes() {
        return typeDes;
    }

    /** Metres from the search centre, or -1 without one. */
    public int getDistance() {
        return distance;
    }
}
