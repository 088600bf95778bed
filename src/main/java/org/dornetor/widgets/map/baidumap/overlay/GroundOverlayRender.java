/*
 * Turns a JSON array of ground overlay descriptions into Baidu ground overlays, each an image
 * placed over a box given by a north-east and a south-west corner. parse reads each entry,
 * resolves its iconPath through BitmapLoader and builds GroundOverlayOptions from the converted
 * corners and a loaded bitmap. apply removes the overlays it added last time and adds the pending
 * options in one call. groundOptions is shared between the two steps and emptied by apply, so
 * parse has to run before each apply. clear removes the overlays and drops the map and callback.
 */
package org.dornetor.widgets.map.baidumap.overlay;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.mapcom.map.BaiduMap;
import com.baidu.mapcom.map.BitmapDescriptorFactory;
import com.baidu.mapcom.map.GroundOverlayOptions;
import com.baidu.mapcom.map.Overlay;
import com.baidu.mapcom.map.OverlayOptions;
import com.baidu.mapcom.model.LatLng;
import com.baidu.mapcom.model.LatLngBounds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brivirel.common.utils.ThreadUtils2;
import org.dornetor.component.callback.ComponentKey;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.widgets.map.baidumap.util.BitmapLoader;
import org.dornetor.widgets.map.baidumap.util.CoordConverter;
import org.dornetor.widgets.map.model.Coordinate;
import org.dornetor.widgets.map.model.GroundOverlayModel;

/**
 * Class that renders a groundOverlay data
 */
public class GroundOverlayRender extends OverlayRenderTask<String> {

    private BaiduMap map;

    /**
     * Overlays from the last addOverlays call, removed on the next apply or clear.
     */
    private final List<Overlay> overlays = new ArrayList<>();
    /**
     * Loaded images keyed by their uri string and held through weak references, passed to
     * BitmapLoader.loadBitmap.
     */
    private final Map<String, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap<>();

    private ComponentKey callback;
    private List<OverlayOptions> groundOptions = new ArrayList<>();

    public GroundOverlayRender(BaiduMap map, ComponentKey callback) {
        this.map = map;
        this.callback = callback;
    }

    @Override
    public void clear() {
        super.clear();
        groundOptions.clear();
        for (Overlay overlay : overlays) {
            if (overlay != null) {
                overlay.remove();
            }
        }
        overlays.clear();
        map = null;
        callback = null;
    }

    /**
     * Parse the groundOverlays data.
     *
     * @param groundOverlaysValue groundOverlays data
     */
    @Override
    protected void parse(String groundOverlaysValue) {
        // Emptied first, so an empty string makes the next apply remove every ground overlay and
        // add none.
        groundOptions.clear();

        if (!TextUtils.isEmpty(groundOverlaysValue)) {
            try {
                JSONArray array = new JSONArray(groundOverlaysValue);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    GroundOverlayModel model = new GroundOverlayModel();
                    model.id = jsonObject.optInt("id", -1);

                    // northEast, southWest and iconPath are required: a missing one throws, stops
                    // the loop and reports an error, while entries already built are kept and
                    // still added. Each corner carries its own optional coordType.
                    JSONObject northEast = jsonObject.getJSONObject("northEast");
                    model.northEast = new Coordinate(northEast.getDouble("latitude"),
                        northEast.getDouble("longitude"),
                        northEast.optString("coordType"));

                    JSONObject southWest = jsonObject.getJSONObject("southWest");
                    model.southWest = new Coordinate(southWest.getDouble("latitude"),
                        southWest.getDouble("longitude"),
                        southWest.optString("coordType"));

                    // The callback goes along to resolveUri; an entry whose path resolves to null
                    // is skipped without stopping the loop.
                    Uri imageUri = BitmapLoader.resolveUri(jsonObject.getString("iconPath"), callback);
                    if (imageUri == null) {
                        continue;
                    }

                    model.iconUri = imageUri.toString();
                    // opacity defaults to 1 and visible to true when absent; opacity is later
                    // handed to transparency unchanged.
                    model.opacity = (float) jsonObject.optDouble("opacity", 1f);
                    model.visible = jsonObject.optBoolean("visible", true);
                    model.zIndex = jsonObject.optInt("zIndex", 0);

                    GroundOverlayOptions option = toGroundOverlayOptions(model);
                    if (option != null) {
                        groundOptions.add(option);
                    }
                }
            } catch (Exception e) {
                // Reported from a posted task, and only if the callback is still set when it runs.
                ThreadUtils2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(new IllegalArgumentException("parsing groundoverlays error, groundoverlays: " + groundOverlaysValue));
                        }
                    }
                });
            }
        }
    }

    /**
     * Add the parsed ground overlays to the map.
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
        // With nothing pending, no call is made and the map is left without ground overlays.
        if (map != null && groundOptions.size() > 0) {
            overlays.addAll(map.addOverlays(groundOptions));
        }
        groundOptions.clear();
    }

    /**
     * Convert to groundOverlay data model
     *
     * @param model GroundOverlayModel data model
     * @return Baidu GroundOverlayOptions
     */
    private GroundOverlayOptions toGroundOverlayOptions(GroundOverlayModel model) {

        GroundOverlayOptions option = new GroundOverlayOptions();

        // Each corner is converted with its own coordType before both are included in the bounds
        // builder, so the two corners may use different coordinate types.
        Coordinate ne = CoordConverter.convert(model.northEast.latitude, model.northEast.longitude, model.northEast.coordType);
        Coordinate sw = CoordConverter.convert(model.southWest.latitude, model.southWest.longitude, model.southWest.coordType);
        LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(ne.latitude, ne.longitude))
            .include(new LatLng(sw.latitude, sw.longitude)).build();

        option.positionFromBounds(bounds).visible(model.visible)
            .transparency(model.opacity).zIndex(model.zIndex);

        // The image is loaded only after the position is set; when it is null or recycled, the
        // error is logged, null is returned and parse drops just this entry, leaving the others
        // unaffected.
        Bitmap bitmap = BitmapLoader.loadBitmap(model.iconUri, bitmapCache);
        if (bitmap == null || bitmap.isRecycled()) {
            SdkLogger.error("GroundsItemRender",
                bitmap == null ? "convertGroundOverlay: getLocalBitmapFromFile is null" : "convertGroundOverlay: getLocalBitmapFromFile is Recycled");
            return null;
        }

        option.image(BitmapDescriptorFactory.fromBitmap(bitmap));

        return option;
    }
}
