// Stand-in for com.baidu.mapcom.map.MapView of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: the map view. No map is drawn here (the map service is not served): the view holds the BaiduMap and the child views placed on it.
package com.baidu.mapcom.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap();
    private boolean mZoomControls = true;
    private boolean mScaleControl = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.width = w;
        mMap.height = h;
    }

    public void showZoomControls(boolean show) {
        mZoomControls = show;
    }

    public void showScaleControl(boolean show) {
        mScaleControl = show;
    }

    public void setLogoPosition(Object position) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
        removeAllViews();
    }
}
