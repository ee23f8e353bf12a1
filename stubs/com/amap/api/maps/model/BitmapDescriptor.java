/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** May be null for the default marker. */
    public Bitmap getBitmap() { return bitmap; }
}
