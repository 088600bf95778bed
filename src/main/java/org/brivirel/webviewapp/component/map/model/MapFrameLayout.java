package org.brivirel.webviewapp.component.map.model;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.brivirel.webviewapp.component.map.Map;
import org.brivirel.widgets.R;

/**
 * The frame a web map is shown in: it holds the map SDK's view (or the no-map text), knows its Map
 * component, and tells its status listener when it is attached to or detached from a window.
 */
public class MapFrameLayout extends FrameLayout {

    private StatusListener statusListener;
    private Map component;

    public MapFrameLayout(Context context) {
        super(context);
    }

    /**
     * The frame shown when no map provider can create a map: a centred "no map" text.
     */
    public static MapFrameLayout getNoMapView(Map component, Context context) {
        MapFrameLayout mapView = new MapFrameLayout(context);
        mapView.setComponent(component);
        mapView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = new TextView(context);
        textView.setText(R.string.no_map);
        textView.setGravity(Gravity.CENTER);
        mapView.addView(textView);
        return mapView;
    }

    public void setComponent(Map component) {
        this.component = component;
    }

    public Map getComponent() {
        return component;
    }

    public void setMapFrameLayoutStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (statusListener != null) {
            statusListener.onActivityStart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (statusListener != null) {
            statusListener.onActivityStop();
        }
        super.onDetachedFromWindow();
    }

    public interface StatusListener {
        void onActivityStart();

        void onActivityStop();
    }
}
