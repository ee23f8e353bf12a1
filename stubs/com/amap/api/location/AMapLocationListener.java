/* Stand-in for the AMap location SDK on Android's LocationManager (see README). */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
