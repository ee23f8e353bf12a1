/* Stand-in for the AMap search SDK over amap-data.json (see README). */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Places whose name, type or address holds the keyword, in the city and of the type when given,
 * within the bound when set (nearest first), one page at a time (pages count from 1).
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }

        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * Never throws here, while the SDK's constructor can throw AMapException.
     */
    public PoiSearch(Context context, Query query) throws AMapException { this.query = query; }

    public void setBound(SearchBound bound) { this.bound = bound; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    private static boolean has(String text, String part) { return part == null || part.isEmpty() || (text != null && text.contains(part)); }

    /**
     * Matches substrings in the bundled JSON instead of querying the SDK's online service, then
     * applies the bound's radius and the paging itself.
     */
    public void searchPOIAsyn() {
        LocalData.async(() -> {
            PoiResult result = null;
            int rCode = AMapException.CODE_AMAP_SUCCESS;
            try {
                JSONArray places = LocalData.get("pois");
                ArrayList<PoiItem> found = new ArrayList<>();
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    String name = place.getString("name"), type = place.getString("type");
                    String address = place.getString("address"), city = place.getString("city");
                    JSONArray location = place.getJSONArray("location");
                    LatLonPoint point = new LatLonPoint(location.getDouble(1), location.getDouble(0));
                    int distance = -1;
                    if (bound != null) {
                        distance = (int) Math.round(LocalData.distance(bound.center.getLatitude(), bound.center.getLongitude(),
                                point.getLatitude(), point.getLongitude()));
                        if (distance > bound.radius) {
                            continue;
                        }
                    }
                    if ((has(name, query.keyword) || has(type, query.keyword) || has(address, query.keyword))
                            && has(city, query.city) && has(type, query.type)) {
                        found.add(new PoiItem(place.getString("id"), point, name, address, distance));
                    }
                }
                found.sort(Comparator.comparingInt(PoiItem::getDistance));
                int from = Math.max(0, (query.pageNum - 1) * query.pageSize);
                result = new PoiResult(new ArrayList<>(found.subList(Math.min(from, found.size()),
                        Math.min(from + query.pageSize, found.size()))));
            } catch (Exception e) {
                rCode = AMapException.CODE_AMAP_CLIENT_ERRORCODE_MISSSING;
            }
            PoiResult answer = result;
            int code = rCode;
            LocalData.answer(() -> {
                if (listener != null) {
                    listener.onPoiSearched(answer, code);
                }
            });
        });
    }
}
