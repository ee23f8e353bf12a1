/*
 * Stand-in for the AMap search SDK (its servers cannot be reached here): only the members this
 * app calls, answering from the small data file amap-data.json beside this package.
 */
package com.amap.api.services.poisearch;

import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
