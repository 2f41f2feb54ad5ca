// Stand-in for the AMap 3D map SDK's MapView (its map needs Android-only native libraries): a plain
// View holding an AMap. A tap is turned into a latitude/longitude around the camera's centre (256
// pixels show 360 degrees at zoom 0, doubling per zoom level) and handed to the AMap.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;

public class MapView extends View {
    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, map.getZoom()));
            LatLng centre = map.getCameraTarget();
            LatLng tapped = new LatLng(centre.latitude - (event.getY() - getHeight() / 2f) * degreesPerPixel,
                    centre.longitude + (event.getX() - getWidth() / 2f) * degreesPerPixel);
            map.onTap(tapped, 24 * getResources().getDisplayMetrics().density * degreesPerPixel);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
