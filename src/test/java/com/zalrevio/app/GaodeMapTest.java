/*
 * Robolectric tests that drive the map plugin the way JS would, through exec and through real
 * touch events on the activity. Before each test a fresh MainActivity gets location permission and
 * runs create, and create's kept callback then collects every event the plugin pushes. sent and
 * awaitEvents pick named events out of that stream. screen turns longitude and latitude into map
 * pixels, and tap sends a down and an up through the activity's touch routing. After each test
 * every started activity is destroyed.
 */
package com.zalrevio.app;

import static com.zalrevio.app.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BuildingOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.zalrevio.libgaodemaptcrender.MapViewImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GaodeMapTest {
    /**
     * All of these are filled fresh for each test by create.
     */
    MainActivity activity;
    CordovaPlugin plugin;
    JsCallback events;
    MapViewImpl mapView;
    AMap aMap;

    @Before
    public void create() throws Exception {
        activity = start();
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        plugin = plugin(activity, "GaodeMapTCRenderPlugin");
        // create takes [longitude, latitude] and a zoom. Its callback stays open and later carries
        // map events, so it is kept as events.
        events = exec(plugin, "create", "[{\"position\": [113.95, 22.54], \"zoom\": 15}]");
        // create answers later, so the map view is looked up only after its first result arrives.
        await(() -> !events.results.isEmpty());
        mapView = activity.findViewById(R.id.map_view);
        aMap = mapView.getMap();
    }

    @After
    public void stop() {
        stopAll();
    }

    /** The event objects sent so far on create's kept callback. */
    JSONArray sent(String event) throws Exception {
        JSONArray found = new JSONArray();
        for (PluginResult result : events.results) {
            // Events are multipart results whose first part is "2" and whose second is the event
            // JSON. This separates them from create's [1,"onSuccess"] answer.
            if (result.getMessageType() == PluginResult.MESSAGE_TYPE_MULTIPART
                    && result.getMultipartMessage(0).getMessage().equals("2")) {
                JSONObject object = new JSONObject(result.getMultipartMessage(1).getMessage());
                if (object.getString("event").equals(event)) found.put(object);
            }
        }
        // The results are rescanned on every call, so counts cover the whole test, not only the
        // events since the last check.
        return found;
    }

    /**
     * This waits until at least count events of that name exist. For example, a count of 2 waits
     * for the second layerClick since the test began.
     */
    void awaitEvents(String event, int count) throws Exception {
        // BooleanSupplier cannot throw checked exceptions, so JSON errors are rethrown as
        // AssertionError.
        await(() -> { try { return sent(event).length() >= count; } catch (Exception e) { throw new AssertionError(e); } });
    }

    Point screen(double longitude, double latitude) {
        // LatLng takes latitude first, the reverse of the [longitude, latitude] order the plugin's
        // JSON uses.
        return aMap.getProjection().toScreenLocation(new LatLng(latitude, longitude));
    }

    void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Going through the activity sends the touch through the same web-or-map split a real
        // finger would take.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up shares the down's start time and comes 50 ms later at the same point, so together
        // they form a plain tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void createLoadsMapUnderWebViewAndDisplayDestroy() throws Exception {
        assertEquals("[1,\"onSuccess\"]", events.lastMessage());
        // The kept callback is what lets later events reach JS.
        assertTrue(events.last().getKeepCallback());
        // Index 0 makes the map the first child, drawn under the web view.
        assertEquals(0, ((android.view.ViewGroup) mapView.getParent()).indexOfChild(mapView));
        exec(plugin, "display", "[false]");
        assertEquals(View.GONE, mapView.getVisibility());
        exec(plugin, "display", "[true]");
        assertEquals(View.VISIBLE, mapView.getVisibility());
        exec(plugin, "setZoom", "[\"17\"]");
        awaitEvents("zoomChange", 1);
        assertEquals(17, sent("zoomChange").getJSONObject(0).getDouble("zoom"), 0);
        exec(plugin, "destroy", "[]");
        assertNull(activity.findViewById(R.id.map_view));
        // After destroy, calls on the map send no answer at all.
        assertTrue(exec(plugin, "getZoom", "[]").results.isEmpty());
    }

    @Test
    public void cameraCallsMoveClampAndReport() throws Exception {
        // Zoom 25 is clamped to 19.
        exec(plugin, "setZoom", "[\"25\"]");
        await(() -> mapView.getZoom() == 19);
        // The arguments are the zoom first, then the centre as [longitude, latitude].
        exec(plugin, "setZoomCenter", "[12, [114.05, 22.52]]");
        await(() -> mapView.getZoom() == 12);
        assertEquals(new LatLng(22.52, 114.05), mapView.getLocation());
        exec(plugin, "setCenter", "[[113.9, 22.5]]");
        awaitEvents("moveEnd", 1);
        Point before = screen(113.9, 22.5);
        // After panBy(10, 20), the old centre's screen point moves 10 px right and 20 px down,
        // within one pixel.
        exec(plugin, "panBy", "[10, 20]");
        await(() -> !mapView.getLocation().equals(new LatLng(22.5, 113.9)));
        Point after = screen(113.9, 22.5);
        assertEquals(10, after.x - before.x, 1);
        assertEquals(20, after.y - before.y, 1);
        exec(plugin, "setTilt", "[30]");
        exec(plugin, "setBearing", "[90]");
        await(() -> mapView.getBearing() == 90);
        // Removing ".0" accepts both "30" and "30.0" as the answer.
        assertEquals("30", exec(plugin, "getTilt", "[]").lastMessage().replace(".0", ""));
        assertEquals("90", exec(plugin, "getBearing", "[]").lastMessage().replace(".0", ""));
        exec(plugin, "setMapType", "[1]");
        // Map type 1 from JS shows up as AMap type 4.
        assertEquals(4, aMap.getMapType());
        exec(plugin, "test", "[]");
        // The test action ends at zoom 16 and at a fixed longitude that is compared exactly.
        await(() -> mapView.getZoom() == 16 && mapView.getLocation().longitude == 113.95563958842243);
    }

    @Test
    public void touchesOutsideWebElementsReachTheMap() throws Exception {
        exec(plugin, "setNativeViewRegion", "[{\"left\": 0, \"top\": 100, \"width\": 320, \"height\": 300}]");
        // The view gets top 100 and height 300, the same numbers as the CSS values, so CSS and
        // device pixels match on this test screen.
        await(() -> mapView.getHeight() == 300);
        assertEquals(100, mapView.getTop());
        // This web element covers screen rows 100 to 140 at the top of the native region.
        exec(plugin, "setWebElementRegions", "[[{\"left\": 0, \"top\": 100, \"width\": 320, \"height\": 40}]]");
        // y 300 is below the web element and inside the native region, so the touch reaches the
        // map.
        tap(10, 300);
        awaitEvents("mapClick", 1);
        JSONArray position = sent("mapClick").getJSONObject(0).getJSONArray("position");
        // The map receives the touch shifted by the region's top, 300 - 100 = 200, so the expected
        // place is the projection of (10, 200).
        LatLng expected = aMap.getProjection().fromScreenLocation(new Point(10, 200));
        assertEquals(expected.longitude, position.getDouble(0), 1e-9);
        assertEquals(expected.latitude, position.getDouble(1), 1e-9);
        long now = SystemClock.uptimeMillis();
        // on a web element, or above the native region: the page keeps the touch
        assertNull(plugin.onMessage("dispatchTouchEvent", MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 120, 0)));
        assertNull(plugin.onMessage("dispatchTouchEvent", MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0)));
        // y 150 is inside the region and below the web element's 140 edge, so the map takes the
        // touch and onMessage answers true.
        assertEquals(true, plugin.onMessage("dispatchTouchEvent", MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 150, 0)));
    }

    /**
     * Writes a blank square PNG of the given size and returns only its name. The test tells icons
     * apart by width: 20 px normal, 30 px checked.
     */
    static String icon(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return name;
    }

    @Test
    public void renderMarkersClicksCheckedIconAndFitView() throws Exception {
        File files = activity.getFilesDir();
        // The five items are marker a with its own icons, marker b with the default icon, a
        // polyline, a triangle polygon, and "bad" with neither position nor path. Only a and b
        // count as screen markers below.
        String items = new JSONArray()
                .put(new JSONObject("{id: 'a', position: [113.90, 22.50]}")
                        .put("icon", icon(files, "a.png", 20)).put("checkedIcon", icon(files, "a-on.png", 30)))
                .put(new JSONObject("{id: 'b', position: [114.10, 22.60]}"))
                .put(new JSONObject("{id: 'line', type: 'polyline', path: [[113.90, 22.55], [114.10, 22.55]]}"))
                .put(new JSONObject("{id: 'area', type: 'polygon', path: [[113.95, 22.45], [114.05, 22.45], [114.0, 22.48]]}"))
                .put(new JSONObject("{id: 'bad'}")).toString();
        exec(plugin, "renderMarkers", "[" + items + "]");
        exec(plugin, "setFitView", "[]");
        // Zoom leaving 15 shows that setFitView has moved the camera.
        await(() -> mapView.getZoom() != 15);
        assertEquals(2, aMap.getMapScreenMarkers().size());
        com.amap.api.maps.model.Marker a = aMap.getMapScreenMarkers().get(0);
        Point pa = screen(113.90, 22.50), pb = screen(114.10, 22.60);
        // a lies south-west and b north-east, so checking a's left and bottom and b's right and
        // top keeps both on the 320 by 470 screen.
        assertTrue(pa.x >= 0 && pa.y <= 470 && pb.x <= 320 && pb.y >= 0);
        // A native region covering the whole screen lets taps reach the map anywhere.
        exec(plugin, "setNativeViewRegion", "[{\"left\": 0, \"top\": 0, \"width\": 320, \"height\": 470}]");
        // The tap lands 5 px above a's position, inside its icon.
        tap(pa.x, pa.y - 5);
        awaitEvents("layerClick", 1);
        // Once clicked, a shows its 30 px checked icon.
        assertEquals(30, a.getIcon().getBitmap().getWidth());
        // (114.0, 22.55) lies midway along the horizontal polyline that runs from 113.90 to
        // 114.10.
        Point line = screen(114.0, 22.55);
        tap(line.x, line.y);
        awaitEvents("layerClick", 2);
        assertEquals("line", sent("layerClick").getJSONObject(1).getJSONObject("data").getString("id"));
        assertEquals("the polyline's map click keeps the checked marker", 30, a.getIcon().getBitmap().getWidth());
        // At longitude 114.0 the triangle spans latitude 22.45 to 22.48, so 22.46 falls inside it.
        Point area = screen(114.0, 22.46);
        tap(area.x, area.y);
        awaitEvents("layerClick", 3);
        assertEquals("area", sent("layerClick").getJSONObject(2).getJSONObject("data").getString("id"));
        // 22.40 lies south of every shape, so the tap is a plain mapClick, which puts a back to
        // its 20 px icon.
        Point empty = screen(114.0, 22.40);
        tap(empty.x, empty.y);
        awaitEvents("mapClick", 2);
        assertEquals(20, a.getIcon().getBitmap().getWidth());
        // An empty array removes every marker.
        exec(plugin, "renderMarkers", "[[]]");
        await(() -> aMap.getMapScreenMarkers().isEmpty());
    }

    @Test
    public void renderPointsClickAndClear() throws Exception {
        // renderPoints is given only the name "points.json", and the file sits in the app's files
        // dir.
        Files.write(new File(activity.getFilesDir(), "points.json").toPath(),
                "[{\"id\": 7, \"position\": [113.95, 22.54]}]".getBytes(StandardCharsets.UTF_8));
        exec(plugin, "setNativeViewRegion", "[{\"left\": 0, \"top\": 0, \"width\": 320, \"height\": 470}]");
        exec(plugin, "renderPoints", "[\"points.json\"]");
        Point point = screen(113.95, 22.54);
        // The tap is retried on each loop until the checked marker shows, so the test does not
        // rely on exactly when the overlay starts answering clicks.
        await(() -> {
            tap(point.x, point.y);
            ShadowLooper.idleMainLooper();
            return !aMap.getMapScreenMarkers().isEmpty();
        });
        // The pointClick event carries the point's own JSON as data.
        assertEquals(7, sent("pointClick").getJSONObject(0).getJSONObject("data").getInt("id"));
        exec(plugin, "clearPoints", "[]");
        await(() -> aMap.getMapScreenMarkers().isEmpty());
        // mapClicks is counted first so the tap below is checked against it. A cleared point gives
        // a mapClick, not a second pointClick.
        int mapClicks = sent("mapClick").length();
        tap(point.x, point.y);
        awaitEvents("mapClick", mapClicks + 1);
        assertEquals(1, sent("pointClick").length());
    }

    @Test
    public void renderBuildingsReplacesEarlierBuildings() throws Exception {
        // The first render has a full building, a one-point path and a topColor of "bad". The
        // second render has one white-topped building.
        exec(plugin, "renderBuildings", "[[{sideColor: '#ff0000', topColor: '#00ff00', path: [[113.9, 22.5], [113.91, 22.5], [113.91, 22.51]]},"
                + "{sideColor: '#ff0000', topColor: '#0000ff', path: [[113.9, 22.5]]}, {topColor: 'bad'}]]");
        exec(plugin, "renderBuildings", "[[{sideColor: '#ff0000', topColor: '#ffffff', path: [[114.0, 22.5]]}]]");
        // Walks private fields down to the overlay's option list to see what is drawn.
        Object analyzer = field(mapView, MapViewImpl.class, "buildingAnalyzer");
        Object overlay = field(analyzer, analyzer.getClass(), "buildingOverlay");
        List<?> all = (List<?>) field(field(overlay, overlay.getClass(), "buildingOverlayTotalOptions"), null, "allOptionList");
        // The list is re-read on every check. After the second render it holds exactly one option,
        // and that option's top is white.
        await(() -> all.size() == 1 && ((BuildingOverlayOptions) all.get(0)).getBuildingTopColor() == Color.WHITE);
    }

    static Location location(String provider, double longitude, double latitude) {
        Location location = new Location(provider);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    @Test
    public void geolocationCurrentMarksAndAnswersPosition() throws Exception {
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on but no fix, geolocationCurrent sends nothing and adds no marker.
        JsCallback failed = exec(plugin, "geolocationCurrent", "[]");
        assertTrue(failed.results.isEmpty() && aMap.getMapScreenMarkers().isEmpty());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 113.93, 22.53));
        // With a fix, it answers the position and places a marker there.
        JsCallback callback = answer(plugin, "geolocationCurrent", "[]");
        JSONObject position = new JSONObject(callback.lastMessage());
        assertEquals(113.93, position.getDouble("longitude"), 0);
        assertEquals(new LatLng(22.53, 113.93), aMap.getMapScreenMarkers().get(0).getPosition());
        // Passing false removes the location marker.
        exec(plugin, "geolocationCurrent", "[false]");
        assertTrue(aMap.getMapScreenMarkers().isEmpty());
    }

    @Test
    public void currentPositionByAccuracyAndGps() throws Exception {
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("false", exec(plugin, "isGpsOpen", "[]").lastMessage());
        JsCallback none = answer(plugin, "getCurrentPosition", "[\"low\"]");
        // With GPS off and no fix, a low-accuracy request fails, and the first item of the answer
        // is the location-failure code.
        assertEquals(PluginResult.Status.ERROR.ordinal(), none.last().getStatus());
        assertEquals(AMapLocation.ERROR_CODE_FAILURE_LOCATION, new JSONArray(none.lastMessage()).getInt(0));

        // The two providers get different longitudes, so the answer shows which provider was used:
        // "low" gets the network fix.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 113.0, 22.0));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 114.0, 23.0));
        JsCallback low = answer(plugin, "getCurrentPosition", "[\"low\"]");
        assertEquals(114.0, new JSONObject(low.lastMessage()).getDouble("longitude"), 0);
        JsCallback unknown = answer(plugin, "getCurrentPosition", "[\"best\"]");
        assertEquals("an unknown accuracy is high: GPS first", 113.0, new JSONObject(unknown.lastMessage()).getDouble("longitude"), 0);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("true", exec(plugin, "isGpsOpen", "[]").lastMessage());
        exec(plugin, "openGps", "[]");
        // openGps opens the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cityReGeocodeAndSearchPoi() throws Exception {
        // getCity answers an address object for the position the map was created at.
        JsCallback city = answer(plugin, "getCity", "[]");
        JSONObject address = new JSONObject(city.lastMessage());
        assertEquals("南山区", address.getString("district"));
        assertEquals(113.95, address.getDouble("longitude"), 0);

        JsCallback reGeocode = answer(plugin, "reGeocode", "[[114.06, 22.52]]");
        assertEquals("福田区", new JSONObject(reGeocode.lastMessage()).getString("district"));
        // A position with only one number answers an error at once, with code -2.
        assertEquals("[-2,\"position入参错误\"]", exec(plugin, "reGeocode", "[[114.06]]").lastMessage());

        // A search with a location and a radius of 5000 returns two POIs, and the named one comes
        // first.
        JsCallback near = answer(plugin, "searchPOI", "[{keyword: '地铁站', location: [113.95, 22.54], radius: 5000}]");
        JSONArray pois = new JSONArray(near.lastMessage());
        assertEquals(2, pois.length());
        assertEquals("南山科技园地铁站", pois.getJSONObject(0).getString("name"));
        JsCallback paged = answer(plugin, "searchPOI", "[{keyword: '地铁站', city: '深圳市', pageSize: 2, pageNum: 2}]");
        // Page 2 with a page size of 2 holds one entry.
        assertEquals(1, new JSONArray(paged.lastMessage()).length());
    }

    @Test
    public void mapAppsAndOpenMap() throws Exception {
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        baidu.applicationInfo = new ApplicationInfo();
        baidu.applicationInfo.packageName = baidu.packageName;
        // Installs one package the plugin recognises, and getMapApps answers its short key.
        shadowOf(activity.getPackageManager()).installPackage(baidu);
        assertEquals("[\"baidumap\"]", exec(plugin, "getMapApps", "[]").lastMessage());
        // An empty uri answers an error at once, with code -2.
        assertEquals("[-2,\"uri不能为空\"]", exec(plugin, "openMap", "[\"\"]").lastMessage());
        JsCallback open = exec(plugin, "openMap", "[\"geo:22.54,113.95\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), open.last().getStatus());
        // A geo uri starts an activity whose data is that uri, and the call answers OK.
        assertEquals("geo:22.54,113.95", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
