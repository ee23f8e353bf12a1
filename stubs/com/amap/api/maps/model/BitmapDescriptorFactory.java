/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    /** Set by MapView, as the SDK keeps the context it was started with. */
    static Context context;

    private BitmapDescriptorFactory() {
    }

    public static void init(Context appContext) { context = appContext.getApplicationContext(); }

    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resId)); }

    /** A file's image; null when the file is missing or no image. */
    public static BitmapDescriptor fromPath(String path) {
        android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor defaultMarker() { return new BitmapDescriptor(null); }
}
