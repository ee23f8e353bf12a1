/* Stand-in for the AMap search SDK over amap-data.json (see README). */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalData;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reverse geocoding: the district whose centre is nearest to the point. */
public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    /**
     * Never throws here, while the SDK's constructor can throw AMapException.
     */
    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    /**
     * Answers from the nearest district centre in the bundled JSON, with no network request and
     * the query's radius ignored, unlike the SDK's online reverse geocoding.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        LocalData.async(() -> {
            RegeocodeResult result = null;
            int rCode;
            try {
                LatLonPoint point = query.getPoint();
                JSONArray districts = LocalData.get("districts");
                JSONObject nearest = null;
                double best = Double.MAX_VALUE;
                for (int i = 0; i < districts.length(); i++) {
                    JSONObject district = districts.getJSONObject(i);
                    JSONArray location = district.getJSONArray("location");
                    double distance = LocalData.distance(point.getLatitude(), point.getLongitude(),
                            location.getDouble(1), location.getDouble(0));
                    if (distance < best) {
                        best = distance;
                        nearest = district;
                    }
                }
                if (nearest != null) {
                    result = new RegeocodeResult(query, new RegeocodeAddress(nearest.getString("province"),
                            nearest.getString("city"), nearest.getString("district")));
                }
                rCode = nearest == null ? AMapException.CODE_AMAP_CLIENT_ERRORCODE_MISSSING : AMapException.CODE_AMAP_SUCCESS;
            } catch (Exception e) {
                rCode = AMapException.CODE_AMAP_CLIENT_ERRORCODE_MISSSING;
            }
            RegeocodeResult answer = result;
            int code = rCode;
            LocalData.answer(() -> {
                if (listener != null) {
                    listener.onRegeocodeSearched(answer, code);
                }
            });
        });
    }
}
