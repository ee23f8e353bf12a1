/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;

/** A plain map view: draws nothing, reports the map loaded once attached, turns a tap into a click. */
public class MapView extends FrameLayout {
    private final AMap map;
    private final int touchSlop;
    private float downX, downY;

    public MapView(Context context, AMapOptions options) {
        super(context);
        BitmapDescriptorFactory.init(context);
        map = new AMap(this, options.camera);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() { return map; }

    /**
     * These lifecycle calls do nothing here; the SDK's map view needs them to create, run, pause
     * and free its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(map::onLoaded);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }
}
