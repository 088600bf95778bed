/*
 * Turns a JSON array of circle descriptions into Baidu circle overlays in two steps. parse
 * rebuilds circleOptions from the string, converting each center through CoordConverter and each
 * border width through Attributes with the engine. apply then removes the circles it added last
 * time and adds everything pending in one addOverlays call, keeping the returned overlays for the
 * next removal. parse must run before apply, because apply empties circleOptions afterwards and a
 * second apply on its own only removes the circles. After clear, parse errors are no longer
 * reported because the callback is gone.
 */
package org.dornetor.widgets.map.baidumap.overlay;

import android.text.TextUtils;

import com.baidu.mapcom.map.BaiduMap;
import com.baidu.mapcom.map.CircleOptions;
import com.baidu.mapcom.map.Overlay;
import com.baidu.mapcom.map.OverlayOptions;
import com.baidu.mapcom.map.Stroke;
import com.baidu.mapcom.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brivirel.common.utils.ThreadUtils2;
import org.dornetor.component.callback.ComponentKey;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;
import org.dornetor.widgets.map.baidumap.util.CoordConverter;
import org.dornetor.widgets.map.model.CircleModel;
import org.dornetor.widgets.map.model.Coordinate;
import org.dornetor.widgets.map.util.JsonColorUtil;

/**
 * Render circle settings
 */
public class CircleOverlayRender extends OverlayRenderTask<String> {
    /**
     * Cleared by clear(), which removes the circles from the map; apply() then adds no new ones.
     */
    private BaiduMap map;

    private HapEngine engine;
    private ComponentKey callback;

    /**
     * Pending options built by parse and consumed by apply, which empties the list once they are
     * on the map.
     */
    private List<OverlayOptions> circleOptions = new ArrayList<>();
    /**
     * Overlays returned by the last addOverlays call, kept so the next apply or clear can remove
     * them.
     */
    private final List<Overlay> overlays = new ArrayList<>();

    public CircleOverlayRender(BaiduMap map, ComponentKey callback, HapEngine engine) {
        this.map = map;
        this.callback = callback;
        this.engine = engine;
    }

    @Override
    public void clear() {
        super.clear();
        circleOptions.clear();
        for (Overlay overlay : overlays) {
            if (overlay != null) {
                overlay.remove();
            }
        }
        overlays.clear();
        map = null;
        callback = null;
        engine = null;
    }

    /**
     * Parse the circles data.
     *
     * @param circlesValue circles data
     */
    @Override
    protected void parse(String circlesValue) {
        // Emptied first so that an empty string yields no circles, and the next apply then only
        // removes the old ones.
        circleOptions.clear();

        if (!TextUtils.isEmpty(circlesValue)) {
            try {
                JSONArray array = new JSONArray(circlesValue);
                int len = array.length();

                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    CircleModel model = new CircleModel();
                    // latitude, longitude and radius use get methods and throw when missing, which
                    // ends the whole loop; circles parsed before the bad entry stay in
                    // circleOptions and are still added by apply. Example: three entries where the
                    // second lacks "radius" give one circle plus one error.
                    model.latitude = jsonObject.getDouble("latitude");
                    model.longitude = jsonObject.getDouble("longitude");
                    model.coordType = jsonObject.optString("coordType");
                    // getInt truncates a fractional radius, so 12.7 becomes 12.
                    model.radius = jsonObject.getInt("radius");
                    model.fillColor = JsonColorUtil.getColor(jsonObject, "fillColor", CircleModel.DEFAULT_COLOR);
                    // A missing borderWidth falls back to the string "0px", converted with the
                    // engine like any other dimension string.
                    model.borderWidth = Attributes.getInt(engine, jsonObject.optString("borderWidth", "0px"));
                    model.borderColor = JsonColorUtil.getColor(jsonObject, "borderColor", CircleModel.DEFAULT_COLOR);
                    model.zIndex = jsonObject.optInt("zIndex", 0);

                    CircleOptions option = toCircleOptions(model);
                    circleOptions.add(option);
                }
            } catch (Exception e) {
                // The error is reported from a posted task, and only if callback is still set when
                // it runs, so a render cleared in between reports nothing.
                ThreadUtils2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(new IllegalArgumentException("parsing circles error, circles: " + circlesValue));
                        }
                    }
                });
            }
        }
    }

    /**
     * Add the parsed circles to the map.
     */
    @Override
    protected void apply() {
        if (overlays.size() > 0) {
            for (Overlay overlay : overlays) {
                if (overlay != null) {
                    overlay.remove();
                }
            }
            overlays.clear();
        }
        // With no pending options nothing is added, so an empty parse leaves the map without
        // circles.
        if (map != null && circleOptions.size() > 0) {
            overlays.addAll(map.addOverlays(circleOptions));
        }
        circleOptions.clear();
    }

    private CircleOptions toCircleOptions(CircleModel model) {
        CircleOptions option = new CircleOptions();
        // The center is converted from the entry's coordType before it becomes a LatLng.
        Coordinate coord = CoordConverter.convert(model.latitude, model.longitude, model.coordType);
        option.center(new LatLng(coord.latitude, coord.longitude))
            .radius(model.radius)
            .fillColor(model.fillColor)
            .zIndex(model.zIndex);
        // A border width of 0 sets the stroke to null, so the circle has only its fill; any other
        // width is paired with borderColor.
        if (model.borderWidth == 0) {
            option.stroke(null);
        } else {
            // Set the width and color of the circle outline.
            option.stroke(new Stroke(model.borderWidth, model.borderColor));
        }

        return option;
    }
}
