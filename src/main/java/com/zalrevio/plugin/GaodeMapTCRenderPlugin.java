/*
 * Embeds an AMap map view beneath the Cordova web view and drives it from JavaScript actions,
 * along with location, POI search and reverse-geocoding helpers. onExecute runs a first switch for
 * setup and standalone actions, then a second switch for map operations that does nothing until
 * create has produced a map. create asks for location permission, then on the UI thread wraps the
 * web view in a container with the map behind it, and keeps the create callback open to stream
 * load and map events. RegionManager holds the web element regions and the native map region;
 * touch events arriving through onMessage reach the map only outside web element regions.
 */
package com.zalrevio.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.core.utils.ResFinder;
import com.zalrevio.core.utils.StrUtils;
import com.zalrevio.libgaodemaptcrender.LocationClient;
import com.zalrevio.libgaodemaptcrender.MapTools;
import com.zalrevio.libgaodemaptcrender.MapViewImpl;
import com.zalrevio.libgaodemaptcrender.RegionManager;
import com.zalrevio.libgaodemaptcrender.bean.POIParams;
import com.zalrevio.plugin.gaodemap.MapCompatImpl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class GaodeMapTCRenderPlugin extends BaseCordovaPlugin {

	/**
	 * Passed as the first argument to success so the kept create callback can tell the one-time
	 * "map ready" reply from the event payloads that follow.
	 */
	private static final int SUCCESS_CODE = 1;
	private static final int EVENT_CODE = 2;

	/**
	 * Assigned on the UI thread once permission is granted and cleared by destroy or onDestroy;
	 * the map-only actions are skipped while it is null.
	 */
	private MapViewImpl mapView;
	private RegionManager regionManager;
	private LocationClient locationClient;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Built once per plugin instance; onMessage uses it on every forwarded touch without a
		// null check.
		regionManager = new RegionManager(cordova.getContext());
	}

	@Override
	protected boolean onExecute(String action, JSONArray params, CallbackWrapper callback) throws JSONException {
		Timber.d("action: %s", action);

		switch (action) {
			case "create":
				create(params, callback);
				break;
			case "display":
				display(params);
				break;
			case "destroy":
				destroy(params);
				break;
			case "setWebElementRegions":
				setWebElementRegions(params);
				break;
			case "setNativeViewRegion":
				setNativeViewRegion(params);
				break;
			case "getMapApps":
				getMapApps(callback);
				break;
			case "openMap":
				openMap(params, callback);
				break;
			case "getCurrentPosition":
				getCurrentPosition(params, callback);
				break;
			case "isGpsOpen":
				isGpsOpen(callback);
				break;
			case "openGps":
				openGps();
				break;
			case "searchPOI":
				searchPOI(params, callback);
				break;
			case "reGeocode":
				regeocode(params, callback);
				break;
		}

		// Map operations are silently ignored before create finishes or after destroy, and no
		// callback reply is sent in that case.
		if (mapView != null) {
			switch (action) {
				case "getZoom":
					callback.success(mapView.getZoom());
					break;
				case "setZoom":
					String zoomStr = params.optString(0);
					// If the argument does not parse, zoom stays 0, so "abc" results in
					// setZoom(0).
					float zoom = 0;
					try {
						zoom = Float.parseFloat(zoomStr);
					} catch (NumberFormatException ignored) {
					}
					mapView.setZoom(zoom);
					break;
				case "setCenter":
					JSONArray position = params.optJSONArray(0);
					// Expects the same two-element array shape as create's "position"; any other
					// length leaves the center unchanged.
					if (position != null && position.length() == 2) {
						mapView.setCenter(position.optDouble(0), position.optDouble(1));
					}
					break;
				case "setZoomCenter":
					// optDouble yields NaN when the argument is absent, and that NaN is passed on
					// as the zoom.
					float centerZoom = (float) params.optDouble(0);
					JSONArray center = params.optJSONArray(1);
					if (center != null && center.length() == 2) {
						mapView.setZoomCenter(centerZoom, center.optDouble(0), center.optDouble(1));
					} else {
						mapView.setZoom(centerZoom);
					}
					break;
				case "setTilt":
					double tilt = params.optDouble(0);
					mapView.setTilt((float) tilt);
					break;
				case "getTilt":
					callback.success(mapView.getTilt());
					break;
				case "setBearing":
					double bearing = params.optDouble(0);
					mapView.setBearing((float) bearing);
					break;
				case "getBearing":
					callback.success(mapView.getBearing());
					break;
				case "geolocationCurrent":
					// Defaults to true, so a missing argument requests a marker and a location
					// reply.
					boolean needMarker = params.optBoolean(0, true);
					if (needMarker) {
						LocationManager locationManager = (LocationManager) activity
								.getSystemService(Context.LOCATION_SERVICE);
						boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
						ConnectivityManager connectivityManager = (ConnectivityManager) activity
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
						boolean network = networkInfo != null && networkInfo.isConnected();
						// A reply is sent only when both the GPS provider is enabled and a network
						// is connected; otherwise the callback gets no result.
						if (gps && network) {
							mapView.geolocationCurrent(true, location -> {
								try {
									JSONObject result = new JSONObject();
									result.put("longitude", location.getLongitude());
									result.put("latitude", location.getLatitude());
									callback.success(result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							});
						}
					} else {
						// Without a marker no listener is given, so the caller receives no reply.
						mapView.geolocationCurrent(false, null);
					}
					break;
				case "renderMarkers":
					JSONArray markers = params.optJSONArray(0);
					mapView.renderMarkers(markers);
					break;
				case "renderPoints":
					String cloudFile = params.optString(0);
					// The path from JavaScript is resolved to an absolute file path before the map
					// loads it.
					mapView.renderPoints(FileManager.getAbsolutePath(cloudFile));
					break;
				case "clearPoints":
					mapView.clearPoints();
					break;
				case "getCity":
					// Combines the reverse-geocoded address with the map's current location into
					// one reply object.
					mapView.getAddress(regeocodeAddress -> {
						try {
							JSONObject result = new JSONObject();
							result.put("province", regeocodeAddress.getProvince());
							result.put("city", regeocodeAddress.getCity());
							result.put("district", regeocodeAddress.getDistrict());
							LatLng location = mapView.getLocation();
							result.put("latitude", location.latitude);
							result.put("longitude", location.longitude);
							callback.success(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					});
					break;
				case "panBy":
					double x = params.optDouble(0);
					double y = params.optDouble(1);
					mapView.panBy((float) x, (float) y);
					break;
				case "setFitView":
					mapView.setFitView();
					break;
				case "setMapType":
					// Falls back to type 3 when the argument is missing or not an int.
					int type = params.optInt(0, 3);
					mapView.setMapType(type);
					break;
				case "renderBuildings":
					JSONArray buildings = params.optJSONArray(0);
					mapView.renderBuildings(buildings);
					break;
				case "test":
					mapView.setZoom(16);
					mapView.setCenter(113.95563958842243, 22.539554678868058);
					break;
			}
		}

		return true;
	}

	@Override
	public void onResume(boolean multitasking) {
		// Forwarding the host's lifecycle keeps the map view's rendering in step with the
		// activity.
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause(boolean multitasking) {
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		// Releases the map and the shared location client so they do not outlive the plugin.
		regionManager = null;
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		if (locationClient != null) {
			locationClient.destroy();
			locationClient = null;
		}
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Returning true marks the touch as consumed by the native view; any other message, or a
		// touch over a web element, goes to the base class.
		if ("dispatchTouchEvent".equals(id) && data != null) {
			MotionEvent motionEvent = (MotionEvent) data;
			if (!regionManager.isWebElementTouchEvent(motionEvent)
					&& regionManager.dispatchNativeViewTouchEvent(motionEvent)) {
				return true;
			}
		}

		return super.onMessage(id, data);
	}

	/**
	 * Reparents the web view: a FrameLayout takes the web view's place at the same child index,
	 * then holds the web view and the map, with the map inserted at index 0 so it is drawn beneath
	 * the page. Both views are looked up by id first, so repeated calls reuse them. Returns null
	 * when the web view's parent is not a ViewGroup.
	 */
	private MapViewImpl generateMapView(CameraPosition.Builder cameraPosition,
										double minZoom, double maxZoom) {
		ViewParent webViewParentView = webView.getView().getParent();
		if (!(webViewParentView instanceof ViewGroup)) {
			return null;
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);

		int containerViewId = ResFinder.viewId(activity, "map_container");
		ViewGroup container = activity.findViewById(containerViewId);
		if (container == null) {
			container = new FrameLayout(activity);
			container.setId(containerViewId);
			ViewGroup webViewParent = (ViewGroup) webViewParentView;
			int index = webViewParent.indexOfChild(webView.getView());
			webViewParent.removeView(webView.getView());
			webViewParent.addView(container, index, lp);
			container.addView(webView.getView(), lp);
		}

		int mapViewId = ResFinder.viewId(activity, "map_view");
		MapViewImpl mapView = activity.findViewById(mapViewId);
		if (mapView == null) {
			mapView = new MapViewImpl(activity, new MapCompatImpl(), cameraPosition.build(), (float) minZoom, (float) maxZoom);
			mapView.setId(mapViewId);
			container.addView(mapView, 0, lp);
			// The map needs onCreate before it renders; an empty Bundle starts it with no saved
			// state.
			mapView.onCreate(new Bundle());
		}
		return mapView;
	}

	/**
	 * A second create while a map exists replies success at once without touching the views.
	 * Defaults are zoom 3 and a zoom range of 3 to 19 when options omit them.
	 */
	private void create(JSONArray params, CallbackWrapper callback) {
		if (mapView != null) {
			callback.keep(true).success(SUCCESS_CODE, "onSuccess");
			return;
		}
		JSONObject options = params.optJSONObject(0);
		if (options == null) {
			options = new JSONObject();
		}
		JSONArray cameraPos = options.optJSONArray("position");
		double zoom = options.optDouble("zoom", 3);
		double minZoomLevel = options.optDouble("minZoomLevel", 3);
		double maxZoomLevel = options.optDouble("maxZoomLevel", 19);
		CameraPosition.Builder cameraPosition = CameraPosition.builder();
		if (cameraPos != null && cameraPos.length() == 2) {
			// "position" is read as [longitude, latitude]: [113.9, 22.5] becomes LatLng(22.5,
			// 113.9).
			cameraPosition
					.target(new LatLng(cameraPos.optDouble(1), cameraPos.optDouble(0)));
		}
		cameraPosition.zoom((float) zoom);

		// The map is built only after both location permissions are granted.
		requestPermission(callback, new PermissionRequester.Callback() {
			@Override
			public void granted() {
				// View creation and reparenting must happen on the UI thread, so this block runs
				// there rather than on the plugin's calling thread.
				runOnUiThread(() -> {
					mapView = generateMapView(cameraPosition, minZoomLevel, maxZoomLevel);
					if (mapView == null) {
						callback.defError("can't create map");
						return;
					}

					// The success reply is sent when the map reports it has loaded, not when the
					// view is created; keep(true) leaves the callback usable for later events.
					mapView.setOnMapLoadedListener(v -> {
						if (callback != null) {
							callback.keep(true).success(SUCCESS_CODE, "onSuccess");
						}
					});
					// Each listener below wraps its data in an object with an "event" name and
					// sends it on the same kept callback with EVENT_CODE.
					mapView.setOnZoomChangeFinish(position -> {
						if (callback != null) {
							try {
								JSONObject result = new JSONObject();
								result.put("event", "zoomChange");
								result.put("zoom", position.zoom);
								callback.keep(true).success(EVENT_CODE, result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					mapView.setOnMoveChangeFinish(position -> {
						if (callback != null) {
							try {
								JSONObject result = new JSONObject();
								result.put("event", "moveEnd");
								callback.keep(true).success(EVENT_CODE, result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					mapView.setOnMarkerClickListener(markerData -> {
						if (callback != null) {
							try {
								JSONObject result = new JSONObject();
								result.put("event", "layerClick");
								result.put("data", markerData);
								callback.keep(true).success(EVENT_CODE, result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					mapView.setOnPointClickListener(pointData -> {
						if (callback != null) {
							try {
								JSONObject result = new JSONObject();
								result.put("event", "pointClick");
								result.put("data", pointData);
								callback.keep(true).success(EVENT_CODE, result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					mapView.setOnMapClickListener(latLng -> {
						if (callback != null) {
							try {
								JSONObject result = new JSONObject();
								result.put("event", "mapClick");
								// The clicked point is sent back as [longitude, latitude], the
								// same order create accepts.
								JSONArray position = new JSONArray();
								position.put(latLng.longitude);
								position.put(latLng.latitude);
								result.put("position", position);
								callback.keep(true).success(EVENT_CODE, result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				});
			}
		}, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * A true first argument makes the web view background transparent so the map underneath shows
	 * through; anything else restores white and hides the map.
	 */
	private void display(JSONArray params) {
		runOnUiThread(() -> {
			if (params.optBoolean(0)) {
				webView.getView().setBackgroundColor(Color.TRANSPARENT);
				if (mapView != null) {
					mapView.setVisibility(View.VISIBLE);
				}
			} else {
				webView.getView().setBackgroundColor(Color.WHITE);
				if (mapView != null) {
					mapView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Removes only the map; the container that wraps the web view stays in place, and a later
	 * create finds it by id and adds a fresh map into it.
	 */
	private void destroy(JSONArray params) {
		runOnUiThread(() -> {
			if (mapView != null) {
				if (mapView.getParent() instanceof ViewGroup) {
					((ViewGroup) mapView.getParent()).removeView(mapView);
				}
				mapView.onDestroy();
				mapView = null;
			}
			regionManager.destroy();
		});
	}

	private void setWebElementRegions(JSONArray params) {
		// A missing or non-array argument is only logged, and the caller gets no reply.
		try {
			JSONArray regions = params.getJSONArray(0);
			regionManager.setWebElementRegions(regions);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires an existing map. The region is stored and the map registered as the native touch
	 * target, then the map is resized to the region's width and height and offset by its left and
	 * top margins.
	 */
	private void setNativeViewRegion(JSONArray params) {
		try {
			if (mapView == null) {
				return;
			}
			JSONObject region = params.getJSONObject(0);
			regionManager.setNativeViewRegion(region);
			regionManager.setNativeView(mapView);
			runOnUiThread(() -> {
				// Checked again because destroy may clear the map between posting this block and
				// its running on the UI thread.
				if (mapView == null) {
					return;
				}
				ViewGroup.LayoutParams layoutParams = mapView.getLayoutParams();
				// Sizing is applied only for FrameLayout params, which the map gets as a child of
				// the FrameLayout container.
				if (layoutParams instanceof FrameLayout.LayoutParams) {
					Rect rect = regionManager.getNativeViewRegion();
					layoutParams.width = rect.width();
					layoutParams.height = rect.height();
					((FrameLayout.LayoutParams) layoutParams)
							.setMargins(rect.left, rect.top, 0, 0);
					mapView.setLayoutParams(layoutParams);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getMapApps(CallbackWrapper callback) {
		// LinkedHashMap keeps insertion order, so installed apps are reported in this fixed order
		// under their short keys.
		final Map<String, String> mapAppPackages = new LinkedHashMap<>();
		mapAppPackages.put("com.autonavi.minimap", "amap");
		mapAppPackages.put("com.baidu.BaiduMap", "baidumap");
		mapAppPackages.put("com.tencent.map", "tencentmap");

		JSONArray result = new JSONArray();
		for (Map.Entry<String, String> entry : mapAppPackages.entrySet()) {
			String packageName = entry.getKey();
			try {
				// getApplicationInfo throws NameNotFoundException for a package that is not
				// installed, which leaves it out of the result.
				activity.getPackageManager().getApplicationInfo(packageName, 0);
				result.put(entry.getValue());
			} catch (PackageManager.NameNotFoundException ignored) {
				// not installed
			}
		}
		callback.success(result);
	}

	/**
	 * 通过uri打开手机地图APP
	 */
	private void openMap(JSONArray params, CallbackWrapper callback) {
		// The Intent carries only data and no explicit action or target, so the system picks the
		// handling activity; a failure such as no matching app is reported through defError.
		String uri = params.optString(0);
		if (StrUtils.isEmpty(uri)) {
			callback.paramsError("uri不能为空");
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse(uri));
			activity.startActivity(intent);
			callback.success();
		} catch (Exception e) {
			callback.defError(StrUtils.transformThrowable(e));
		}
	}

	private void getCurrentPosition(JSONArray params, CallbackWrapper callback) {
		requestPermission(callback, new PermissionRequester.Callback() {
			@Override
			public void granted() {
				LocationClient.Accuracy accuracy;
				try {
					// The first argument is matched to an Accuracy constant by exact name; an
					// empty or unknown name throws IllegalArgumentException and falls back to
					// high.
					accuracy = LocationClient.Accuracy.valueOf(params.optString(0));
				} catch (IllegalArgumentException e) {
					accuracy = LocationClient.Accuracy.high;
				}
				// One client is created on first use and reused by later requests until onDestroy
				// releases it.
				if (locationClient == null) {
					locationClient = new LocationClient();
				}
				locationClient.getCurrentPosition(activity, accuracy, new LocationClient.Callback() {
					@Override
					public void onLocation(JSONObject object) {
						callback.success(object);
					}

					@Override
					public void onError(int errorCode, String msg) {
						callback.error(errorCode, msg);
					}
				});
			}
		}, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private void isGpsOpen(CallbackWrapper callback) {
		LocationManager locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		// Reports false when the location service is unavailable instead of failing.
		boolean isOpen = locationManager != null &&
				locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		callback.success(isOpen);
	}

	private void openGps() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Opens the system location settings screen; no reply is sent to the caller.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	private void searchPOI(JSONArray params, CallbackWrapper callback) {
		JSONObject args = params.optJSONObject(0);
		// A missing argument becomes an empty object, so Gson builds POIParams with no fields set
		// from the caller.
		if (args == null) {
			args = new JSONObject();
		}
		POIParams poiParams = GsonInit.fromJson(args, POIParams.class);
		MapTools.searchPOI(activity, poiParams, callback::success, callback::error);
	}

	private void regeocode(JSONArray params, CallbackWrapper callback) {
		JSONArray position = params.optJSONArray(0);
		// Needs at least two entries; entries beyond the first two are ignored.
		if (position == null || position.length() < 2) {
			callback.paramsError("position入参错误");
			return;
		}
		MapTools.regeocode(activity, position.optDouble(0), position.optDouble(1),
				callback::success, callback::error);
	}
}
