/*
 * Stand-in for the AMap map SDK (its renderer cannot run here): only the members this app calls.
 */
package com.amap.api.maps;

public final class UiSettings {
    private int logoBottomMargin;

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}
