// Stand-in for the AMap 3D map view (the real one renders with native libraries that cannot run under
// Robolectric). It is an empty FrameLayout that holds one AMap stand-in and passes touches to it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * This and the following lifecycle calls do nothing here, while AMap's MapView uses them to
     * drive its native renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touch(event);
        return true;
    }
}
