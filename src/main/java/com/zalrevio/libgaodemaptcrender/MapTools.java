/*
 * Converts between the JS position order [longitude, latitude] and AMap's latitude-first types. It
 * also wraps two asynchronous AMap searches, a keyword POI search and a reverse geocode. Both
 * start and return at once; the answer comes later through success or error from AMap's listener,
 * and a non-success result code or a null result goes to error with that code. Setup failures that
 * throw AMapException are reported straight away with AMap's client error code.
 */
package com.zalrevio.libgaodemaptcrender;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalrevio.libgaodemaptcrender.bean.POIParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Positions as JS gives them ([longitude, latitude]) and AMap's searches answered as JSON.
 */
public final class MapTools {
    public interface ErrorCallback {
        void onError(int code, String msg);
    }

    private MapTools() {
    }

    public static LatLng jsonArrayToLatLng(JSONArray position) throws JSONException {
        // JS sends [longitude, latitude] while LatLng takes latitude first, so [116.4, 39.9]
        // becomes LatLng(39.9, 116.4); fewer than two entries throw JSONException.
        return new LatLng(position.getDouble(1), position.getDouble(0));
    }

    private static JSONArray position(LatLonPoint point) throws JSONException {
        // Back to the JS order: longitude first, then latitude.
        return new JSONArray().put(point.getLongitude()).put(point.getLatitude());
    }

    /**
     * Answers the places found as [{id, name, address, distance, position}, ...].
     */
    public static void searchPOI(Context context, POIParams params,
                                 MapViewImpl.ValueCallback<JSONArray> success, ErrorCallback error) {
        try {
            PoiSearch.Query query = new PoiSearch.Query(params.keyword, params.type, params.city);
            query.setPageSize(params.pageSize);
            query.setPageNum(params.pageNum);
            PoiSearch search = new PoiSearch(context, query);
            // The search is bounded to a circle of params.radius around location only when
            // location holds exactly two values; otherwise no bound is set.
            if (params.location != null && params.location.length == 2) {
                search.setBound(new PoiSearch.SearchBound(new LatLonPoint(params.location[1], params.location[0]), params.radius));
            }
            search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int rCode) {
                    // The message is fixed text, so the code is what tells failures apart.
                    if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
                        error.onError(rCode, "searchPOI failed");
                        return;
                    }
                    try {
                        JSONArray pois = new JSONArray();
                        // Each hit maps the AMap POI id to id, its title to name and its snippet
                        // to address.
                        for (PoiItem item : result.getPois()) {
                            pois.put(new JSONObject()
                                    .put("id", item.getPoiId())
                                    .put("name", item.getTitle())
                                    .put("address", item.getSnippet())
                                    .put("distance", item.getDistance())
                                    .put("position", position(item.getLatLonPoint())));
                        }
                        // An empty array when nothing matched still counts as success.
                        success.onReceive(pois);
                    } catch (JSONException e) {
                        error.onError(rCode, e.getMessage());
                    }
                }

                // Only the list search is started here, so this stays empty.
                @Override
                public void onPoiItemSearched(PoiItem item, int rCode) {
                }
            });
            search.searchPOIAsyn();
        } catch (AMapException e) {
            // Failures while building the query or the search report AMap's client error code with
            // the exception's message.
            error.onError(AMapException.CODE_AMAP_CLIENT_ERRORCODE_MISSSING, e.getMessage());
        }
    }

    /**
     * Answers {province, city, district, position} of the given point.
     */
    public static void regeocode(Context context, double longitude, double latitude,
                                 MapViewImpl.ValueCallback<JSONObject> success, ErrorCallback error) {
        try {
            GeocodeSearch search = new GeocodeSearch(context);
            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
                        error.onError(rCode, "reGeocode failed");
                        return;
                    }
                    try {
                        RegeocodeAddress address = result.getRegeocodeAddress();
                        success.onReceive(new JSONObject()
                                .put("province", address.getProvince())
                                .put("city", address.getCity())
                                .put("district", address.getDistrict())
                                .put("position", position(result.getRegeocodeQuery().getPoint())));
                    } catch (JSONException e) {
                        error.onError(rCode, e.getMessage());
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {
                }
            });
            // The point is built latitude first; 200 and "autonavi" are the radius and
            // coordinate-type arguments of RegeocodeQuery.
            search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, "autonavi"));
        } catch (AMapException e) {
            error.onError(AMapException.CODE_AMAP_CLIENT_ERRORCODE_MISSSING, e.getMessage());
        }
    }
}
