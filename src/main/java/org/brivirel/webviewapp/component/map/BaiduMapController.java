/*
 * Turns page-supplied descriptions of markers, polylines, polygons, circles, ground overlays and
 * image controls into overlays and child views of a Baidu MapView, and keeps track of them so they
 * can be replaced or removed. The shape and control setters build SDK option objects on one shared
 * background executor thread, loading and scaling bitmaps and converting coordinates there. They
 * store the results in copy-on-write list fields and post a message to MessageHandler, whose
 * handleMessage draws them on the handler's thread. Each marker carries an extras Bundle (id,
 * callout offset, callout and label JSON) that later drives bubbles, labels, click callbacks and
 * the id index used by moveMarker. Bubble, label and control views are tracked in lists so the
 * hide and clear methods can detach them again.
 */
package org.brivirel.webviewapp.component.map;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.baidu.mapcom.map.BaiduMap;
import com.baidu.mapcom.map.BitmapDescriptor;
import com.baidu.mapcom.map.BitmapDescriptorFactory;
import com.baidu.mapcom.map.CircleOptions;
import com.baidu.mapcom.map.GroundOverlayOptions;
import com.baidu.mapcom.map.MapView;
import com.baidu.mapcom.map.MapViewLayoutParams;
import com.baidu.mapcom.map.Marker;
import com.baidu.mapcom.map.MarkerOptions;
import com.baidu.mapcom.map.Overlay;
import com.baidu.mapcom.map.OverlayOptions;
import com.baidu.mapcom.map.PolygonOptions;
import com.baidu.mapcom.map.PolylineOptions;
import com.baidu.mapcom.map.Stroke;
import com.baidu.mapcom.model.LatLng;
import com.baidu.mapcom.model.LatLngBounds;
import com.baidu.mapcom.utils.CommonUtil;
import com.baidu.mapcom.utils.CoordinateConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.brivirel.common.utils.ColorParser;
import org.brivirel.webviewapp.R;
import org.brivirel.webviewapp.component.map.model.BubbleLabel;
import org.brivirel.webviewapp.component.map.model.LatLng2;
import org.brivirel.webviewapp.component.map.model.MarkerOptions2;
import org.brivirel.webviewapp.component.map.model.PlaceInfo;
import org.brivirel.webviewapp.component.map.model.PolygonOptions2;
import org.brivirel.webviewapp.component.map.model.PolylineOptions2;
import org.brivirel.webviewapp.component.map.model.RouteInfo;
import org.brivirel.webviewapp.component.map.model.TextLabel;
import org.brivirel.webviewapp.component.map.model.ViewConfig;
import org.brivirel.webviewapp.util.ColorUtil2;
import org.brivirel.webviewapp.util.ValueConverter;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapController {
    private static final String TAG = "BaiduMapController";

    private Context context;
    /**
     * Bound to the Looper of the constructing thread, so every show step that the background work
     * posts runs on that thread.
     */
    private Handler handler;
    /**
     * Target coordinate type, passed as toType to convertCoordinate whenever toMapPoint converts
     * an incoming point.
     */
    private String coordType;

    private MapView mapView;
    private BaiduMap baiduMap;

    // 地图组件回调
    private BaseMapComponent.ScaleListener markerClickListener;
    /**
     * Called with the marker id captured in showCallout when a callout bubble is tapped.
     */
    private BaseMapComponent.CodeCallback calloutClickListener;
    /**
     * Called with the tapped control's mode; only controls whose config is visible get a click
     * listener at all.
     */
    private BaseMapComponent.StatusListener controlClickListener;

    // 单位像素转换密度比
    protected float density = 3;

    // 地图自定义内容Map
    private List<View> controlViews = new ArrayList<>();
    /**
     * Weak cache keyed by image path and shared by markers, controls and ground overlays;
     * loadBitmap drops entries whose bitmap was collected or recycled and reloads them.
     */
    private final java.util.Map<String, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap<>();
    /**
     * Scaled control bitmaps keyed by their config, filled on the executor thread and read by
     * showControls. Because the values are weak, an entry can be empty by the time it is shown,
     * and showControls then skips it.
     */
    private java.util.Map<ViewConfig, WeakReference<Bitmap>> controlBitmaps = new ConcurrentHashMap<>();

    // 按markerId索引的Marker集合
    private SparseArray<Marker> markersById = new SparseArray<>();
    // Marker动画集合
    private SparseArray<ValueAnimator> moveAnimators = new SparseArray<>();
    // Bubble集合
    private java.util.Map<View, Marker> calloutMarkers = new HashMap<>();
    /**
     * Bubbles added by showCallout, whether ALWAYS, BYCLICK or fixed; calloutMarkers maps only the
     * BYCLICK ones back to their marker.
     */
    private List<View> calloutViews = new ArrayList<>();
    // 固定Bubble集合
    private List<View> fixedCalloutViews = new ArrayList<>();
    // Label集合
    private List<View> labelViews = new ArrayList<>();

    // 地图Option数据的集合
    private final List<OverlayOptions> polylineOptions = new CopyOnWriteArrayList<>();
    /**
     * These option lists, polylineOptions above included, are written on the executor thread and
     * iterated on the handler thread; copy-on-write lists give each show pass a stable snapshot to
     * iterate.
     */
    private final List<OverlayOptions> polygonOptions = new CopyOnWriteArrayList<>();
    private final List<OverlayOptions> circleOptions = new CopyOnWriteArrayList<>();
    private final List<OverlayOptions> groundOverlayOptions = new CopyOnWriteArrayList<>();
    private final List<MarkerOptions> markerOptions = new CopyOnWriteArrayList<>();

    // 地图Overlay对象集合
    private final List<Overlay> polylineOverlays = new CopyOnWriteArrayList<>();
    /**
     * Overlays currently drawn for each kind. The clear methods remove exactly these, and the show
     * methods refill them.
     */
    private final List<Overlay> polygonOverlays = new CopyOnWriteArrayList<>();
    private final List<Overlay> circleOverlays = new CopyOnWriteArrayList<>();
    private final List<Overlay> groundOverlays = new CopyOnWriteArrayList<>();
    /**
     * Every marker added by addMarker or addMarkers; removeAllMarkers and refreshFixedCallouts
     * walk this list.
     */
    private final List<Marker> markers = new CopyOnWriteArrayList<>();

    public BaiduMapController(Context context, MapView mapView, BaiduMap map, String coordType) {
        this.context = context;
        this.mapView = mapView;
        baiduMap = map;
        this.coordType = coordType;
        // A Handler built with no arguments uses the current thread's Looper, so the controller
        // must be created on a thread that has one; every posted show step then runs there.
        this.handler = new MessageHandler();
        // Without a context, density keeps its field default of 3, and that value feeds callout
        // font size, padding and label parsing.
        if (this.context != null) {
            this.density = this.context.getResources().getDisplayMetrics().density;
        }
    }

    /**
     * Stored as markerClickListener; handleMarkerClick passes it the clicked marker's id.
     */
    public void setScaleListener(BaseMapComponent.ScaleListener scaleListener) {
        this.markerClickListener = scaleListener;
    }

    public void setCalloutClickListener(BaseMapComponent.CodeCallback calloutShowListener) {
        this.calloutClickListener = calloutShowListener;
    }

    public void setControlClickListener(BaseMapComponent.StatusListener controlShowListener) {
        this.controlClickListener = controlShowListener;
    }

    public void handleMarkerClick(Marker marker) {
        if (marker == null) return;
        Bundle bundle = marker.getExtraInfo();
        // The Bundle comes from buildMarkerOptions; the id falls back to -1 when no markerId is
        // stored.
        int markerId = bundle.getInt("markerId", -1);
        // isShowCallout stays true once a bubble is shown, so repeated clicks do not stack
        // bubbles; hideCallouts resets it. showCallout draws here only when the callout's display
        // is BYCLICK.
        if (!bundle.getBoolean("isShowCallout")) {
            // 展示BYCLICK气泡
            showCallout(marker, "BYCLICK");
        }
        // The listener fires on every click, whether or not a bubble was shown.
        if (markerClickListener != null) {
            markerClickListener.onScaleChanged(markerId);
        }
    }

    public void clear() {
        // Drops pending show messages first, so option lists built before this call are not drawn
        // later. A task still running on the executor posts its message afterwards.
        handler.removeCallbacksAndMessages(null);
        // Animators are stripped of their listeners before they are cancelled, so no move callback
        // runs.
        cancelMoveAnimations();
        calloutViews.clear();
        calloutMarkers.clear();
        labelViews.clear();
        fixedCalloutViews.clear();
        // Only options, tracking lists, caches and the id index are emptied here; views already
        // attached to the MapView and the overlay and marker lists are left as they are.
        markerOptions.clear();
        polylineOptions.clear();
        polygonOptions.clear();
        circleOptions.clear();
        groundOverlayOptions.clear();
        controlViews.clear();
        controlBitmaps.clear();
        markersById.clear();
        bitmapCache.clear();
    }

    /**
     * Markers already on the map are not removed here; addMarkers adds every built option on top
     * of whatever is drawn.
     */
    public void setMarkers(List<MarkerOptions2> markers) {
        // A null list returns at once. An empty list also does nothing, because the task checks
        // size before clearing markerOptions, so the previous options stay and no message is
        // posted.
        if (markers == null) return;
        ExecutorHolder.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Inside this task, markers is the parameter, which shadows the field of
                        // added markers.
                        if (markers != null && markers.size() > 0) {
                            markerOptions.clear();
                            for (MarkerOptions2 markerOption2 : markers) {
                                if (markerOption2 == null) continue;
                                // Entries that report both a coordinate and a screen position are
                                // skipped.
                                if (markerOption2.hasLatLng() && markerOption2.hasScreenPosition()) {
                                    continue;
                                }
                                // With no image path, or with the geolocation_marker value,
                                // buildMarkerOptions picks a bundled resource icon instead of a
                                // loaded bitmap.
                                if (TextUtils.isEmpty(markerOption2.snippet)
                                        || "geolocation_marker".equals(markerOption2.snippet)) {
                                    MarkerOptions markerOption =
                                            buildMarkerOptions(markerOption2, null);
                                    if (markerOption != null) {
                                        markerOptions.add(markerOption);
                                    }
                                    continue;
                                }
                                // Images load on this worker thread through the weak path cache. A
                                // failed load skips the marker with a log line rather than falling
                                // back to a default icon.
                                Bitmap bitmapSource = loadBitmap(markerOption2.snippet);
                                if (bitmapSource == null || bitmapSource.isRecycled()) {
                                    Log.e(
                                            TAG,
                                            (bitmapSource == null)
                                                    ? "setMarkers: getBitmap is null"
                                                    : "setMarkers: getBitmap is Recycled");
                                    continue;
                                }
                                // Integer.MAX_VALUE means a free dimension for scaleBitmap; for
                                // example, a 200x100 image with width MAX_VALUE and height 50
                                // comes back 100x50.
                                Bitmap scaleBitmap =
                                        scaleBitmap(
                                                bitmapSource,
                                                markerOption2.width,
                                                markerOption2.height);
                                if (scaleBitmap == null || scaleBitmap.isRecycled()) {
                                    Log.e(
                                            TAG,
                                            (scaleBitmap == null)
                                                    ? "setMarkers: scaleBitmap is null"
                                                    : "setMarkers: scaleBitmap is Recycled");
                                    continue;
                                }
                                // 以缩放后图片的实际大小更新宽高
                                markerOption2.width = scaleBitmap.getWidth();
                                // The real scaled size is stored because buildMarkerOptions
                                // derives the callout offset from height times anchor y.
                                markerOption2.height = scaleBitmap.getHeight();
                                MarkerOptions markerOption =
                                        buildMarkerOptions(markerOption2, scaleBitmap);
                                if (markerOption != null) markerOptions.add(markerOption);
                            }
                            // This clears the caller's list (the parameter), not the field, so
                            // callers get their list back empty.
                            markers.clear();
                            // 通知 handler 把结果添加到地图
                            handler.obtainMessage(MessageHandler.MESSAGE_ADD_MARKER)
                                    .sendToTarget();
                        }
                    }
                });
    }

    public void addMarker(MarkerOptions2 markerOption2, Bitmap bitmap) {
        // Single-marker counterpart of setMarkers that runs synchronously; the bitmap is used as
        // given, with no scaling and no size update.
        MarkerOptions markerOption = buildMarkerOptions(markerOption2, bitmap);
        if (markerOption == null) return;
        Overlay overlay = this.baiduMap.addOverlay(markerOption);
        // If no overlay comes back, nothing is recorded.
        if (overlay == null) return;
        markers.add((Marker) overlay);
        // Only ALWAYS callouts are shown when a marker is added; BYCLICK ones wait for
        // handleMarkerClick.
        showCallout((Marker) overlay, "ALWAYS");
        showLabel((Marker) overlay);
        // 额外数据，存放 markerId
        Bundle extraInfo = overlay.getExtraInfo();
        // buildMarkerOptions always stores markerId, so this check only excludes markers whose id
        // was -1. A later marker with the same id replaces the earlier one in the index.
        if (extraInfo != null && extraInfo.getInt("markerId") != -1) {
            markersById.put(extraInfo.getInt("markerId"), (Marker) overlay);
        }
    }

    /**
     * Runs on the handler thread after setMarkers posts MESSAGE_ADD_MARKER. Nothing already drawn
     * is removed, so replacing the whole set needs removeAllMarkers first.
     */
    public void addMarkers() {
        // With no mapView, markerOptions stays pending and is drawn only if addMarkers runs again.
        if (mapView == null) return;
        for (MarkerOptions markerOption : markerOptions) {
            // 添加Marker并处理AlwaysCallout逻辑
            Overlay overlay = this.baiduMap.addOverlay(markerOption);
            if (overlay == null) continue;
            showCallout((Marker) overlay, "ALWAYS");
            showLabel((Marker) overlay);
            // 额外数据，存放 markerId
            Bundle extraInfo = overlay.getExtraInfo();
            if (extraInfo != null && extraInfo.getInt("markerId") != -1) {
                markersById.put(extraInfo.getInt("markerId"), (Marker) overlay);
            }
            markers.add((Marker) overlay);
        }
    }

    public void removeAllMarkers() {
        // Animations are cancelled first so no update listener moves a marker that is being
        // removed.
        cancelMoveAnimations();
        if (markers.size() > 0) {
            for (Marker marker : markers) {
                if (marker == null) continue;
                marker.remove();
            }
            markers.clear();
        }
        // Bubble and label views are separate MapView children, not part of the marker overlay, so
        // they are detached here explicitly.
        for (View calloutView : calloutViews) {
            mapView.removeView(calloutView);
        }
        for (View labelView : labelViews) {
            mapView.removeView(labelView);
        }
        calloutViews.clear();
        calloutMarkers.clear();
        labelViews.clear();
        // After this, moveMarker reports "marker is null" for every id until markers are added
        // again.
        markersById.clear();
    }

    public void setPolylines(List<PolylineOptions2> polylines) {
        // Current lines are removed at once on the calling thread, before the replacement is
        // built. With a null list the map is left without lines, but polylineOptions keeps its old
        // content.
        clearPolylines();
        if (polylines == null) return;
        ExecutorHolder.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // An empty list clears the options and still posts, so showPolylines
                        // simply draws nothing.
                        polylineOptions.clear();
                        if (polylines != null) {
                            for (PolylineOptions2 polylineOptions2 : polylines) {
                                if (polylineOptions2 == null) continue;
                                PolylineOptions polylineOption = buildPolyline(polylineOptions2);
                                if (polylineOption != null) {
                                    polylineOptions.add(polylineOption);
                                }
                            }
                            // Empties the caller's list once its items have been converted.
                            polylines.clear();
                            // 通知 handler 把结果添加到地图
                            handler.obtainMessage(MessageHandler.MESSAGE_ADD_POLYLINE).sendToTarget();
                        }
                    }
                });
    }

    public void showPolylines() {
        if (mapView == null) return;
        // Clearing first means each pass removes what the previous one drew, so a repeated message
        // does not duplicate lines.
        clearPolylines();
        for (OverlayOptions polylineOption : polylineOptions) {
            Overlay overlay = this.baiduMap.addOverlay(polylineOption);
            if (overlay != null) {
                polylineOverlays.add(overlay);
            }
        }
    }

    public void clearPolylines() {
        // Removes only the overlays drawn for lines; polylineOptions is kept, so showPolylines can
        // redraw the same set.
        if (polylineOverlays == null || polylineOverlays.size() <= 0) return;
        for (Overlay overlay : polylineOverlays) {
            if (overlay == null) continue;
            overlay.remove();
        }
        polylineOverlays.clear();
    }

    public void setPolygons(List<PolygonOptions2> polygons) {
        // Same flow as setPolylines: current polygons are removed immediately, and the new set is
        // built on the executor and drawn by showPolygons.
        clearPolygons();
        if (polygons == null) return;
        ExecutorHolder.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        polygonOptions.clear();
                        if (polygons != null) {
                            for (PolygonOptions2 polygonOptions2 : polygons) {
                                if (polygonOptions2 == null) continue;
                                // A polygon whose points list is null yields a null option and is
                                // left out.
                                PolygonOptions polygonOption = buildPolygon(polygonOptions2);
                                if (polygonOption != null) {
                                    polygonOptions.add(polygonOption);
                                }
                            }
                            polygons.clear();
                            // 通知 handler 把结果添加到地图
                            handler.obtainMessage(MessageHandler.MESSAGE_ADD_POLYGON).sendToTarget();
                        }
                    }
                });
    }

    public void showPolygons() {
        if (mapView == null) return;
        clearPolygons();
        for (OverlayOptions polygonOption : polygonOptions) {
            Overlay overlay = this.baiduMap.addOverlay(polygonOption);
            if (overlay != null) {
                polygonOverlays.add(overlay);
            }
        }
    }

    public void clearPolygons() {
        if (polygonOverlays == null || polygonOverlays.size() <= 0) return;
        for (Overlay overlay : polygonOverlays) {
            if (overlay == null) continue;
            overlay.remove();
        }
        polygonOverlays.clear();
    }

    public void setCircles(List<PlaceInfo> circles) {
        // Same flow as setPolylines; buildCircle never returns null, so every non-null entry
        // yields an option.
        clearCircles();
        if (circles == null) return;
        ExecutorHolder.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        circleOptions.clear();
                        if (circles != null) {
                            for (PlaceInfo placeInfo : circles) {
                                if (placeInfo == null) continue;
                                circleOptions.add(buildCircle(placeInfo));
                            }
                            circles.clear();
                            // 通知 handler 把结果添加到地图
                            handler.obtainMessage(MessageHandler.MESSAGE_ADD_CIRCLE).sendToTarget();
                        }
                    }
                });
    }

    public void showCircles() {
        if (mapView == null) return;
        clearCircles();
        for (OverlayOptions circleOption : circleOptions) {
            Overlay overlay = this.baiduMap.addOverlay(circleOption);
            if (overlay != null) {
                circleOverlays.add(overlay);
            }
        }
    }

    public void clearCircles() {
        if (circleOverlays == null || circleOverlays.size() <= 0) return;
        for (Overlay overlay : circleOverlays) {
            if (overlay == null) continue;
            overlay.remove();
        }
        circleOverlays.clear();
    }

    public void setGroundOverlays(List<RouteInfo> overlays) {
        // Same flow as setPolylines; an overlay whose image cannot be loaded is dropped, because
        // buildGroundOverlay then returns null.
        clearGroundOverlays();
        if (overlays == null) return;
        ExecutorHolder.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        groundOverlayOptions.clear();
                        if (overlays != null) {
                            for (RouteInfo routeInfo : overlays) {
                                if (routeInfo == null) continue;
                                GroundOverlayOptions groundOverlayOption =
                                        buildGroundOverlay(routeInfo);
                                if (groundOverlayOption != null) {
                                    groundOverlayOptions.add(groundOverlayOption);
                                }
                            }
                            overlays.clear();
                            // 通知 handler 把结果添加到地图
                            handler.obtainMessage(MessageHandler.MESSAGE_ADD_GROUND_OVERLAY)
                                    .sendToTarget();
                        }
                    }
                });
    }

    public void showGroundOverlays() {
        if (mapView == null) return;
        clearGroundOverlays();
        for (OverlayOptions groundOverlayOption : groundOverlayOptions) {
            Overlay overlay = this.baiduMap.addOverlay(groundOverlayOption);
            if (overlay != null) {
                groundOverlays.add(overlay);
            }
        }
    }

    public void clearGroundOverlays() {
        if (groundOverlays == null || groundOverlays.size() <= 0) return;
        for (Overlay overlay : groundOverlays) {
            if (overlay == null) continue;
            overlay.remove();
        }
        groundOverlays.clear();
    }

    public void setControls(List<ViewConfig> controls) {
        // Existing control views are detached at once. New bitmaps are loaded, scaled and
        // positioned on the executor before showControls adds the views.
        clearControls();
        if (controls == null) return;
        ExecutorHolder.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        controlBitmaps.clear();
                        for (ViewConfig viewConfig : controls) {
                            // The config's tag is used as the image path for the control.
                            Bitmap bitmapSource = loadBitmap(viewConfig.tag);
                            if (bitmapSource == null || bitmapSource.isRecycled()) {
                                Log.e(
                                        TAG,
                                        (bitmapSource == null)
                                                ? "setControls: getBitmap is null"
                                                : "setControls: getBitmap is Recycled");
                                continue;
                            }
                            // minWidth and minHeight act as the target size, with
                            // Integer.MAX_VALUE for a free dimension. After scaling they are
                            // overwritten with the real pixel size, which resolveControlPosition
                            // and addControl read.
                            Bitmap scaleBitmap =
                                    scaleBitmap(
                                            bitmapSource,
                                            viewConfig.limits.minWidth,
                                            viewConfig.limits.minHeight);
                            if (scaleBitmap == null || scaleBitmap.isRecycled()) {
                                Log.e(
                                        TAG,
                                        (scaleBitmap == null)
                                                ? "setControls: scaleBitmap is null"
                                                : "setControls: scaleBitmap is Recycled");
                                continue;
                            }
                            viewConfig.limits.minWidth = scaleBitmap.getWidth();
                            viewConfig.limits.minHeight = scaleBitmap.getHeight();
                            // Must come after the size update, since right or bottom anchoring
                            // subtracts the final width or height.
                            resolveControlPosition(viewConfig);
                            // 支持相同 baseImage 地址
                            controlBitmaps.put(viewConfig, new WeakReference<>(scaleBitmap));
                        }
                        // Unlike the other setters, this posts even for an empty list, so
                        // showControls runs and leaves the map without controls.
                        handler.obtainMessage(MessageHandler.MESSAGE_ADD_CONTROL).sendToTarget();
                    }
                });
    }

    public void showControls() {
        if (mapView == null) return;
        clearControls();
        if (controlBitmaps == null || controlBitmaps.size() <= 0) return;
        // Views are added in the map's iteration order, and a later view is drawn above an earlier
        // one where controls overlap.
        for (java.util.Map.Entry<ViewConfig, WeakReference<Bitmap>> entry :
                controlBitmaps.entrySet()) {
            // An entry whose weak bitmap was collected or recycled is skipped without a log line.
            if (entry.getValue().get() == null || entry.getValue().get().isRecycled()) continue;
            addControl(entry.getKey(), entry.getValue().get());
        }
    }

    public void clearControls() {
        // Detaches only control views; controlBitmaps is kept, so showControls can add them again.
        if (controlViews != null) {
            for (View controlView : controlViews) {
                mapView.removeView(controlView);
            }
            controlViews.clear();
        }
    }

    /**
     * Draws a bubble only when the callout's display value equals the requested mode (ALWAYS or
     * BYCLICK, defaulting to BYCLICK) and its content is non-empty.
     */
    public void showCallout(Marker marker, String always) {
        Bundle bundle = marker.getExtraInfo();
        // The callout JSON and the offset both come from the extras written in buildMarkerOptions.
        String callout = bundle.getString("callout", null);
        int offset = bundle.getInt("offset", 0);
        if (TextUtils.isEmpty(callout)) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(callout);
        } catch (JSONException e) {
            // Malformed callout JSON is rethrown unchecked, so the exception reaches the click
            // handler or the show pass that called this.
            throw new RuntimeException(e);
        }
        BubbleLabel bubbleLabel = new BubbleLabel();
        bubbleLabel.hint = jsonObject.optString("display", "BYCLICK");
        if (!bubbleLabel.hint.equals(always)) return;
        bubbleLabel.text = jsonObject.optString("content", null);
        if (TextUtils.isEmpty(bubbleLabel.text)) return;
        bubbleLabel.textColor = jsonObject.optString("color", "#000000");
        // The (int) cast truncates the converted font size.
        bubbleLabel.textSize =
                (int)
                        ValueConverter.toScaledFloat(
                                jsonObject.optString("fontSize", "30px"), 37.5f, density);
        bubbleLabel.cornerRadius = jsonObject.optInt("borderRadius");
        bubbleLabel.padding =
                Map.parsePaddingString(jsonObject.optString("padding", "0px"), density);
        bubbleLabel.backgroundColor = jsonObject.optString("bgColor", "#ffffff");
        bubbleLabel.gravity = jsonObject.optString("textAlign", "center");
        bubbleLabel.html = jsonObject.optBoolean("convertHtml");

        View bubble = bubbleLabel.createView(context);
        if (bubble == null) return;
        LatLng position = null;
        // 固定Bubble解析
        if (marker.getFixedPosition() != null) {
            // A fixed marker has a screen point, not a map point, so that point is projected to a
            // LatLng to place the bubble in mapMode. With no projection yet, no bubble is shown.
            if (baiduMap.getProjection() == null) return;
            Point screenPoint = marker.getFixedPosition();
            position = baiduMap.getProjection().fromScreenLocation(screenPoint);
            // 添加进固定气泡集合
            fixedCalloutViews.add(bubble);
        } else {
            position = marker.getPosition();
        }
        MapViewLayoutParams.Builder bubbleBuilder = new MapViewLayoutParams.Builder();
        // yOffset is the negated offset from the extras; for example, a 60-pixel-high icon with
        // anchor y 1.0 stores offset 62, giving yOffset -62.
        MapViewLayoutParams bubbleParams =
                bubbleBuilder
                        .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                        .position(position)
                        .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .yOffset(-offset)
                        .build();
        mapView.addView(bubble, bubbleParams);
        // Every bubble goes into calloutViews for removeAllMarkers; only BYCLICK ones are mapped
        // to their marker, so hideCallouts can remove them and reset the flag.
        calloutViews.add(bubble);
        if ("BYCLICK".equals(bubbleLabel.hint)) calloutMarkers.put(bubble, marker);
        // The flag is also set for ALWAYS bubbles, which makes handleMarkerClick skip its BYCLICK
        // attempt for those markers.
        bundle.putBoolean("isShowCallout", true);

        // The id is captured now, and the click listener reports this value.
        int markerId = bundle.getInt("markerId", -1);
        bubble.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (calloutClickListener != null) {
                            calloutClickListener.onCode(markerId);
                        }
                    }
                });
    }

    /**
     * Adds a text label view placed at marker.getPosition(), including for markers fixed to a
     * screen point.
     */
    private void showLabel(Marker marker) {
        String labelStr = marker.getExtraInfo().getString("label", null);
        if (TextUtils.isEmpty(labelStr)) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(labelStr);
        } catch (JSONException e) {
            // Malformed label JSON is rethrown unchecked, the same as callout JSON.
            throw new RuntimeException(e);
        }
        // A null result from TextLabel.parse means there is no label to draw.
        TextLabel label = TextLabel.parse(jsonObject, density);
        if (label == null) return;
        LatLng position = marker.getPosition();
        // 添加Label View

        View labelView = label.createView(context);
        if (labelView == null) return;
        // The view is not attached yet, so it is measured with UNSPECIFIED specs to get its
        // natural size for the offsets.
        labelView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // x偏移 = 标签宽度的一半 + anchorX
        // y偏移 = 标签高度 + anchorY
        int xOffet = labelView.getMeasuredWidth() / 2 + label.anchorX;
        // For example, a 120x40 label with anchorX 10 and anchorY 5 gets xOffset 70 and yOffset
        // 45.
        int yOffet = labelView.getMeasuredHeight() + label.anchorY;

        MapViewLayoutParams.Builder labelBuilder = new MapViewLayoutParams.Builder();
        MapViewLayoutParams labelParams =
                labelBuilder
                        .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                        .position(position)
                        .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .yOffset(yOffet)
                        .xOffset(xOffet)
                        .build();
        mapView.addView(labelView, labelParams);
        // Tracked so removeAllMarkers can detach it.
        labelViews.add(labelView);
    }

    private void addControl(ViewConfig viewConfig, Bitmap bitmap) {
        // Builds a plain View with the bitmap as its background and places it in absoluteMode
        // around the control's centre point.
        if (bitmap == null || bitmap.isRecycled()) return;
        // The size is re-read from the bitmap so the view matches the image exactly.
        viewConfig.limits.minWidth = bitmap.getWidth();
        viewConfig.limits.minHeight = bitmap.getHeight();
        View controlView = new View(context);
        controlView.setBackground(new BitmapDrawable(null, bitmap));
        MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
        // point is the centre; for example, left 20 with width 80 gives x 60, and top 30 with
        // height 40 gives y 50.
        MapViewLayoutParams layoutParams =
                builder.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                        .align(4, 32)
                        .width(viewConfig.limits.minWidth)
                        .height(viewConfig.limits.minHeight)
                        .point(
                                new Point(
                                        viewConfig.limits.left + viewConfig.limits.minWidth / 2,
                                        viewConfig.limits.top + viewConfig.limits.minHeight / 2))
                        .build();
        // visible only decides whether taps are reported; the view is added either way.
        if (viewConfig.visible) {
            controlView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (controlClickListener != null) {
                                controlClickListener.onStatus(viewConfig.mode);
                            }
                        }
                    });
        } else {
            controlView.setOnClickListener(null);
        }
        mapView.addView(controlView, layoutParams);
        controlViews.add(controlView);
    }

    /**
     * 隐藏所有BYCLICK气泡，可以隐藏除ALWAYS外的气泡
     */
    public void hideCallouts() {
        // Each removed bubble is also taken out of calloutViews, and resetting the marker's flag
        // lets its next click show the bubble again.
        for (java.util.Map.Entry<View, Marker> entry : calloutMarkers.entrySet()) {
            mapView.removeView(entry.getKey());
            calloutViews.remove(entry.getKey());
            // 切换ShowCallout的存储 值为false
            Marker marker = entry.getValue();
            marker.getExtraInfo().putBoolean("isShowCallout", false);
        }
        calloutMarkers.clear();
    }

    /**
     * 清除所有固定位置气泡
     */
    public void clearFixedCallouts() {
        // Detaches fixed bubbles from the MapView; they also remain listed in calloutViews.
        if (fixedCalloutViews == null || fixedCalloutViews.size() <= 0) return;
        for (View fixedCalloutView : fixedCalloutViews) {
            mapView.removeView(fixedCalloutView);
        }
        fixedCalloutViews.clear();
    }

    /**
     * Forgets the tracked fixed bubbles without detaching them, then re-creates bubbles for
     * fixed-screen markers at a freshly projected map position. Calling clearFixedCallouts first
     * is what takes the old bubbles off the map.
     */
    public void refreshFixedCallouts() {
        fixedCalloutViews.clear();
        if (markers != null && markers.size() > 0) {
            for (Marker marker : markers) {
                // 更新固定气泡
                if (marker == null || marker.getFixedPosition() == null) continue;
                // Only ALWAYS callouts are recreated here; a BYCLICK bubble on a fixed marker is
                // not.
                showCallout(marker, "ALWAYS");
            }
        }
    }

    /**
     * Animates a marker in a straight line from its present position to the target over duration
     * milliseconds, after setting its rotation once. jsCallback reports that the move started;
     * actionCallback reports that it finished.
     */
    public void moveMarker(
            int markerId,
            LatLng2 targetLatLng,
            boolean moveWithRotate,
            int targetRotate,
            int duration,
            BaseMapComponent.ActionCallback actionCallback,
            BaseMapComponent.JsCallback jsCallback) {
        // Ids are looked up in markersById, which is filled as markers are added. An unknown id
        // gets both onFail and onComplete.
        Marker marker = markersById.get(markerId);
        if (marker == null) {
            if (jsCallback != null) {
                jsCallback.onFail("marker is null");
                jsCallback.onComplete();
            }
            return;
        }
        // Read before any running animation is cancelled, so an interrupted move restarts from the
        // point already reached.
        LatLng currentPosition = marker.getPosition();
        // With moveWithRotate, the heading from calcAngle is used and targetRotate is ignored. The
        // target coordinates are used as given, without toMapPoint conversion.
        if (moveWithRotate) {
            float rotateAngle = calcAngle(currentPosition, new LatLng(targetLatLng.latitude, targetLatLng.longitude));
            marker.setRotate(rotateAngle);
        } else {
            marker.setRotate(targetRotate);
        }
        ValueAnimator animator;
        // One animator per marker id is reused, so a new move replaces an unfinished one.
        if (moveAnimators.get(markerId) == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setInterpolator(new LinearInterpolator());
            moveAnimators.put(markerId, animator);
        } else {
            animator = moveAnimators.get(markerId);
            // The earlier move is cancelled and its listeners stripped before this animator is
            // configured for the new target.
            animator.cancel();
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
        }
        ValueAnimator moveAnimator = animator;
        // ValueAnimator.setDuration rejects a negative duration with IllegalArgumentException.
        moveAnimator.setDuration(duration);
        // Deltas are in millionths of a degree, matching the division by 1e6 in the update
        // listener. For example, moving from latitude 39.900000 to 39.900500 gives deltaLatE6 500,
        // so at ratio 0.5 the marker is at 39.900250.
        double deltaLatE6 = targetLatLng.latitudeE6 - currentPosition.latitudeE6;
        double deltaLngE6 = targetLatLng.longitudeE6 - currentPosition.longitudeE6;
        moveAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // With the linear interpolator, the ratio rises evenly with time from 0 to
                        // 1.
                        float ratio = (Float) animation.getAnimatedValue();
                        double latitudeE6 = currentPosition.latitudeE6 + ratio * deltaLatE6;
                        double longitudeE6 = currentPosition.longitudeE6 + ratio * deltaLngE6;
                        // 移动到动画位置
                        marker.setPosition(new LatLng(latitudeE6 / 1e6, longitudeE6 / 1e6));
                    }
                });
        moveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // actionCallback is reached only through onAnimationEnd; onAnimationCancel just
                // detaches.
                if (actionCallback != null) {
                    actionCallback.onAction();
                }
                // The listener removes itself so the reused animator carries no stale callbacks
                // into the next move.
                moveAnimator.removeListener(this);
                moveAnimator.removeAllUpdateListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                moveAnimator.removeListener(this);
                moveAnimator.removeAllUpdateListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveAnimator.start();
        // Success is reported as soon as the animation starts, not when it ends.
        if (jsCallback != null) {
            jsCallback.onSuccess();
            jsCallback.onComplete();
        }
    }

    private void cancelMoveAnimations() {
        // Listeners are removed before cancel(), so cancelling here triggers no move callbacks;
        // the cleared map makes moveMarker create fresh animators afterwards.
        for (int i = 0; i < moveAnimators.size(); i++) {
            ValueAnimator valueAnimator = moveAnimators.valueAt(i);
            valueAnimator.removeAllListeners();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
        }
        moveAnimators.clear();
    }

    // 根据地址刷新缓存中的Bitmap
    private Bitmap loadBitmap(String url) {
        // Returns the cached bitmap while its weak reference still holds a live one, and otherwise
        // reloads it with BitmapDescriptorFactory.fromPath. An empty path yields null.
        if (TextUtils.isEmpty(url)) return null;
        Bitmap bitmap = null;
        WeakReference<Bitmap> reference = bitmapCache.get(url);
        if (reference != null) {
            bitmap = reference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            } else {
                // A collected or recycled entry is dropped so the load below replaces it.
                bitmapCache.remove(url);
            }
        }
        // loading bitmap to cache
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromPath(url);
        if (descriptor != null) {
            bitmap = descriptor.getBitmap();
            // Because the references are weak, the cache saves work only while something else
            // keeps the bitmap alive.
            bitmapCache.put(url, new WeakReference<>(bitmap));
        }
        // Null when no descriptor or bitmap is obtained; callers log and skip the item.
        return bitmap;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Integer.MAX_VALUE marks a dimension as free. With both free the input is returned, with
        // one free the other's ratio keeps the aspect, and with both given each axis is stretched
        // separately.
        if (bitmap == null || bitmap.isRecycled()) return null;
        if (width == Integer.MAX_VALUE && height == Integer.MAX_VALUE) return bitmap;
        int actualWidth = bitmap.getWidth();
        int actualHeight = bitmap.getHeight();
        float widthRatio;
        float heightRatio;

        // For example, a 200x100 bitmap with a free width and height 50 uses heightRatio 0.5 on
        // both axes, giving 100x50.
        if (width == Integer.MAX_VALUE) {
            heightRatio = height;
            heightRatio /= actualHeight;
            widthRatio = heightRatio;
        } else if (height == Integer.MAX_VALUE) {
            widthRatio = width;
            widthRatio /= actualWidth;
            heightRatio = widthRatio;
        } else {
            // For example, 200x100 scaled to 50x50 gives ratios 0.25 and 0.5, which changes the
            // aspect.
            widthRatio = width;
            widthRatio /= actualWidth;
            heightRatio = height;
            heightRatio /= actualHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(widthRatio, heightRatio);
        if (bitmap.isRecycled()) return null;
        try {
            // Passing false for filter means no bilinear smoothing when scaling.
            return Bitmap.createBitmap(
                    bitmap, 0, 0, actualWidth, actualHeight, matrix, false);
        } catch (Exception e) {
            // On failure, for instance when a ratio would shrink an axis to zero pixels, the
            // unscaled input is returned, and callers then record its original size.
            Log.e(TAG, "Error:" + e);
        }
        return bitmap;
    }

    /**
     * Marker转换
     */
    private MarkerOptions buildMarkerOptions(MarkerOptions2 markerOption2, Bitmap bitmap) {
        // Coordinates are converted with the marker's own coordType through toMapPoint. The extras
        // built below are what showCallout, showLabel, handleMarkerClick and the id index read.
        MarkerOptions markerOption = new MarkerOptions();
        // 将原地图坐标类型的坐标转为百度地图可接受的坐标类型的坐标
        LatLng2 latLng2 =
                toMapPoint(
                        markerOption2.latitude, markerOption2.longitude, markerOption2.coordType);
        // 设置 Marker 的旋转角度，取反
        float rotateAngle = -markerOption2.rotation;
        // The rotation sign is flipped, so 30 becomes -30 on the map marker; alpha comes from the
        // scale field and zIndex from priority.
        markerOption
                .position(new LatLng(latLng2.latitude, latLng2.longitude))
                .title(markerOption2.title)
                .alpha(markerOption2.scale)
                .rotate(rotateAngle)
                .anchor(markerOption2.anchor.x, markerOption2.anchor.y)
                .zIndex(markerOption2.priority);
        // A usable bitmap wins. Otherwise geolocation_marker gets the bundled location icon, and
        // anything else gets the default marker icon.
        if (bitmap != null && !bitmap.isRecycled()) {
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else {
            if ("geolocation_marker".equals(markerOption2.snippet)) {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.webapp_geolocation));
            } else {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.webapp_default_marker));
            }
        }
        // 固定在屏幕坐标上的Marker，坐标为0时使用1
        if (!markerOption2.hasScreenPosition()) {
            // A screen coordinate of 0 becomes 1, so (0, 40) is passed as (1, 40).
            int x = markerOption2.screenX == 0 ? 1 : markerOption2.screenX;
            int y = markerOption2.screenY == 0 ? 1 : markerOption2.screenY;
            Point point = new Point(x, y);
            markerOption.fixedScreenPosition(point);
        }
        // 额外数据，存放Marker点击时使用到id
        Bundle bundle = new Bundle();
        // The id is read from the color field. The stored offset is icon height times anchor y
        // plus 2 pixels, truncated: height 50 with anchor y 0.5 gives 27.
        bundle.putInt("markerId", markerOption2.color);
        // 额外数据，用于解析 callout 时使用到 offset 属性
        bundle.putInt("offset", (int) (markerOption2.height * markerOption2.anchor.y + 2));
        // 额外数据，用于展示Marker时使用气泡展示
        if (!TextUtils.isEmpty(markerOption2.infoWindowTitle))
            bundle.putString("callout", markerOption2.infoWindowTitle);
        // 额外数据，用于展示Marker时使用标签展示
        if (!TextUtils.isEmpty(markerOption2.infoWindowSnippet))
            bundle.putString("label", markerOption2.infoWindowSnippet);
        markerOption.extraInfo(bundle);
        return markerOption;
    }

    public LatLng2 toMapPoint(double latitude, double longitude, String coordType) {
        // Returns the input unchanged when no source type is given or the point fails the region
        // test. Otherwise it converts toward this controller's coordType and falls back to the
        // input when the conversion is refused.
        if (TextUtils.isEmpty(coordType) || !isInChinaRegion(latitude, longitude, coordType)) {
            return new LatLng2(latitude, longitude);
        }
        LatLng2 latLng2 = convertCoordinate(coordType, this.coordType, latitude, longitude);
        // 转换失败时返回原坐标
        if (latLng2 == null) {
            return new LatLng2(latitude, longitude);
        } else {
            return latLng2;
        }
    }

    public LatLng2 convertCoordinate(
            String fromType, String toType, double latitude, double longitude) {
        // Proceeds only when DefaultCoordinateType accepts fromType with isWgs84 and toType with
        // isGcj02. Any other pair is logged and gives null, which toMapPoint turns into the
        // unconverted point.
        if (!(DefaultCoordinateType.isWgs84(fromType) && DefaultCoordinateType.isGcj02(toType))) {
            Log.w(TAG, "nonsupport convert " + fromType + " to " + toType);
            return null;
        }
        // Equal type strings need no conversion.
        if (fromType.equals(toType)) {
            return new LatLng2(latitude, longitude);
        }

        LatLng latLng = new LatLng(latitude, longitude);
        // For wgs84 the point goes through two converter passes, first with source GPS and then
        // with source BD09LL.
        if ("wgs84".equals(fromType)) {
            LatLng convertedLatLng =
                    new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(latLng).convert();
            LatLng bdLatLng =
                    new CoordinateConverter().from(CoordinateConverter.CoordType.BD09LL).coord(convertedLatLng).convert();
            return new LatLng2(bdLatLng.latitude, bdLatLng.longitude);
        } else if ("bd09ll".equals(fromType)) {
            LatLng convertedLatLng =
                    new CoordinateConverter().from(CoordinateConverter.CoordType.BD09LL).coord(latLng).convert();
            return new LatLng2(convertedLatLng.latitude, convertedLatLng.longitude);
        }
        return null;
    }

    public boolean isInChinaRegion(double latitude, double longitude, String coordType) {
        // Maps the type string to the SDK's CType; gcj02 and bd09ll have their own values, and
        // anything else, wgs84 or null included, counts as WGS. isInChina takes longitude before
        // latitude.
        CommonUtil.CType cType = CommonUtil.CType.WGS;
        if ("gcj02".equals(coordType)) {
            cType = CommonUtil.CType.GCJ;
        } else if ("bd09ll".equals(coordType)) {
            cType = CommonUtil.CType.BD09LL;
        }
        // 大陆区域根据经纬度判断逻辑
        return CommonUtil.getInstance().isInChina(longitude, latitude, cType);
    }

    /**
     * 绘制路线
     */
    private PolylineOptions buildPolyline(PolylineOptions2 polylineOption2) {
        // A null option or a null points list gives null; null points inside the list are skipped.
        // Each point's title string is passed as its coordinate type.
        if (polylineOption2 == null || polylineOption2.points == null) return null;
        PolylineOptions polylineOption = new PolylineOptions();
        List<LatLng> pointList = new ArrayList<>();
        // 将原point地图坐标类型的坐标转为百度地图可接受的坐标类型的坐标
        for (LatLng2 latLng2 : polylineOption2.points) {
            if (latLng2 == null) continue;
            LatLng2 latLng2_2 =
                    toMapPoint(latLng2.latitude, latLng2.longitude, latLng2.title);
            pointList.add(new LatLng(latLng2_2.latitude, latLng2_2.longitude));
        }
        // Unparseable colours fall back to #666666. A geodesic line is also marked dotted, and
        // then gets a texture.
        polylineOption
                .points(pointList)
                .color(
                        ColorUtil2.parseColor(
                                polylineOption2.color, ColorParser.parse("#666666")))
                .width(polylineOption2.width)
                .dottedLine(polylineOption2.dottedLine || polylineOption2.geodesic)
                .zIndex(polylineOption2.zIndex);
        if (polylineOption2.geodesic) {
            BitmapDescriptor textureIconDescriptor;
            // An empty texture uses the bundled default_arrow_icon.png asset; otherwise the
            // texture is read from a file path.
            if (TextUtils.isEmpty(polylineOption2.texture)) {
                textureIconDescriptor =
                        BitmapDescriptorFactory.fromAsset("default_arrow_icon.png");
            } else {
                textureIconDescriptor = BitmapDescriptorFactory.fromPath(polylineOption2.texture);
            }
            // Without a texture, the dotted flag reverts to dottedLine alone and the line is
            // returned untextured.
            if (textureIconDescriptor == null) {
                Log.w(TAG, "convertPolyline: textureIconDescriptor is null");
                polylineOption.dottedLine(polylineOption2.dottedLine);
                return polylineOption;
            }
            polylineOption.customTexture(textureIconDescriptor);
        }
        return polylineOption;
    }

    /**
     * 绘制多边形
     */
    private PolygonOptions buildPolygon(PolygonOptions2 polygonOptions2) {
        // Points are converted as for polylines, with each point's title as its coordinate type.
        // Stroke and fill colours fall back to #666666 when unparseable.
        if (polygonOptions2 == null || polygonOptions2.points == null) return null;
        PolygonOptions polygonOptions = new PolygonOptions();
        List<LatLng> pointList = new ArrayList<>();
        // 将原point地图坐标类型的坐标转为百度地图可接受的坐标类型的坐标
        for (LatLng2 pointLatLng : polygonOptions2.points) {
            if (pointLatLng == null) continue;
            LatLng2 latLng = toMapPoint(pointLatLng.latitude, pointLatLng.longitude, pointLatLng.title);
            pointList.add(new LatLng(latLng.latitude, latLng.longitude));
        }
        polygonOptions
                .points(pointList)
                .stroke(
                        new Stroke(
                                polygonOptions2.strokeWidth, ColorUtil2.parseColor(polygonOptions2.strokeColor,
                                ColorParser.parse("#666666"))))
                .fillColor(ColorUtil2.parseColor(polygonOptions2.fillColor, ColorParser.parse("#666666")))
                .zIndex(polygonOptions2.zIndex);
        return polygonOptions;
    }

    /**
     * 绘制圆
     */
    private CircleOptions buildCircle(PlaceInfo placeInfo) {
        // PlaceInfo fields are used as they stand: name as coordinate type, type as radius,
        // snippet as fill colour, count as zIndex, level as stroke width and label as stroke
        // colour.
        CircleOptions circleOptions = new CircleOptions();
        LatLng2 latLng2 = toMapPoint(placeInfo.latitude, placeInfo.longitude, placeInfo.name);
        circleOptions
                .center(new LatLng(latLng2.latitude, latLng2.longitude))
                .radius(placeInfo.type)
                .fillColor(
                        ColorUtil2.parseColor(placeInfo.snippet, ColorParser.parse("#666666")))
                .zIndex(placeInfo.count);
        // A stroke width of 0 means no stroke at all rather than a zero-width stroke.
        if (placeInfo.level == 0) {
            circleOptions.stroke(null);
        } else {
            circleOptions.stroke(
                    new Stroke(
                            placeInfo.level, ColorUtil2.parseColor(placeInfo.label, ColorParser.parse("#666666"))));
        }
        return circleOptions;
    }

    /**
     * 绘制地面叠加图层
     */
    private GroundOverlayOptions buildGroundOverlay(RouteInfo route) {
        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
        // Origin and destination are converted and used as two corners of the bounds, and the
        // builder accepts them in either order.
        LatLng2 oLatLng2 = toMapPoint(route.origin.latitude, route.origin.longitude, route.origin.title);
        LatLng2 dLatLng2 = toMapPoint(route.destination.latitude, route.destination.longitude, route.destination.title);
        // visible comes from dashed, transparency from width and zIndex from color.
        LatLngBounds bounds =
                new LatLngBounds.Builder()
                        .include(new LatLng(oLatLng2.latitude, oLatLng2.longitude))
                        .include(new LatLng(dLatLng2.latitude, dLatLng2.longitude))
                        .build();

        // 设置显示区域、可见性、透明度和层级
        groundOverlayOptions
                .positionFromBounds(bounds)
                .visible(route.dashed)
                .transparency(route.width)
                .zIndex(route.color);

        // The image path is in route.name; an image that cannot be loaded drops the whole overlay,
        // because this then returns null.
        Bitmap bitmap = loadBitmap(route.name);
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(TAG, (bitmap == null) ? "convertGroundoverlay: getBitmap is null"
                    : "convertGroundoverlay: getBitmap is Recycled");
            return null;
        } else {
            groundOverlayOptions.image(BitmapDescriptorFactory.fromBitmap(bitmap));
            return groundOverlayOptions;
        }
    }

    private void resolveControlPosition(ViewConfig viewConfig) {
        // -1 marks an unset edge. With left unset, right anchoring gives left = map width -
        // control width - right, for example 1080 - 100 - 20 = 960; with neither edge set the
        // control sits at 0. top and bottom work the same way with the height.
        if (viewConfig.limits.left == -1) {
            if (viewConfig.limits.right == -1) {
                viewConfig.limits.left = 0;
            } else {
                // MapView.getWidth() is 0 before layout, and the computed left is then negative.
                viewConfig.limits.left =
                        mapView.getWidth() - viewConfig.limits.minWidth - viewConfig.limits.right;
            }
        }
        if (viewConfig.limits.top == -1) {
            if (viewConfig.limits.bottom == -1) {
                viewConfig.limits.top = 0;
            } else {
                viewConfig.limits.top =
                        mapView.getHeight() - viewConfig.limits.minHeight - viewConfig.limits.bottom;
            }
        }
    }

    // 计算从起点指向终点的旋转角度
    private float calcAngle(LatLng sPoint, LatLng ePoint) {
        double slope;
        // Measures the angle between the direction of increasing latitude and the start-to-end
        // vector in E6 units, using acos of the latitude delta over the vector length, which gives
        // 0 to 180 degrees.
        double X = ePoint.longitudeE6 - sPoint.longitudeE6;
        double Y = ePoint.latitudeE6 - sPoint.latitudeE6;
        slope = Math.acos(Y / Math.sqrt(X * X + Y * Y));
        // Cos角度 * 180 / π -》角度
        float angle = (float) (slope * 180 / Math.PI);
        // Eastward moves (X > 0) are made negative: due north gives 0, due east -90, due west 90
        // and due south 180. Identical points give 0/0 inside acos and therefore NaN.
        return X > 0 ? -angle : angle;
    }

    /**
     * A non-static inner Handler on the constructing thread's Looper; it turns each code posted by
     * the background setters into the matching draw step.
     */
    private class MessageHandler extends Handler {
        static final int MESSAGE_ADD_MARKER = 1;
        static final int MESSAGE_ADD_POLYLINE = 2;
        static final int MESSAGE_ADD_CIRCLE = 3;
        static final int MESSAGE_ADD_GROUND_OVERLAY = 4;
        static final int MESSAGE_ADD_CONTROL = 5;
        static final int MESSAGE_ADD_POLYGON = 6;

        @Override
        public void handleMessage(Message message) {
            // Unknown codes are ignored.
            switch (message.what) {
                case MESSAGE_ADD_MARKER:
                    addMarkers();
                    break;
                case MESSAGE_ADD_POLYLINE:
                    showPolylines();
                    break;
                case MESSAGE_ADD_CIRCLE:
                    showCircles();
                    break;
                case MESSAGE_ADD_GROUND_OVERLAY:
                    showGroundOverlays();
                    break;
                case MESSAGE_ADD_CONTROL:
                    showControls();
                    break;
                case MESSAGE_ADD_POLYGON:
                    showPolygons();
                    break;
            }
        }
    }

    /**
     * Static, so one executor serves every controller instance.
     */
    protected static class ExecutorHolder {
        /**
         * Core size 0, maximum 1 and an unbounded queue mean tasks run one at a time, in
         * submission order, on a single worker that exits after 60 idle seconds. With the
         * unbounded queue, tasks are queued rather than rejected while the executor is running.
         */
        public static final ThreadPoolExecutor executor =
                new ThreadPoolExecutor(
                        0, 1, 60L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new ThreadPoolExecutor.DiscardOldestPolicy());
    }
}
