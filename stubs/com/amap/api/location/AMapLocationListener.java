/*
 * Stand-in for the AMap location SDK (its positioning service cannot run here): only the members
 * this app calls, on Android's LocationManager.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
