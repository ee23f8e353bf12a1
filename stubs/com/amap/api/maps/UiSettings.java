/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps;

public final class UiSettings {
    public void setLogoBottomMargin(int margin) {
    }
}
