// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (a map renderer with a key
// server, not to be had here): a plain view, inflatable from XML, holding one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing renders here, so the lifecycle calls have nothing to resume, pause or free. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
