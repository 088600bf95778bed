/*
 * Places markers from a JSON array as plain Views inside the MapView at pixel positions, rather
 * than as map overlays. parse reads each entry, resolves and loads its icon, scales it to the
 * given size and works out its left and top from the map view's current size. apply removes the
 * views it added before and adds one View per parsed marker. parse fills markers, apply empties it
 * after adding the views, and markerViews holds what must be removed next time. Clicks on
 * clickable markers report the marker id to the listener set through setClickListener.
 */
package org.dornetor.widgets.map.baidumap.overlay;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapcom.map.MapView;
import com.baidu.mapcom.map.MapViewLayoutParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brivirel.common.utils.ThreadUtils2;
import org.dornetor.component.callback.ComponentKey;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;
import org.dornetor.widgets.map.baidumap.util.BitmapLoader;
import org.dornetor.widgets.map.listener.OnMarkerClickListener;
import org.dornetor.widgets.map.model.MarkerModel;

/**
 * Render markers settings.
 */
public class MarkerOverlayRender extends OverlayRenderTask<String> {
    /**
     * Loaded icons keyed by uri string and held through weak references; emptied in clear.
     */
    private final Map<String, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap<>();

    private MapView mapView;

    private HapEngine engine;
    private ComponentKey callback;

    /**
     * Read at click time, so a listener set after apply still receives clicks, and none are
     * delivered once clear sets it to null.
     */
    private OnMarkerClickListener clickListener;
    private List<MarkerModel> markers = new ArrayList<>();
    private List<View> markerViews = new ArrayList<>();

    public MarkerOverlayRender(MapView mapView, HapEngine engine, ComponentKey callback) {
        this.mapView = mapView;
        this.callback = callback;
        this.engine = engine;
    }

    public void setClickListener(OnMarkerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void clear() {
        super.clear();
        // Runs before mapView is set to null, since the views are removed through mapView.
        clearMarkerViews();
        callback = null;
        engine = null;
        mapView = null;
        bitmapCache.clear();
        clickListener = null;
        markers.clear();
    }

    /**
     * Parse the markers data.
     *
     * @param markersValue markers data
     */
    @Override
    protected void parse(String markersValue) {
        // A cancelled task parses nothing and leaves the markers list as it is.
        if (cancelled) {
            return;
        }

        // Cleared before the empty check, so an empty string makes the next apply remove all
        // marker views and add none.
        markers.clear();

        if (TextUtils.isEmpty(markersValue)) {
            return;
        }

        try {
            JSONArray array = new JSONArray(markersValue);
            int len = array.length();

            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                MarkerModel marker = new MarkerModel();
                // Markers without an id get -1, which is what the click listener receives for
                // them.
                marker.id = jsonObject.optInt("id", -1);

                // Skip markers whose icon path cannot be resolved.
                Uri imageUri = BitmapLoader.resolveUri(jsonObject.optString("iconPath"), callback);
                if (imageUri == null) {
                    continue;
                }
                marker.iconUri = imageUri.toString();
                marker.clickable = jsonObject.optBoolean("clickable", true);

                JSONObject pos;
                pos = jsonObject.optJSONObject("position");
                if (pos == null) {
                    // Without a position object the marker sits at the top-left corner, while the
                    // other edges and the size keep MarkerModel's defaults.
                    marker.position.left = 0;
                    marker.position.top = 0;
                } else {
                    // Absent edges become -1, which layoutMarker treats as unset, and an absent
                    // width or height becomes Integer.MAX_VALUE before scaling.
                    marker.position.left = Attributes.getInt(engine, pos.optString("left"), -1);
                    marker.position.right = Attributes.getInt(engine, pos.optString("right"), -1);
                    marker.position.top = Attributes.getInt(engine, pos.optString("top"), -1);
                    marker.position.bottom = Attributes.getInt(engine, pos.optString("bottom"), -1);
                    marker.position.width = Attributes.getInt(engine, pos.optString("width"), Integer.MAX_VALUE);
                    marker.position.height = Attributes.getInt(engine, pos.optString("height"), Integer.MAX_VALUE);
                }
                Bitmap bitmap = BitmapLoader.loadBitmap(marker.iconUri, bitmapCache);
                // A null result from loading or scaling skips the marker; otherwise its size is
                // replaced by the bitmap's real size, which layoutMarker needs when anchoring to
                // the right or bottom edge.
                marker.bitmap = BitmapLoader.scaleBitmap(bitmap, marker.position.width, marker.position.height);
                if (marker.bitmap == null) {
                    continue;
                }
                marker.position.width = marker.bitmap.getWidth();
                marker.position.height = marker.bitmap.getHeight();

                // Uses the map view's size at parse time, so a later resize does not move markers
                // until they are parsed again.
                layoutMarker(marker);

                markers.add(marker);
            }
        } catch (Exception e) {
            // Entries parsed before the failure stay in markers and are still shown; the posted
            // task reports only if not cancelled and a callback is set.
            ThreadUtils2.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Add the parsed markers to the map view.
     */
    @Override
    protected void apply() {
        clearMarkerViews();
        for (MarkerModel marker : markers) {
            addMarkerView(marker);
        }
        // Emptied after use, so a second apply without a new parse removes the views and adds
        // none.
        markers.clear();
    }

    private void addMarkerView(final MarkerModel marker) {
        if (cancelled) {
            return;
        }

        if (marker == null) {
            return;
        }

        if (mapView == null) {
            return;
        }

        // A bitmap recycled between parse and apply is skipped.
        if (marker.bitmap == null || marker.bitmap.isRecycled()) {
            return;
        }

        final View markerView = new View(mapView.getContext());
        markerView.setBackground(new BitmapDrawable(null, marker.bitmap));

        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
            // Use absolute alignment mode.
            .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
            // Add marker to accept click events.
            .touchMode(MapViewLayoutParams.ETouchMode.click)
            .align(4, 32)
            .width(marker.position.width)
            .height(marker.position.height)
            .point(new Point(marker.position.left + marker.position.width / 2, marker.position.top + marker.position.height / 2))
            .build();

        if (marker.clickable) {
            markerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onMarkerClick(marker.id);
                    }
                }
            });
        } else {
            markerView.setOnClickListener(null);
        }

        mapView.addView(markerView, layoutParams);
        // Each added view is tracked so clearMarkerViews can remove it on the next apply or clear.
        markerViews.add(markerView);
    }

    private void clearMarkerViews() {
        if (markerViews != null) {
            for (View marker : markerViews) {
                mapView.removeView(marker);
            }
            markerViews.clear();
        }
    }

    /**
     * An edge of -1 counts as unset: with neither left nor right the marker goes to 0, otherwise
     * left is measured back from the right edge. Example: map width 1080, bitmap width 100 and
     * right 20 give left 960; top and bottom work the same way with the height.
     */
    private void layoutMarker(MarkerModel marker) {
        if (marker.position.left == -1) {
            if (marker.position.right == -1) {
                marker.position.left = 0;
            } else {
                marker.position.left = mapView.getWidth() - marker.position.width - marker.position.right;
            }
        }
        if (marker.position.top == -1) {
            if (marker.position.bottom == -1) {
                marker.position.top = 0;
            } else {
                marker.position.top = mapView.getHeight() - marker.position.height - marker.position.bottom;
            }
        }
    }
}
