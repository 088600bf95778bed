/*
 * Draws geolocation markers from a list of GeolocationMarkerModel objects as Baidu marker
 * overlays. renderMarkers, reached through parse, turns each valid model into MarkerOptions using
 * one of two bundled icons chosen by geoMarkerType and scaled to the model's size. apply removes
 * the previously added overlays and adds the pending options through the MapView's map. The
 * pending list and the overlay list are shared between these steps, so apply should follow
 * renderMarkers, and it empties the pending list once the markers are added. clear removes the
 * markers and drops the MapView, after which renderMarkers produces nothing.
 */
package org.dornetor.widgets.map.baidumap.overlay;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.baidu.mapcom.map.BitmapDescriptorFactory;
import com.baidu.mapcom.map.MapView;
import com.baidu.mapcom.map.MarkerOptions;
import com.baidu.mapcom.map.Overlay;
import com.baidu.mapcom.map.OverlayOptions;
import com.baidu.mapcom.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.widgets.map.baidumap.R;
import org.dornetor.widgets.map.baidumap.util.BitmapLoader;
import org.dornetor.widgets.map.baidumap.util.CoordConverter;
import org.dornetor.widgets.map.model.Coordinate;
import org.dornetor.widgets.map.model.GeolocationMarkerModel;

/**
 * Render a Baidu MarkerOptions
 */
public class GeolocationMarkerRender extends OverlayRenderTask {

    private MapView mapView;

    /**
     * Icons keyed by their resource id and held through weak references, passed to
     * BitmapLoader.loadBitmap with each id.
     */
    private final Map<Integer, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap<>();
    private final List<OverlayOptions> markerOptions = new ArrayList<>();
    private final List<Overlay> overlays = new ArrayList<>();

    @Override
    protected void parse(Object arg) {
        // The raw superclass type delivers an Object; a value that is not a List throws
        // ClassCastException here.
        @SuppressWarnings({"unchecked"})
        List<GeolocationMarkerModel> markerList = (List<GeolocationMarkerModel>) arg;
        renderMarkers(markerList);
    }

    public GeolocationMarkerRender(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * @param list list of markers
     */
    public void setMarkers(List<GeolocationMarkerModel> list) {
        this.update(list);
    }

    /**
     * Clear all markers.
     */
    public void clearMarkers() {
        // Only empties the pending options; markers already on the map stay until apply runs and
        // removes them.
        this.renderMarkers(null);
    }

    @Override
    public void clear() {
        super.clear();
        clearOverlays();
        mapView = null;
    }

    /**
     * Parse the marker list.
     */
    protected void renderMarkers(List<GeolocationMarkerModel> markerList) {

        // Cleared before the guards so a missing map view or an empty list leaves nothing pending.
        markerOptions.clear();

        if (mapView == null) {
            return;
        }

        if (markerList == null || markerList.size() <= 0) {
            return;
        }
        for (GeolocationMarkerModel model : markerList) {
            // Null and invalid models are skipped without any report.
            if (model == null) {
                continue;
            }
            if (model.isInvalid()) {
                continue;
            }

            Bitmap bitmap = null;

            // Only the two known type strings map to an icon; any other value is logged and that
            // model is skipped.
            if ("geolocation_marker_type_center".equals(model.geoMarkerType)) {
                bitmap = BitmapLoader.loadBitmap(mapView.getContext(),
                    R.mipmap.geolocation_marker_type_center,
                    bitmapCache);
            } else if ("geolocation_marker_type_target".equals(model.geoMarkerType)) {
                bitmap = BitmapLoader.loadBitmap(mapView.getContext(),
                    R.mipmap.geolocation_marker_type_target,
                    bitmapCache);
            } else {
                SdkLogger.error("GeolocationMarkerRender", "getBitmapFromGeoMarkerType: " +
                    "illegal geoMarkerType: " + model.geoMarkerType);
                bitmap = null;
            }

            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }

            // Scaled to the model's width and height, after which the model takes the bitmap's
            // real size, so toMarkerOptions sees the dimensions actually drawn.
            bitmap = BitmapLoader.scaleBitmap(bitmap, model.width, model.height);
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            model.width = bitmap.getWidth();
            model.height = bitmap.getHeight();

            MarkerOptions option = toMarkerOptions(model, bitmap);
            if (option != null) {
                markerOptions.add(option);
            }
        }
    }

    /**
     * Add the parsed markers to the map.
     */
    @Override
    protected void apply() {
        clearOverlays();

        if (mapView != null) {
            // An empty pending list still goes through addOverlays, so apply with nothing parsed
            // leaves the map without these markers.
            overlays.addAll(mapView.getMap().addOverlays(markerOptions));
        }
        markerOptions.clear();
    }

    private void clearOverlays() {
        if (overlays.size() <= 0) {
            return;
        }

        for (Overlay overlay : overlays) {
            if (overlay != null) {
                overlay.remove();
            }
        }
        overlays.clear();
    }

    private MarkerOptions toMarkerOptions(GeolocationMarkerModel model, Bitmap bitmap) {
        MarkerOptions option = new MarkerOptions();
        // The position is converted from the model's coordType, and the anchor comes from
        // model.anchor's x and y.
        Coordinate coord = CoordConverter.convert(model.latitude, model.longitude, model.coordType);
        option.position(new LatLng(coord.latitude, coord.longitude))
            .title(model.title)
            .alpha(model.alpha)
            .rotate(model.rotate)
            .anchor(model.anchor.x, model.anchor.y)
            .zIndex(model.zIndex);

        option.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        // Markers that do not follow the map keep a fixed screen position.
        if (!model.isFollowingMap()) {
            // Zero offsets are replaced by 1 before the screen point is built, so offsetX 0 and
            // offsetY 40 give Point(1, 40).
            option.fixedScreenPosition(new Point(model.offsetX == 0 ? 1 : model.offsetX,
                model.offsetY == 0 ? 1 : model.offsetY));
        }

        return option;
    }
}
