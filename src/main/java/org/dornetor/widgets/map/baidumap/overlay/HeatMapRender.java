/*
 * Shows one Baidu heat map built from a JSON string. parse turns the string into a HeatMap.Builder
 * through HeatMapParser and keeps it; apply removes the heat map shown before and, when both a
 * builder and a map are present, builds and adds a new one. clear removes the heat map and drops
 * the map, engine and callback.
 */
package org.dornetor.widgets.map.baidumap.overlay;

import android.text.TextUtils;

import com.baidu.mapcom.map.BaiduMap;
import com.baidu.mapcom.map.HeatMap;

import org.brivirel.common.utils.ThreadUtils2;
import org.dornetor.component.callback.ComponentKey;
import org.brivirel.runtime.HapEngine;
import org.dornetor.widgets.map.baidumap.support.HeatMapParser;

/**
 * Render a Baidu HeatMap
 */
public class HeatMapRender extends OverlayRenderTask<String> {
    private BaiduMap map;
    private HapEngine engine;
    private ComponentKey callback;

    private HeatMap.Builder heatMapBuilder;
    private HeatMap heatMap;

    public HeatMapRender(BaiduMap map, HapEngine engine, ComponentKey callback) {
        this.map = map;
        this.callback = callback;
        this.engine = engine;
    }

    @Override
    protected void parse(String arg) {
        // An empty string drops the builder, so apply then only removes the current heat map.
        if (!TextUtils.isEmpty(arg)) {
            try {
                heatMapBuilder = HeatMapParser.parse(arg, engine);
            } catch (Exception e) {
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
        } else {
            heatMapBuilder = null;
        }
    }

    @Override
    protected void apply() {
        if (heatMap != null) {
            heatMap.removeHeatMap();
            heatMap = null;
        }
        if (heatMapBuilder != null && map != null) {
            // The builder is kept after use, so every apply rebuilds from it, even without a new
            // parse.
            heatMap = heatMapBuilder.build();
            map.addHeatMap(heatMap);
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (heatMap != null) {
            heatMap.removeHeatMap();
            heatMap = null;
        }
        map = null;
        callback = null;
        engine = null;
    }
}
