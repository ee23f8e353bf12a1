/*
 * Wraps an AMap map view so a host can drive it through plain calls and JSON data, and hear back
 * through simple callbacks. The constructor builds the map from the given camera and zoom limits,
 * installs the map listeners, and creates three analyzers that draw markers, multi-points and
 * buildings. Map gestures are routed first to the analyzers, which hit-test them and return JSON,
 * and then to whichever host callback is set. Camera moves and all rendering are queued on one
 * background thread, so they run one at a time in call order. Detaching from the window tears down
 * the analyzers, the location client and that thread.
 */
package com.zalrevio.libgaodemaptcrender;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zalrevio.libgaodemaptcrender.bean.BaseInfo;
import com.zalrevio.libgaodemaptcrender.bean.BaseMarkerInfo;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class MapViewImpl extends MapView {
    /**
     * Host callbacks; each one may be null, and each event handler checks before calling it.
     */
    private ValueCallback<?> onMapLoadedListener;
    private ValueCallback<CameraPosition> onZoomChangeFinish;
    private ValueCallback<CameraPosition> onMoveChangeFinish;
    private ValueCallback<JSONObject> onMarkerClickListener;
    private ValueCallback<JSONObject> onPointClickListener;
    private ValueCallback<LatLng> onMapClickListener;
    private final MarkerAnalyzer markerAnalyzer;
    private final MultiPointAnalyzer multiPointAnalyzer;
    private final BuildingAnalyzer buildingAnalyzer;
    private final AMap aMap;
    private AMapLocationClient locationClient;
    private Marker locationMarker;
    /**
     * Set false by a polyline click and read by the next map click, which then skips
     * resetCurrentMarker once before setting it back to true.
     */
    private boolean isResetCurrentMarkerInfo = true;

    /**
     * One worker thread keeps camera animations and render jobs in submission order; a
     * CameraUpdateTask blocks it until its animation ends, so later jobs wait behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public MapViewImpl(Context context, MapCompat mapCompat, CameraPosition cameraPosition, float minZoomLevel, float maxZoomLevel) {
        super(context, new AMapOptions()
                .camera(cameraPosition)
                .compassEnabled(false)
                .rotateGesturesEnabled(true)
                .scaleControlsEnabled(false)
                .zoomControlsEnabled(false)
        );
        // Marks the SDK privacy notice as shown and agreed for this context.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        aMap = getMap();
        // Posted so the logo margin is set on the UI thread after the view has been laid out.
        post(() -> aMap.getUiSettings().setLogoBottomMargin(-100));
        aMap.setMinZoomLevel(minZoomLevel);
        aMap.setMaxZoomLevel(maxZoomLevel);
        setListener();
        markerAnalyzer = new MarkerAnalyzer(context, aMap, mapCompat);
        multiPointAnalyzer = new MultiPointAnalyzer(context, aMap, mapCompat);
        buildingAnalyzer = new BuildingAnalyzer(aMap);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (markerAnalyzer != null) {
            markerAnalyzer.destroy();
        }
        if (multiPointAnalyzer != null) {
            multiPointAnalyzer.destroy();
        }
        if (buildingAnalyzer != null) {
            buildingAnalyzer.destroy();
        }
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        // shutdownNow drops queued jobs and interrupts a running one; CameraUpdateTask catches the
        // interrupt and restores the thread's flag.
        executor.shutdownNow();
    }

    private void setListener() {
        aMap.setOnMapLoadedListener(() -> {
            Timber.d("onMapLoaded");
            // The load event has no value, so the callback receives null.
            if (onMapLoadedListener != null) {
                onMapLoadedListener.onReceive(null);
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            // Camera position at the start of the current change; it is captured on the first
            // onCameraChange and cleared after a change is reported.
            private CameraPosition oldCameraPosition;

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (oldCameraPosition == null) {
                    oldCameraPosition = aMap.getCameraPosition();
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // A zoom change wins over a pan: starting at zoom 15 and ending at 16 reports only
                // zoom, even if the target also moved, and a change at a fixed zoom reports a
                // move. If the end position equals the start, the stored start is kept, so the
                // next finish compares against it.
                if (oldCameraPosition != null && !oldCameraPosition.equals(cameraPosition)) {
                    if (oldCameraPosition.zoom != cameraPosition.zoom) {
                        Timber.d("onCameraZoomFinish: %s", cameraPosition.toString());
                        if (onZoomChangeFinish != null) {
                            onZoomChangeFinish.onReceive(cameraPosition);
                        }
                    } else {
                        Timber.d("onCameraMoveFinish: %s", cameraPosition.toString());
                        if (onMoveChangeFinish != null) {
                            onMoveChangeFinish.onReceive(cameraPosition);
                        }
                    }
                    oldCameraPosition = null;
                }
            }
        });
        aMap.setOnMarkerClickListener(marker -> {
            JSONObject jsonObject = markerAnalyzer.onMarkerClick(marker);
            // A non-null result means the marker belongs to the marker analyzer; returning true
            // marks the click as handled, and false leaves it to the map's own handling.
            if (jsonObject != null) {
                Timber.d("onMarkerClick: %s", jsonObject.toString());
                //清除多点选中
                multiPointAnalyzer.clearCheckedMarker();
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onReceive(jsonObject);
                }
                return true;
            }
            return false;
        });
        aMap.setOnPolylineClickListener(polyline -> {
            JSONObject jsonObject = markerAnalyzer.onPolylineClick(polyline);
            if (jsonObject != null) {
                //折线点击后忽略地图物标信息重置
                isResetCurrentMarkerInfo = false;
                Timber.d("onPolylineClick: %s", jsonObject.toString());
                //清除多点选中
                multiPointAnalyzer.clearCheckedMarker();
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onReceive(jsonObject);
                }
            }
        });
        aMap.setOnMultiPointClickListener(item -> {
                    JSONObject jsonObject = multiPointAnalyzer.onPointClick(item);
                    if (jsonObject != null) {
                        //重置markerInfoBean选中
                        markerAnalyzer.resetCurrentMarker();
                        Timber.d("onPointClick: %s", jsonObject.toString());
                        if (onPointClickListener != null) {
                            onPointClickListener.onReceive(jsonObject);
                        }
                        return true;
                    }
                    return false;
                }
        );
        aMap.setOnMapClickListener(latLng -> {
            //面踩点前重置地图所有点的选中状态
            multiPointAnalyzer.clearCheckedMarker();
            // A tap inside a polygon is reported as a marker click and returns early, leaving
            // isResetCurrentMarkerInfo unchanged.
            JSONObject jsonObject = markerAnalyzer.onPolygonClick(latLng);
            if (jsonObject != null) {
                Timber.d("onMarkerClick: %s", jsonObject.toString());
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onReceive(jsonObject);
                }
                return;
            }
            //处理重置
            if (isResetCurrentMarkerInfo) {
                markerAnalyzer.resetCurrentMarker();
            }
            // Re-armed so only the one map click after a polyline click skips the reset.
            isResetCurrentMarkerInfo = true;
            if (onMapClickListener != null) {
                onMapClickListener.onReceive(latLng);
            }
        });
    }

    public void setOnMapLoadedListener(ValueCallback<?> callback) {
        onMapLoadedListener = callback;
    }

    public void setOnZoomChangeFinish(ValueCallback<CameraPosition> callback) {
        onZoomChangeFinish = callback;
    }

    public void setOnMoveChangeFinish(ValueCallback<CameraPosition> callback) {
        onMoveChangeFinish = callback;
    }

    public void setOnMarkerClickListener(ValueCallback<JSONObject> callback) {
        onMarkerClickListener = callback;
    }

    public void setOnPointClickListener(ValueCallback<JSONObject> callback) {
        onPointClickListener = callback;
    }

    public void setOnMapClickListener(ValueCallback<LatLng> callback) {
        onMapClickListener = callback;
    }

    /**
     * When enable is true this requests one fresh fix, creating the client on first use and
     * replacing the listener on every call. When enable is false only the location marker is
     * removed; the client stays, and a later enable reuses it.
     */
    public void geolocationCurrent(boolean enable, ValueCallback<Location> listener) {
        if (enable) {
            if (locationClient == null) {
                try {
                    locationClient = new AMapLocationClient(getContext());
                    locationClient.setLocationOption(new AMapLocationClientOption()
                            //设置定位模式
                            .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                            //设置是否开启缓存
                            .setLocationCacheEnable(false)
                            //设置是否只定位一次
                            .setOnceLocation(true)
                            .setOnceLocationLatest(true)
                            //设置是否返回地址信息
                            .setNeedAddress(false)
                            //设置是否允许模拟位置
                            .setMockEnable(false)
                            //设置连接超时时间
                            .setHttpTimeOut(30000)
                            //是否开启WIFI扫描
                            .setWifiScan(true)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            locationClient.setLocationListener(amapLocation -> {
                Timber.d("onLocationChanged: %s", amapLocation.toString());
                // A fix with a non-zero error code is dropped: no marker is drawn and the listener
                // is not called.
                if (amapLocation.getErrorCode() != 0) {
                    return;
                }
                //所在位置标点
                if (locationMarker != null) {
                    locationMarker.destroy();
                }
                // Destroying the old marker first keeps a single location marker. The z-index of
                // Integer.MAX_VALUE draws it above markers with lower z-index.
                locationMarker = aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.gaodemap_gps_point))
                        .anchor(0.5f, 0.5f)
                        .zIndex(Integer.MAX_VALUE)
                );
                if (listener != null) {
                    listener.onReceive(amapLocation);
                }
            });
            //启动定位
            locationClient.startLocation();
        } else {
            if (locationMarker != null) {
                locationMarker.destroy();
                locationMarker = null;
            }
        }
    }

    /**
     * Reverse-geocodes the current camera center, not the device location, and delivers the
     * address asynchronously. The query uses a 200 radius and the "autonavi" coordinate type. The
     * callback fires only when rCode is the SDK's success code; other results are only logged. A
     * query that throws AMapException while it is being built or sent is printed, and the callback
     * is never called.
     */
    public void getAddress(ValueCallback<RegeocodeAddress> callback) {
        try {
            GeocodeSearch search = new GeocodeSearch(getContext());
            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    Timber.d("onRegeocodeSearched: %s, rCode = %d", regeocodeResult, rCode);
                    if (callback != null && rCode == AMapException.CODE_AMAP_SUCCESS) {
                        callback.onReceive(regeocodeResult.getRegeocodeAddress());
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                    Timber.d("onGeocodeSearched: %s, rCode = %d", geocodeResult, rCode);
                }
            });
            LatLng target = aMap.getCameraPosition().target;
            RegeocodeQuery query = new RegeocodeQuery(
                    new LatLonPoint(target.latitude, target.longitude),
                    200, "autonavi"
            );
            search.getFromLocationAsyn(query);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from the map directly, so queued camera updates that have not run yet are not
     * reflected.
     */
    public CameraPosition getCameraPosition() {
        return aMap.getCameraPosition();
    }

    public float getZoom() {
        return getCameraPosition().zoom;
    }

    public LatLng getLocation() {
        return getCameraPosition().target;
    }

    public float getTilt() {
        return getCameraPosition().tilt;
    }

    public float getBearing() {
        return getCameraPosition().bearing;
    }

    /**
     * Camera setters build a CameraUpdate and queue it, so each returns before the camera moves,
     * and consecutive calls animate one after another instead of cancelling each other.
     */
    public void setZoom(float zoom) {
        CameraUpdate update = CameraUpdateFactory.zoomTo(zoom);
        executor.execute(new CameraUpdateTask(update));
    }

    public void setCenter(double longitude, double latitude) {
        // The arguments arrive as longitude, latitude, but LatLng takes latitude first.
        CameraUpdate update = CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude));
        executor.execute(new CameraUpdateTask(update));
    }

    public void setZoomCenter(float zoom, double longitude, double latitude) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        executor.execute(new CameraUpdateTask(update));
    }

    public void setTilt(float tilt) {
        CameraUpdate update = CameraUpdateFactory.changeTilt(tilt);
        executor.execute(new CameraUpdateTask(update));
    }

    public void setBearing(float bearing) {
        CameraUpdate update = CameraUpdateFactory.changeBearing(bearing);
        executor.execute(new CameraUpdateTask(update));
    }

    public void panBy(float x, float y) {
        float density = QMUIDisplayHelper.getDensity(getContext());
        // The offset is scaled by screen density and its sign is inverted: panBy(10, 0) at density
        // 3 scrolls the camera by (-30, 0) pixels.
        CameraUpdate update = CameraUpdateFactory.scrollBy(-x * density, -y * density);
        executor.execute(new CameraUpdateTask(update));
    }

    /**
     * Frames the camera around every BaseMarkerInfo marker the marker analyzer holds, with 16 dp
     * padding. It does nothing when the set is empty or holds no BaseMarkerInfo. Running on the
     * executor places it after renders queued before it.
     */
    public void setFitView() {
        executor.execute(() -> {
            Set<BaseInfo> set = markerAnalyzer.getBaseInfos();
            if (set.isEmpty()) {
                return;
            }
            LatLngBounds.Builder builder = LatLngBounds.builder();
            int count = 0;
            for (BaseInfo baseInfo : set) {
                if (!(baseInfo instanceof BaseMarkerInfo)) {
                    continue;
                }
                builder.include(((BaseMarkerInfo) baseInfo).getMarker().getPosition());
                count += 1;
            }
            if (count > 0) {
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), QMUIDisplayHelper.dp2px(getContext(), 16));
                // Called with run() because the job is already on the executor thread, which it
                // blocks until the animation ends.
                new CameraUpdateTask(update).run();
            }
        });
    }

    public void clear() {
        // Runs on the calling thread rather than the executor, so it is not ordered against queued
        // render jobs; true keeps the map's own my-location layer.
        aMap.clear(true);
    }

    /**
     * Render jobs run on the executor; any exception is printed and discarded, so a bad payload
     * does not stop later jobs.
     */
    public void renderMarkers(JSONArray jsonArray) {
        executor.execute(() -> {
            try {
                markerAnalyzer.renderMarkers(jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void renderPoints(String json) {
        executor.execute(() -> {
            try {
                multiPointAnalyzer.renderPoints(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void clearPoints() {
        executor.execute(multiPointAnalyzer::clearPoints);
    }

    /**
     * Translates the host's type codes into AMap map types: 1 becomes 4, 2 becomes 3, 4 becomes 2,
     * and any other value, 3 included, becomes 1.
     */
    public void setMapType(int type) {
        switch (type) {
            case 1:
                aMap.setMapType(4);
                break;
            case 2:
                aMap.setMapType(3);
                break;
            case 4:
                aMap.setMapType(2);
                break;
            default:
                aMap.setMapType(1);
                break;
        }
    }

    public void renderBuildings(JSONArray jsonArray) {
        executor.execute(() -> {
            try {
                buildingAnalyzer.renderBuildings(jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Single-method callback used for every event this view reports; the value may be null for
     * events with no data.
     */
    public interface ValueCallback<T> {
        void onReceive(T value);
    }

    /**
     * Turns an asynchronous camera animation into a blocking step for the executor thread: the
     * animation is started and the thread waits on this task's monitor for its finish or cancel
     * signal.
     */
    private class CameraUpdateTask implements Runnable, AMap.CancelableCallback {
        private final CameraUpdate cameraUpdate;

        private CameraUpdateTask(CameraUpdate cameraUpdate) {
            this.cameraUpdate = cameraUpdate;
        }

        @Override
        public void run() {
            // A 500 ms animation reports back to this task through onFinish or onCancel.
            aMap.animateCamera(cameraUpdate, 500, this);
            try {
                synchronized (this) {
                    // The wait ends at the first notify or after 800 ms, whichever comes first, so
                    // a missing callback cannot stall the queue for more than 800 ms.
                    this.wait(800);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onFinish() {
            synchronized (this) {
                // Wakes the executor thread waiting in run(); the lock must be held to notify on
                // this monitor.
                notifyAll();
            }
        }

        @Override
        public void onCancel() {
            // Cancellation also releases the waiting thread, so the next queued update can start.
            synchronized (this) {
                notifyAll();
            }
        }
    }
}
