/*
 * Hosts a native map inside a web view page and turns string-keyed JSON props and bridge method
 * calls into calls on a BaseMapComponent obtained from the "webmap" provider. createMapLayout
 * builds the view and sets mapProxy, and destroy clears it again; while it is null, applyProp
 * ignores every key and invokeMethod replies with an error. applyProps and applyStyles both feed
 * applyProp: overlay props carry JSON array strings that are parsed into model objects and handed
 * to the proxy as one list, while bind* props set a flag and install a proxy listener whose
 * callbacks send an event only while that flag is set. invokeMethod dispatches named actions, and
 * the request-based ones reply through the request's callback. Marker icons given as URLs are
 * fetched with Fresco, and their data sources are kept so they can be closed when the markers are
 * replaced or the component is destroyed.
 */
package org.brivirel.webviewapp.component.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.utils.ColorParser;
import org.brivirel.common.utils.UrlUtils;
import org.brivirel.component.callback.ComponentHostCallbacks;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.bridge.WebBridgeListener;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.component.map.model.LatLng2;
import org.brivirel.webviewapp.component.map.model.LatLngBounds2;
import org.brivirel.webviewapp.component.map.model.MapFrameLayout;
import org.brivirel.webviewapp.component.map.model.MarkerOptions2;
import org.brivirel.webviewapp.component.map.model.OverlayStyle;
import org.brivirel.webviewapp.component.map.model.PanelState;
import org.brivirel.webviewapp.component.map.model.PlaceInfo;
import org.brivirel.webviewapp.component.map.model.PolygonOptions2;
import org.brivirel.webviewapp.component.map.model.PolylineOptions2;
import org.brivirel.webviewapp.component.map.model.RouteInfo;
import org.brivirel.webviewapp.component.map.model.ViewConfig;
import org.brivirel.webviewapp.extentions.Action;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.util.ValueConverter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares the "n-map" action and the parameter names it accepts. applyProp also handles keys not
 * listed here, such as coordtype, groundoverlays and the mylocation* keys, and it ignores case
 * differences nowhere: keys must match exactly.
 */
@Action(
        name = "n-map",
        parameters = {
                @Parameter(name = "longitude"),
                @Parameter(name = "latitude"),
                @Parameter(name = "scale"),
                @Parameter(name = "markers", values = {"id", "title", "latitude", "longitude", "zIndex", "iconPath", "rotate", "alpha", "width", "height", "callout", "label", "anchor"}),
                @Parameter(name = "polyline", values = {"points", "color", "width", "dottedLine", "arrowLine", "arrowIconPath", "color", "strokeWidth"}),
                @Parameter(name = "circles", values = {"latitude", "longitude", "color", "fillColor", "radius", "strokeWidth"}),
                @Parameter(name = "controls", values = {"id", "position", "iconPath", "clickable"}),
                @Parameter(name = "includePoints"),
                @Parameter(name = "showLocation"),
                @Parameter(name = "polygons", values = {"points", "strokeWidth", "strokeColor", "fillColor", "zIndex"}),
                @Parameter(name = "rotate"),
                @Parameter(name = "showCompass"),
                @Parameter(name = "enableOverlooking"),
                @Parameter(name = "enableZoom"),
                @Parameter(name = "enableScroll"),
                @Parameter(name = "enableRotate"),
                @Parameter(name = "bindtap"),
                @Parameter(name = "bindmarkertap"),
                @Parameter(name = "bindcontroltap"),
                @Parameter(name = "bindcallouttap"),
                @Parameter(name = "bindupdated"),
                @Parameter(name = "bindregionchange"),
                @Parameter(name = "bindpoitap")
        })
public class Map extends NativeComponent implements ComponentHostCallbacks {
    private static final String TAG = "MapComponent";

    // Double.MAX_VALUE is a sentinel for "not yet set". updateCenter moves the map only after both
    // longitude and latitude have left it.
    private double longitude = Double.MAX_VALUE;
    private double latitude = Double.MAX_VALUE;
    // Coordinate type passed with the center to moveToLocation. It stays null until a coordtype
    // prop arrives.
    private String coordType;
    // Tri-state: null means no showLocation value has been applied yet, so the first value is
    // always pushed to the proxy, and later values only when they change.
    private Boolean showLocation = null;
    // Event gates read inside the listeners installed by registerEvent. Clearing a flag silences
    // its event even if a listener is still attached.
    private boolean tapEventEnabled;
    private boolean markerTapEnabled;
    private boolean controlTapEnabled;
    private boolean calloutTapEnabled;
    private boolean updatedEventEnabled;
    private boolean regionChangeEnabled;
    private boolean poiTapEnabled;

    // Pending and finished Fresco fetches for network marker icons. clearMarkerIcons closes and
    // empties this list before markers are rebuilt and on destroy.
    private List<DataSource<CloseableReference<CloseableImage>>> markerIconSources = new ArrayList<>();

    // Map backend created by the provider in createMapLayout. It is null when no provider or map
    // is available and after destroy, and nearly every method checks it or relies on applyProp
    // having checked it.
    private BaseMapComponent mapProxy;
    // Created lazily by setMyLocationStyle and reused, so stroke, fill and icon set by separate
    // props accumulate in one style object.
    private OverlayStyle myLocationStyle;


    @Override
    public void onActivityPictureInPictureModeChanged(boolean state, Configuration newConfig) {

    }

    @Override
    public void onUserLeaveHint() {

    }

    public Map(QaWebView view, Context context, String pageId) {
        super(view, context, pageId);
    }

    // Registers this instance with WebMapProvider once a bridge callback is attached. destroy
    // undoes this only when the provider is missing or unavailable.
    @Override
    public void setComponentCallback(WebBridgeListener callback) {
        super.setComponentCallback(callback);
        WebMapProvider.register(this);
    }


    // Returns the map layout, or a placeholder view when no map backend exists.
    @Override
    public View createViewImpl() {
        return createMapLayout();
    }


    // Looks up the "webmap" provider and asks it for a map. Either lookup failing yields
    // MapFrameLayout's no-map view and leaves mapProxy null, which turns every later prop into a
    // no-op.
    public MapFrameLayout createMapLayout() {
        WebMapProvider provider = (WebMapProvider) ProviderManager.getDefault().getProvider("webmap");
        if (provider == null) {
            return MapFrameLayout.getNoMapView(this, context);
        }
        mapProxy = provider.createMap(hybridManager);
        if (mapProxy == null) {
            return MapFrameLayout.getNoMapView(this, context);
        }
        // The proxy's view is cast to MapFrameLayout. applyProp's controls and includePoints
        // handling cast hostView the same way to read its size.
        MapFrameLayout map = (MapFrameLayout) mapProxy.createView();
        // Links the layout back to this component so the view can reach it.
        map.setComponent(this);
        return map;
    }


    // Applies each key of the props object in iteration order. A JSONException from get stops the
    // loop and is only logged, so keys after the failing one are not applied.
    @Override
    public void applyProps(JSONObject props) {
        if (props == null) {
            return;
        }

        try {
            for (Iterator<String> iterator = props.keys(); iterator.hasNext(); ) {
                // Interned keys are fine here because the switch in applyProp compares strings
                // with equals.
                String key = iterator.next().intern();
                Object value = props.get(key);
                applyProp(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error:" + e);
        }
    }

    // Styles go through the same applyProp switch as props, so a style key with a known name has
    // exactly the same effect as the prop.
    @Override
    public void applyStyles(JSONObject styles) {
        if (styles == null) {
            return;
        }

        try {
            for (Iterator<String> iterator = styles.keys(); iterator.hasNext(); ) {
                String key = iterator.next().intern();
                Object value = styles.get(key);
                applyProp(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error:" + e);
        }
    }


    // Dispatches one prop to the proxy and returns whether the key is known. With no mapProxy it
    // returns true without doing anything, so callers cannot tell a skipped key from an applied
    // one.
    protected boolean applyProp(String name, Object value) {
        if (mapProxy == null) {
            return true;
        }
        switch (name) {
            case "longitude": {
                longitude = ValueConverter.toDouble(value, 116.39739);
                updateCenter();

                return true;
            }
            case "latitude": {
                latitude = ValueConverter.toDouble(value, 39.90886);
                updateCenter();
                return true;
            }
            // A coordtype change re-centers immediately using the stored coordinates, if both are
            // present.
            case "coordtype": {
                coordType = ValueConverter.asString(value);
                updateCenter();
                break;
            }
            // The scale prop is read as a float (second argument 11.0f) and passed to
            // mapProxy.setRotate.
            case "scale": {

                float rotate = ValueConverter.toFloat(value, 11.0f);
                mapProxy.setRotate(rotate);
                break;

            }
            // The rotate prop is read as a float (second argument 0.0f) and passed to
            // mapProxy.setZoom.
            case "rotate": {
                final float zoom = ValueConverter.toFloat(value, 0.0f);
                mapProxy.setZoom(zoom);
                return true;

            }
            // showLocation drives mapProxy.setTrafficVisible. The comparison against the stored
            // Boolean avoids repeating the call when the same value arrives again.
            case "showLocation": {
                boolean state = ValueConverter.toBoolean(value, false);
                if (showLocation == null || state != showLocation) {
                    showLocation = state;
                    mapProxy.setTrafficVisible(showLocation);
                }
                return true;
            }
            // Each overlay kind below takes a JSON array string; an empty string clears that kind
            // of overlay, as handled in the set* methods.
            case "markers": {
                String markerString = ValueConverter.asString(value);
                setMarkers(markerString);
                return true;
            }
            case "polyline": {
                String lineString = ValueConverter.asString(value);
                setPolylines(lineString);
                return true;
            }
            case "polygons": {
                String polygonString = ValueConverter.asString(value);
                setPolygons(polygonString);
                return true;
            }
            case "circles": {
                String infoWindows = ValueConverter.asString(value);
                setCircles(infoWindows);
                return true;
            }
            case "groundoverlays":
                value = ValueConverter.asString(value);
                setGroundOverlays((String) value);
                return true;

            // Controls are positioned from view dimensions, so they are applied only once the map
            // view has a non-zero size.
            case "controls": {
                final String controlString = ValueConverter.asString(value);
                // A zero width or height means layout has not run yet; the listener defers
                // setControls until just before the first draw.
                if (((MapFrameLayout) hostView).getWidth() == 0 || ((MapFrameLayout) hostView).getHeight() == 0) {
                    // wait for the first layout pass before placing the controls
                    ((MapFrameLayout) hostView)
                            .getViewTreeObserver()
                            .addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            // The listener removes itself so the controls are
                                            // applied once, not on every frame. The hostView check
                                            // covers the component having been torn down before
                                            // the draw.
                                            if (hostView != null) {
                                                ((MapFrameLayout) hostView)
                                                        .getViewTreeObserver()
                                                        .removeOnPreDrawListener(this);
                                            }
                                            // Uses the string captured when the prop arrived; a
                                            // newer controls prop arriving before the draw
                                            // registers its own listener.
                                            setControls(controlString);
                                            return true;
                                        }
                                    });
                } else {
                    setControls(controlString);
                }
                return true;
            }

            case "includePoints": {
                setIncludePoints(ValueConverter.asString(value));
                return true;
            }

            // All three keys update the shared myLocationStyle and re-push it.
            case "mylocationFillColor":
            case "mylocationStrokeColor":
            case "mylocationIconPath": {
                setMyLocationStyle(name, ValueConverter.asString(value));
                return true;
            }

            // These map options default to enabled when the value cannot be read as a boolean.
            case "showCompass":
            case "enableZoom":
            case "enableRotate":
            case "enableScroll": {
                value = ValueConverter.toBoolean(value, true);
                setMapOption(name, (boolean) value);
                return true;
            }

            // Unlike the options above, overlooking defaults to disabled.
            case "enableOverlooking": {
                value = ValueConverter.toBoolean(value, false);
                setMapOption(name, (boolean) value);
                return true;
            }


            // Each bind key stores its flag and attaches or detaches the matching proxy listener
            // through setEventFlag.
            case "bindtap":
            case "bindmarkertap":
            case "bindcontroltap":
            case "bindcallouttap":
            case "bindupdated":
            case "bindregionchange":
            case "bindpoitap": {
                value = ValueConverter.toBoolean(value, false);
                setEventFlag(name, (boolean) value);
                return true;
            }
            // Unknown keys report false so callers can see that nothing handled them.
            default: {
                return false;
            }
        }
        // Reached only by cases that break instead of returning (coordtype and scale), so they
        // also report true.
        return true;
    }

    // Stores the gate flag for an event and then attaches or detaches its proxy listener. When
    // hostView or mapProxy is null it returns before storing the flag, so a bind prop applied then
    // is lost.
    private void setEventFlag(String event, boolean enable) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (hostView == null || mapProxy == null) {
            return;
        }

        switch (event) {
            case "bindtap": {
                tapEventEnabled = enable;
                break;
            }
            case "bindmarkertap": {
                markerTapEnabled = enable;
                break;
            }
            case "bindcontroltap": {
                controlTapEnabled = enable;
                break;
            }
            case "bindcallouttap": {
                calloutTapEnabled = enable;
                break;
            }
            case "bindupdated": {
                updatedEventEnabled = enable;
                break;
            }
            case "bindregionchange": {
                regionChangeEnabled = enable;
                break;
            }
            case "bindpoitap": {
                poiTapEnabled = enable;
                break;
            }
            default:
                break;
        }
        // The flag is set before the listener is registered, so an event the proxy fires during
        // registration already sees the new value.
        if (enable) {
            registerEvent(event);
        } else {
            unregisterEvent(event);
        }
    }

    // Installs the proxy listener that forwards one event kind to the page through sendEvent with
    // the "eventhandle" name. Each proxy setter holds one listener, so registering again replaces
    // the previous one.
    protected boolean registerEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return true;
        }
        if (hostView == null || mapProxy == null) {
            return true;
        }
        switch (event) {
            case "bindtap": {
                // Map taps carry a LatLng2 but the event is sent with no payload.
                mapProxy.setItemListener(new BaseMapComponent.ItemListener() {
                    @Override
                    public void onItemSelected(LatLng2 latLng) {
                        if (tapEventEnabled) {
                            sendEvent("bindtap", "eventhandle", null);
                        }
                    }
                });
                return true;
            }
            case "bindmarkertap": {
                // Marker taps arrive through the scale listener; the int passed in is sent as
                // markerId, and -1 is treated as "no marker" and dropped.
                mapProxy.setScaleListener(new BaseMapComponent.ScaleListener() {
                    @Override
                    public void onScaleChanged(int scale) {
                        // Example: a callback with 7 sends {"markerId":7}; a callback with -1
                        // sends nothing.
                        if (markerTapEnabled && -1 != scale) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("markerId", scale);
                                sendEvent("bindmarkertap", "eventhandle", json);
                            } catch (JSONException e) {
                                Log.e(TAG, "Error:" + e);
                            }
                        }
                    }
                });
                return true;
            }
            case "bindcallouttap": {
                // Callout taps arrive through the code callback and are sent as markerId, again
                // dropping -1.
                mapProxy.setCodeCallback(new BaseMapComponent.CodeCallback() {
                    @Override
                    public void onCode(int code) {
                        if (calloutTapEnabled && -1 != code) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("markerId", code);
                                sendEvent("bindcallouttap", "eventhandle", json);
                            } catch (JSONException e) {
                                Log.e(TAG, "Error:" + e);
                            }
                        }
                    }
                });
                return true;
            }
            case "bindcontroltap": {
                // Control taps arrive through the status listener and are sent as controlId,
                // dropping -1.
                mapProxy.setStatusListener(new BaseMapComponent.StatusListener() {
                    @Override
                    public void onStatus(int status) {
                        if (controlTapEnabled && -1 != status) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("controlId", status);
                                sendEvent("bindcontroltap", "eventhandle", json);
                            } catch (JSONException e) {
                                Log.e(TAG, "Error:" + e);
                            }
                        }
                    }
                });
                return true;
            }
            case "bindupdated": {
                // Sent without a payload whenever the proxy reports completion.
                mapProxy.setCompleteCallback(new BaseMapComponent.CompleteCallback() {
                    @Override
                    public void onComplete() {
                        if (updatedEventEnabled) {
                            sendEvent("bindupdated", "eventhandle", null);
                        }
                    }
                });
                break;
            }
            case "bindregionchange": {
                // Region changes report "begin" with only the type and "end" with rotate and skew
                // added; any other source string produces no event.
                mapProxy.setLocationListener(new BaseMapComponent.LocationListener2() {
                    @Override
                    public void onLocationChanged(String source, float rotate, float skew) {
                        if (regionChangeEnabled) {
                            if ("begin".equals(source)) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("type", source);
                                    sendEvent("bindregionchange", "eventhandle", json);
                                } catch (JSONException e) {
                                    Log.e(TAG, "Error:" + e);
                                }

                            } else if ("end".equals(source)) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("type", source);
                                    json.put("rotate", rotate);
                                    json.put("skew", skew);
                                    sendEvent("bindregionchange", "eventhandle", json);
                                } catch (JSONException e) {
                                    Log.e(TAG, "Error:" + e);
                                }
                            }
                        }
                    }

                    // Bounds changes are received but not forwarded.
                    @Override
                    public void onStatusChanged(LatLngBounds2 latLngBounds) {

                    }
                });
                return true;
            }
            case "indoormodechange": {
                mapProxy.setSelectListener(new BaseMapComponent.SelectListener() {
                    @Override
                    public void onSelect(PanelState panelState) {

                    }
                });
                return true;
            }

            case "bindpoitap": {
                // POI taps read name, longitude and latitude from the params map.
                mapProxy.setDataCallback(new BaseMapComponent.DataCallback() {
                    @Override
                    public void onData(java.util.Map<String, Object> params) {
                        if (poiTapEnabled) {
                            // The casts require name as a String and both coordinates as boxed
                            // Doubles; any other type or a missing coordinate throws here rather
                            // than sending the event.
                            String name = (String) params.get("name");
                            double longitude = (double) params.get("longitude");
                            double latitude = (double) params.get("latitude");
                            try {
                                JSONObject json = new JSONObject();
                                json.put("name", name);
                                json.put("longitude", longitude);
                                json.put("latitude", latitude);
                                sendEvent("bindpoitap", "eventhandle", json);
                            } catch (JSONException e) {
                                Log.e(TAG, "Error:" + e);
                            }
                        }
                    }
                });
                return true;
            }

            // Unknown event names return false and attach nothing.
            default:
                return false;
        }
        return true;
    }

    // Detaches the proxy listener for one event kind by setting it to null. It returns true when
    // there is no hostView or mapProxy, the same result as a successful detach.
    protected boolean unregisterEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return true;
        }
        if (hostView == null || mapProxy == null) {
            return true;
        }
        switch (event) {
            case "bindtap": {
                mapProxy.setItemListener((BaseMapComponent.ItemListener) null);
                return true;
            }
            case "bindmarkertap": {
                mapProxy.setScaleListener((BaseMapComponent.ScaleListener) null);
                return true;
            }
            case "bindcallouttap": {
                mapProxy.setCodeCallback((BaseMapComponent.CodeCallback) null);
                return true;
            }
            case "bindcontroltap": {
                mapProxy.setStatusListener((BaseMapComponent.StatusListener) null);
                return true;
            }
            case "bindupdated": {
                mapProxy.setCompleteCallback((BaseMapComponent.CompleteCallback) null);
                break;
            }
            case "bindregionchange": {
                mapProxy.setLocationListener((BaseMapComponent.LocationListener2) null);
                return true;
            }
            case "indoormodechange": {
                mapProxy.setSelectListener((BaseMapComponent.SelectListener) null);
                return true;
            }
            case "bindpoitap": {
                mapProxy.setDataCallback((BaseMapComponent.DataCallback) null);
                return true;
            }
            default:
                return false;
        }
        return true;
    }

    // Dispatches a bridge method by action name. Only the request-based actions reply through
    // request's callback; the coordinate and indoor actions receive just rawParams, and
    // moveToLocation and unknown actions return without sending a response.
    public void invokeMethod(Request2 request, String action, java.util.Map<String, Object> rawParams) {

        // Every action needs the proxy, so a missing map is reported once here instead of in each
        // helper.
        if (mapProxy == null) {
            request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, "map is null"));
            return;
        }

        switch (action) {
            case "moveToLocation":
                mapProxy.moveToMyLocation();
                return;

            case "translateMarker": {
                translateMarker(request, rawParams);
                return;
            }
            case "includePoints": {
                includePoints(request, rawParams);
                return;
            }

            case "getScale": {
                getScale(request);
                return;
            }
            case "getRegion": {
                getRegion(request);
                return;
            }

            case "getCenterLocation": {
                getCenterLocation(request);
                return;
            }
            case "getCoordType": {
                getCoordType(rawParams);
                return;
            }

            case "convertCoord": {
                convertCoord(rawParams);
                return;
            }

            case "getSupportedCoordTypes": {
                getSupportedCoordTypes(rawParams);
                return;
            }

            case "setIndoorEnable": {
                setIndoorEnable(rawParams);
                return;
            }

            case "switchIndoorFloor": {
                switchIndoorFloor(rawParams);
                return;
            }


            default:
                break;
        }

    }


    // Lifecycle callbacks are forwarded to the proxy only while it exists; after destroy they do
    // nothing.
    @Override
    public void onActivityCreate() {
        if (mapProxy != null) {
            mapProxy.onActivityCreate();
        }
    }

    @Override
    public void onActivityStart() {
        if (mapProxy != null) {
            mapProxy.onActivityStart();
        }
    }

    @Override
    public void onActivityResume() {
        if (mapProxy != null) {
            mapProxy.onActivityResume();
        }
    }

    @Override
    public void onActivityPause() {
        if (mapProxy != null) {
            mapProxy.onActivityPause();
        }
    }

    @Override
    public void onActivityStop() {
        if (mapProxy != null) {
            mapProxy.onActivityStop();
        }
    }


    @Override
    public void onActivityDestroy() {
        if (mapProxy != null) {
            mapProxy.onActivityDestroy();
        }
    }

    // Tears down the component: unregisters from WebMapProvider only when no usable provider is
    // present, stops the proxy, cancels icon fetches, then drops the proxy before the superclass
    // cleanup.
    @Override
    public void destroy() {
        WebMapProvider mWebMapProvider = (WebMapProvider) ProviderManager.getDefault()
                .getProvider("webmap");
        // When the provider exists and reports itself available, the registration made in
        // setComponentCallback is kept and only a log line is written.
        if (mWebMapProvider == null || !mWebMapProvider.isAvailable()) {
            WebMapProvider.unregister(this);
        } else {
            Log.i(TAG, "use Compatible strategy");
        }
        if (mapProxy != null) {
            mapProxy.stopAll();
        }
        // Icon fetches are closed before mapProxy is nulled, because their subscribers call
        // mapProxy.setMarkerIcon when they complete.
        clearMarkerIcons();
        mapProxy = null;
        super.destroy();
    }

    // Moves the map only when both coordinates have been set; until then a single longitude or
    // latitude prop has no visible effect. Callers must have checked that mapProxy is non-null.
    private void updateCenter() {
        if (longitude != Double.MAX_VALUE && latitude != Double.MAX_VALUE) {
            mapProxy.moveToLocation(latitude, longitude, coordType);
        }
    }


    // Passes the option name unchanged (for example "enableZoom") to the proxy as the layer key.
    private void setMapOption(String params, boolean able) {

        mapProxy.setLayerEnabled(params, able);

    }


    // Replies with the current zoom as {"scale": value}.
    private void getScale(Request2 request) {
        try {
            float scale = mapProxy.getZoom();
            // Going through the float's decimal string keeps the short form: 11.3f becomes 11.3,
            // whereas a direct widening would give 11.300000190734863.
            BigDecimal valueDecimal = new BigDecimal(String.valueOf(scale));
            double doubleValue = valueDecimal.doubleValue();
            JSONObject obj = new JSONObject();
            obj.put("scale", doubleValue);
            request.getCallback().send(new Response2(obj));
        } catch (JSONException e) {
            request.getCallback().send(org.brivirel.bridge.AbstractExtension.getExceptionResponse(request, e));
        }

    }


    // Replies with the visible bounds in the shape built by boundsToJson, or an error when the
    // proxy has no bounds.
    private void getRegion(Request2 request) {
        LatLngBounds2 bounds = mapProxy.getMapStatus();
        if (bounds == null) {
            request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, "bounds is null"));
            return;
        }
        JSONObject obj = boundsToJson(bounds);
        request.getCallback().send(new Response2(obj));
    }

    // Fits the map to a list of points with optional padding and replies when the proxy reports
    // success or failure.
    private void includePoints(final Request2 request, java.util.Map<String, Object> rawParams) {
        if (rawParams == null) {
            request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, "object args is null."));
            return;
        }
        // points must be a non-empty JSONArray; a missing key, another type or an empty array all
        // get the same error reply.
        if (rawParams.get("points") instanceof JSONArray && ((JSONArray) rawParams.get("points")).length() != 0) {
            JSONArray pointsArray = (JSONArray) rawParams.get("points");
            List<LatLng2> points = new ArrayList<>();
            try {
                for (int i = 0; i < pointsArray.length(); i++) {
                    // Each element must be a JSON object with numeric latitude and longitude;
                    // getDouble throws JSONException otherwise, which becomes an exception
                    // response and no points are fitted.
                    JSONObject obj = (JSONObject) pointsArray.get(i);
                    Double latitude = obj.getDouble("latitude");
                    Double longitude = obj.getDouble("longitude");
                    // optString yields an empty string when coordType is absent.
                    String coordTypeValue = obj.optString("coordType");
                    points.add(new LatLng2(latitude, longitude, coordTypeValue));
                }

                Rect padding = new Rect(0, 0, 0, 0);
                // parsePadding accepts one to four values; a missing padding array gives zero
                // padding.
                padding = parsePadding((JSONArray) rawParams.get("padding"));
                // The reply is sent from the proxy callback, so the request stays open until
                // fitMarkers finishes.
                mapProxy.fitMarkers(points, padding, new BaseMapComponent.JsCallback() {
                    @Override
                    public void onSuccess() {
                        request.getCallback().send(new Response2(""));
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, errorMsg));
                    }

                    @Override
                    public void onCallback(Object... objects) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

            } catch (JSONException e) {
                request.getCallback().send(org.brivirel.bridge.AbstractExtension.getExceptionResponse(request, e));
            }

        } else {
            // Also reached for an empty array, not just a missing one.
            request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, "points must be non-empty array when calling includePoints method."));

        }

    }


    /***
     * 获取地图中心位置
     */
    private void getCenterLocation(Request2 request) {
        // Replies with {"latitude","longitude"} of the proxy's center point, or an error when it
        // has none.
        LatLng2 latLng = mapProxy.getCenterMarker();
        if (latLng == null) {
            request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, "latLng is null."));
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude", latLng.latitude);
            obj.put("longitude", latLng.longitude);
            request.getCallback().send(new Response2(obj));
        } catch (JSONException e) {
            request.getCallback().send(org.brivirel.bridge.AbstractExtension.getExceptionResponse(request, e));
        }
    }

    /***
     * 移动marker动画
     */
    private void translateMarker(final Request2 request, java.util.Map<String, Object> rawParams) {
        // Animates a marker to a destination and can reply twice: once through the action callback
        // when the animation ends and once through the JsCallback.
        if (rawParams == null) {
            request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, "object args is null."));
            return;
        }
        Object rawMarkerId = rawParams.get("markerId");
        Object rawLatLng = rawParams.get("destination");
        Object rawAutoRotate = rawParams.get("autoRotate");
        Object rawRotate = rawParams.get("rotate");
        Object rawDuration = rawParams.get("duration");

        // markerId and destination are required; autoRotate, rotate and duration have defaults
        // below.
        if (rawMarkerId == null || rawLatLng == null) {
            request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, "markerId and destination must not be empty."));
            return;
        }
        // The cast unboxes directly, so markerId must arrive as an Integer; a Long or Double
        // throws ClassCastException.
        int finalmarkerId = (int) rawMarkerId;
        LatLng2 finaLatLng;
        try {
            // destination must be a JSONObject with both coordinates; a missing one throws
            // JSONException and gets the error reply below.
            JSONObject rawLatLngJson = (JSONObject) rawLatLng;
            finaLatLng = new LatLng2(rawLatLngJson.getDouble("latitude"),
                    rawLatLngJson.getDouble("longitude"));
        } catch (JSONException e) {
            request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, "destination must have both of latitude and longitude."));
            return;
        }
        // Defaults: autoRotate true, rotate 0, duration 1000. The same direct unboxing applies, so
        // rotate and duration must be Integers and autoRotate a Boolean.
        final boolean autoRotateResult = rawAutoRotate == null ? true : (boolean) rawAutoRotate;
        final int rotateResult = rawRotate == null ? 0 : (int) rawRotate;
        final int durationResult = rawDuration == null ? 1000 : (int) rawDuration;

        mapProxy.insertMarker(finalmarkerId, finaLatLng, autoRotateResult, rotateResult, durationResult,
                new BaseMapComponent.ActionCallback() {
                    @Override
                    public void onAction() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("customCallback", "animationEnd");
                            // The animation-end notice is sent with response code 4 and
                            // {"customCallback":"animationEnd"}.
                            request.getCallback().send(new Response2(4, json));
                        } catch (JSONException e) {
                            request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, "animationEnd function callback failed."));
                        }
                    }
                }, new BaseMapComponent.JsCallback() {
                    // Reports the outcome of starting the move, separately from the animation-end
                    // notice above.
                    @Override
                    public void onSuccess() {
                        request.getCallback().send(new Response2(""));
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        request.getCallback().send(new Response2(Response2.CODE_GENERIC_ERROR, errorMsg));
                    }

                    @Override
                    public void onCallback(Object... objects) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // Resolves a coordinate type: without coordinates it returns the map's own type; with them it
    // either asks the proxy for the type at that point or converts the point to the requested
    // type.
    private void getCoordType(java.util.Map<String, Object> rawParams) {
        // A request without a success key gets only the completion step.
        if (rawParams == null || !rawParams.containsKey("success")) {
            invokeComplete(rawParams);
            return;
        }

        String coordType = (String) rawParams.get("coordType");
        // Only when both longitude and latitude are absent is the map type returned; one present
        // key is enough to take the coordinate branch.
        if (!rawParams.containsKey("longitude") && !rawParams.containsKey("latitude")) {
            String type = mapProxy.getMapType();
            invokeSuccess(rawParams, type);

        } else {
            try {
                // String.valueOf of a missing value gives "null", so when only latitude is
                // supplied parseDouble throws NumberFormatException and the request fails with
                // "param illegal.".
                double longitude = Double.parseDouble(String.valueOf(rawParams.get("longitude")));
                double latitude = Double.parseDouble(String.valueOf(rawParams.get("latitude")));

                // No requested type means the proxy reports the type it detects for the point.
                if (TextUtils.isEmpty(coordType)) {
                    coordType = mapProxy.getLocationString(latitude, longitude);

                } else {
                    // Requested types outside CoordinateType's supported set fail before calling
                    // the proxy.
                    if (!CoordinateType.isSupported(coordType)) {
                        invokeFail(rawParams, "coordType illegal.");
                        invokeComplete(rawParams);
                        return;
                    }

                    // The proxy's result replaces coordType and is what invokeSuccess receives.
                    coordType = mapProxy.convertCoord(latitude, longitude, coordType);
                }

                invokeSuccess(rawParams, coordType);

            } catch (NumberFormatException e) {
                invokeFail(rawParams, "param illegal.");
                invokeComplete(rawParams);
            }
        }
    }


    // Asks the proxy for the coordinate types it supports; a null or empty list fails the request.
    private void getSupportedCoordTypes(java.util.Map<String, Object> rawParams) {
        if (rawParams == null || !rawParams.containsKey("success")) {
            invokeComplete(rawParams);
            return;
        }
        java.util.Map<String, Object> retParams = new HashMap<>(1 /* initialCapacity */);
        List<String> coordTypes = mapProxy.getSupportedTypes();
        if (coordTypes == null || coordTypes.size() == 0) {
            invokeFail(rawParams, "coordTypes is empty");
            invokeComplete(rawParams);
            return;
        }
        retParams.put("coordTypes", coordTypes);
        String callback = (String) rawParams.get("success");
        invokeComplete(rawParams);
    }

    private void invokeSuccess(java.util.Map<String, Object> rawParams, String coordType) {
        if (rawParams.containsKey("success")) {
            java.util.Map<String, Object> retParams = new HashMap<>(1 /* initialCapacity */);
            retParams.put("coordType", coordType);
            String callback = (String) rawParams.get("success");
            invokeComplete(rawParams);
        }
    }

    private void verifySuccessCallback(java.util.Map<String, Object> rawParams) {
        if (rawParams == null) {
            return;
        }
        if (!rawParams.containsKey("success")) {
            return;
        }
    }

    private void invokeFail(java.util.Map<String, Object> rawParams, String errorMsg) {
        if (rawParams == null || !rawParams.containsKey("fail")) {
            return;
        }
    }

    private void invokeFailWithArgs(java.util.Map<String, Object> rawParams, Object... objects) {
        if (rawParams == null || !rawParams.containsKey("fail")) {
            return;
        }

    }

    private void invokeComplete(java.util.Map<String, Object> rawParams) {
        if (rawParams == null || !rawParams.containsKey("complete")) {
            return;
        }

    }

    // Updates one field of the shared my-location style and re-sends the whole style to the proxy,
    // so earlier fields set by other keys are kept.
    private void setMyLocationStyle(String key, String value) {
        // Created on first use; the same instance is then mutated by later calls.
        if (myLocationStyle == null) {
            myLocationStyle = new OverlayStyle();
        }
        try {
            switch (key) {
                case "mylocationStrokeColor":
                    // Stroke and fill both pass the same default constant to ColorParser.parse.
                    myLocationStyle.strokeColor = ColorParser.parse(value, 0x2687CEEB);
                    break;
                case "mylocationFillColor":
                    myLocationStyle.fillColor = ColorParser.parse(value, 0x2687CEEB);
                    break;
                case "mylocationIconPath": {
                    // An empty icon path leaves the previous label in place; an unparseable one
                    // sets it to an empty string.
                    if (!TextUtils.isEmpty(value)) {
                        Uri uri = tryParseUri(value);
                        // Only the URI path is kept, dropping scheme and query.
                        myLocationStyle.label = uri == null ? "" : uri.getPath();
                    }
                    break;

                }
                default:
                    break;
            }
            // Any exception from parsing or from the proxy is swallowed, so a bad value leaves the
            // style partly updated with no log.
            mapProxy.addOverlayLayer(myLocationStyle);
        } catch (Exception e) {

        }


    }

    // Converts one point between coordinate systems using the proxy, after checking the source and
    // target types.
    private void convertCoord(final java.util.Map<String, Object> rawParams) {
        if (rawParams == null || !rawParams.containsKey("success")) {
            invokeComplete(rawParams);
            return;
        }

        String formType = (String) rawParams.get("from");
        String toType = (String) rawParams.get("to");
        // A missing or empty from defaults to "wgs84", and a missing or empty to defaults to the
        // map's own type.
        final String from = TextUtils.isEmpty(formType) ? "wgs84" : formType;
        final String to = TextUtils.isEmpty(toType) ? mapProxy.getMapType() : toType;
        // The conversion goes ahead only when CoordinateType.isWgs84 holds for from and isGcj02
        // holds for to; every other pair fails with "param illegal.".
        if (!CoordinateType.isWgs84(from)
                || !CoordinateType.isGcj02(to)) {
            invokeFail(rawParams, "param illegal.");
            invokeComplete(rawParams);
            return;
        }
        try {
            // Both coordinates are required; either one missing fails with "parameter is
            // missing.".
            if (rawParams.get("longitude") == null || rawParams.get("latitude") == null) {
                invokeFail(rawParams, "parameter is missing.");
                invokeComplete(rawParams);
                return;
            }

            // toString accepts both numeric and string values, for example 116.4 or "116.4";
            // anything unparseable throws NumberFormatException, handled below.
            double longitude = Double.parseDouble(rawParams.get("longitude").toString());
            double latitude = Double.parseDouble(rawParams.get("latitude").toString());
            // addMarker with the two type names returns the converted point, or null when
            // conversion fails.
            LatLng2 latLng2 = mapProxy.addMarker(from, to, latitude, longitude);
            if (latLng2 == null) {
                invokeFail(rawParams, "convert failed.");
            } else {
                java.util.Map<String, Object> retParams = new HashMap<>(2 /* initialCapacity */);
                retParams.put("longitude", latLng2.longitude);
                retParams.put("latitude", latLng2.latitude);

                String callback = (String) rawParams.get("success");
            }
            invokeComplete(rawParams);
        } catch (NumberFormatException e) {
            invokeFail(rawParams, "param illegal.");
            invokeComplete(rawParams);
        }
    }

    // Replaces all markers: earlier icon fetches are cancelled and the overlays cleared first, so
    // an empty string leaves the map with no markers.
    private void setMarkers(String dataString) {
        clearMarkerIcons();
        // clearOverlays runs before parsing, so a JSON error below also leaves the map cleared.
        mapProxy.clearOverlays();
        if (TextUtils.isEmpty(dataString)) {
            return;
        }

        // Markers whose icon is a URL are loaded asynchronously; all others are handed to the
        // proxy in one batch.
        try {
            List<MarkerOptions2> markersOfDefaultIcon = new ArrayList<>();
            List<MarkerOptions2> markersOfNetworkIcon = new ArrayList<>();
            JSONArray markersJson = new JSONArray(dataString);

            for (int i = 0; i < markersJson.length(); i++) {
                MarkerOptions2 markerOptions = new MarkerOptions2();
                // fillMarker catches its own parse errors, so a marker with a bad field is still
                // added with the fields read before the error.
                fillMarker(markersJson.getJSONObject(i), markerOptions);

                // snippet holds the iconPath set by fillMarker: a URL stays as given, a local path
                // is reduced to its URI path.
                if (!TextUtils.isEmpty(markerOptions.snippet) && UrlUtils
                        .isUrl(markerOptions.snippet)) {
                    markersOfNetworkIcon.add(markerOptions);
                } else {
                    markersOfDefaultIcon.add(markerOptions);
                }
            }

            // Default-icon markers go to the proxy through addPolygons in a single call after the
            // loop, so a JSONException on any element drops the whole batch.
            mapProxy.addPolygons(markersOfDefaultIcon);

            // Each network marker reaches the proxy only through setMarkerIcon once its fetch
            // finishes or fails.
            int size = markersOfNetworkIcon.size();
            for (int i = 0; i < size; i++) {
                loadMarkerIcon(markersOfNetworkIcon.get(i));
            }

        } catch (JSONException e) {
            //NOSONAR
        }
    }

    // Replaces all polylines with those parsed from a JSON array string; an empty string passes
    // null to addLines.
    private void setPolylines(String dataString) {
        if (mapProxy == null) {
            Log.e(TAG, "setPolylines mMapProxy is null.");
            return;
        }
        Log.d(TAG, "setPolylines start.");
        if (TextUtils.isEmpty(dataString)) {
            mapProxy.addLines(null);
            return;
        }

        try {
            List<PolylineOptions2> polylineOptionsList = new ArrayList<>();
            JSONArray polylinesJson = new JSONArray(dataString);

            for (int i = 0; i < polylinesJson.length(); i++) {
                PolylineOptions2 polylineOptions = new PolylineOptions2();
                JSONObject lineJson = polylinesJson.getJSONObject(i);

                JSONArray pointsJson = lineJson.getJSONArray("points");
                List<LatLng2> points = new ArrayList<>();
                for (int j = 0; j < pointsJson.length(); j++) {
                    JSONObject pointJson = pointsJson.getJSONObject(j);
                    // optDouble gives NaN for a missing coordinate, and optString an empty
                    // coordType; MapValidator.checkPoints then sees the list.
                    points.add(new LatLng2(pointJson.optDouble("latitude"),
                            pointJson.optDouble("longitude"),
                            pointJson.optString("coordType")
                    ));
                }
                // An IllegalArgumentException from validation is caught below and drops the whole
                // polyline list, not just this line.
                MapValidator.checkPoints(points);
                polylineOptions.points = points;

                polylineOptions.color = lineJson.optString("color", "#666666");
                // Width is scaled by density with 10 passed as the second argument to toScaledInt.
                polylineOptions.width = ValueConverter.toScaledInt(
                        lineJson.optString("width"), 10, density);
                polylineOptions.dottedLine = lineJson.optBoolean("dottedLine", false);
                // arrowLine is stored in the geodesic field.
                polylineOptions.geodesic = lineJson.optBoolean("arrowLine", false);
                // arrowIconPath becomes the texture, reduced to its URI path, or an empty string
                // when it cannot be parsed.
                if (lineJson.has("arrowIconPath")) {
                    Uri uri = tryParseUri(lineJson.optString("arrowIconPath"));
                    polylineOptions.texture = uri == null ? ""
                            : tryParseUri(lineJson.optString("arrowIconPath")).getPath();
                }
                polylineOptions.zIndex = lineJson.optInt("zIndex", 0);

                polylineOptionsList.add(polylineOptions);
            }

            // Only a fully parsed list is sent; any JSON or validation error leaves the previous
            // polylines in place.
            mapProxy.addLines(polylineOptionsList);
        } catch (JSONException e) {
            //NOSONAR
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "setPolylines invalide parameter");
        }
    }

    // Replaces all polygons from a JSON array string through mapProxy.addCircles; an empty string
    // passes null.
    private void setPolygons(String dataString) {
        if (TextUtils.isEmpty(dataString)) {
            mapProxy.addCircles(null);

            return;
        }

        try {

            List<PolygonOptions2> polygonOptionsList = new ArrayList<>();
            JSONArray polygonsJson = new JSONArray(dataString);

            for (int i = 0; i < polygonsJson.length(); i++) {
                PolygonOptions2 polygon = new PolygonOptions2();
                JSONObject polygonJson = polygonsJson.getJSONObject(i);

                JSONArray pointsJson = polygonJson.getJSONArray("points");
                List<LatLng2> points = new ArrayList<>();
                for (int j = 0; j < pointsJson.length(); j++) {
                    JSONObject pointJson = pointsJson.getJSONObject(j);
                    // Missing coordinates become NaN before MapValidator.checkPolygonPoints runs
                    // on the list.
                    points.add(new LatLng2(pointJson.optDouble("latitude"),
                            pointJson.optDouble("longitude"),
                            pointJson.optString("coordType")
                    ));
                }
                MapValidator.checkPolygonPoints(points);
                polygon.points = points;

                polygon.strokeColor = polygonJson.optString("strokeColor", "#666666");
                polygon.fillColor = polygonJson.optString("fillColor", "#666666");
                // A missing strokeWidth reads as 0.
                polygon.strokeWidth = polygonJson.optInt("strokeWidth");
                polygon.zIndex = polygonJson.optInt("zIndex", 0);

                polygonOptionsList.add(polygon);
            }

            // As with polylines, a parse or validation error anywhere drops the entire list.
            mapProxy.addCircles(polygonOptionsList);
        } catch (JSONException e) {
            //NOSONAR
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "setPolygons invalide parameter");
        }
    }

    // Replaces all circles through mapProxy.addPolylines, carrying each circle in a PlaceInfo; an
    // empty string passes null.
    private void setCircles(String dataString) {
        if (TextUtils.isEmpty(dataString)) {
            mapProxy.addPolylines(null);
            return;
        }

        try {
            List<PlaceInfo> circlesJson = new ArrayList<>();
            JSONArray circlesArray = new JSONArray(dataString);

            for (int i = 0; i < circlesArray.length(); i++) {
                JSONObject circleJson = circlesArray.getJSONObject(i);

                PlaceInfo placeInfo = new PlaceInfo();
                // latitude and longitude are required here (getDouble), unlike the optDouble used
                // for line points.
                placeInfo.latitude = circleJson.getDouble("latitude");
                placeInfo.longitude = circleJson.getDouble("longitude");
                // Field mapping: coordType to name, radius to type, fillColor to snippet,
                // strokeWidth to level, color to label, zIndex to count.
                placeInfo.name = circleJson.optString("coordType");
                placeInfo.type = circleJson.optInt("radius");
                placeInfo.snippet = circleJson.optString("fillColor", "#666666");
                placeInfo.level = circleJson.optInt("strokeWidth");
                placeInfo.label = circleJson.optString("color", "#666666");
                placeInfo.count = circleJson.optInt("zIndex", 0);
                circlesJson.add(placeInfo);
            }

            // The whole list is sent in one call only after every element parsed.
            mapProxy.addPolylines(circlesJson);
        } catch (JSONException e) {
            //NOSONAR
            Log.e(TAG, "Error:" + e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "setCircles invalide parameter");
        }
    }

    // Replaces ground overlays through mapProxy.addInfoWindows, carrying each overlay in a
    // RouteInfo; an empty string passes null.
    private void setGroundOverlays(String dataString) {

        if (mapProxy == null) {
            Log.e(TAG, "setGroundoverlay mMapProxy is null do nothing.");
            return;
        }
        Log.d(TAG, "setGroundoverlay start.");
        if (TextUtils.isEmpty(dataString)) {
            mapProxy.addInfoWindows(null);
            return;
        }

        try {
            List<RouteInfo> groundOverlaysJson = new ArrayList<>();
            JSONArray groundOverlaysArray = new JSONArray(dataString);

            for (int i = 0; i < groundOverlaysArray.length(); i++) {
                JSONObject groundOverlayJson = groundOverlaysArray.getJSONObject(i);

                RouteInfo route = new RouteInfo();

                // A missing id is stored as -1.
                route.index = groundOverlayJson.optInt("id", -1);

                JSONObject northEastJson = groundOverlayJson.getJSONObject("northEast");

                // northEast becomes origin and southWest becomes destination; both objects and
                // their coordinates are required, and coordType is optional.
                route.origin = new LatLng2(northEastJson.getDouble("latitude"),
                        northEastJson.getDouble("longitude"),
                        northEastJson.optString("coordType"));

                JSONObject southWestJson = groundOverlayJson.getJSONObject("southWest");

                route.destination = new LatLng2(southWestJson.getDouble("latitude"),
                        southWestJson.getDouble("longitude"),
                        southWestJson.optString("coordType"));

                // iconPath becomes name, reduced to its URI path or an empty string when
                // unparseable.
                Uri uri = tryParseUri(groundOverlayJson.optString("iconPath"));
                route.name = uri == null ? "" : tryParseUri(groundOverlayJson.optString("iconPath")).getPath();

                // Field mapping: opacity (default 1.0) to width, visible (default true) to dashed,
                // zIndex (default 0) to color.
                route.width = (float) groundOverlayJson.optDouble("opacity", 1.0);
                route.dashed = groundOverlayJson.optBoolean("visible", true);
                route.color = groundOverlayJson.optInt("zIndex", 0);
                groundOverlaysJson.add(route);
            }
            // A JSONException on any element drops the whole list and is logged.
            mapProxy.addInfoWindows(groundOverlaysJson);
        } catch (JSONException e) {
            //NOSONAR
            Log.e(TAG, "Error:" + e);
        }
    }

    // Copies one marker's JSON fields into markerOptions. Errors stop filling but are caught, so
    // the caller still receives a partly filled marker.
    private void fillMarker(JSONObject markerJson, MarkerOptions2 markerOptions) {
        try {
            // The marker id is stored in the color field, with -1 when missing.
            markerOptions.color = markerJson.optInt("id", -1);
            markerOptions.latitude = markerJson.getDouble("latitude");
            markerOptions.longitude = markerJson.getDouble("longitude");
            markerOptions.coordType = markerJson.optString("coordType");
            markerOptions.title = markerJson.optString("title");

            // URL icons are kept whole for setMarkers to route to loadMarkerIcon; other paths are
            // reduced to their URI path, or an empty string when unparseable.
            if (markerJson.has("iconPath")) {
                if (UrlUtils.isUrl(markerJson.getString("iconPath"))) {
                    markerOptions.snippet = markerJson.getString("iconPath");
                } else {
                    Uri uri = tryParseUri(markerJson.optString("iconPath"));
                    markerOptions.snippet = uri == null ? ""
                            : tryParseUri(markerJson.optString("iconPath")).getPath();
                }
            }

            // alpha is stored in scale and rotate in rotation.
            markerOptions.scale = (float) markerJson.optDouble("alpha", 1.0);
            markerOptions.rotation = (float) markerJson.optDouble("rotate", 0.0);
            // Missing width or height yield Integer.MAX_VALUE, which loadMarkerIcon treats as an
            // unset dimension.
            markerOptions.width = ValueConverter.toScaledInt(
                    markerJson.optString("width"), Integer.MAX_VALUE, density);
            markerOptions.height = ValueConverter.toScaledInt(
                    markerJson.optString("height"), Integer.MAX_VALUE, density);
            markerOptions.priority = markerJson.optInt("zIndex", 0);

            // Offsets default to Integer.MAX_VALUE; the float-to-int cast keeps that value, since
            // it saturates at Integer.MAX_VALUE.
            markerOptions.screenX = (int) ValueConverter.toFloat(markerJson.optString("offsetX"),
                    Integer.MAX_VALUE);
            markerOptions.screenY = (int) ValueConverter.toFloat(markerJson.optString("offsetY"),
                    Integer.MAX_VALUE);

            // Anchor defaults are x 0.5 and y 1.0 for whichever coordinate is absent.
            if (markerJson.has("anchor")) {
                JSONObject anchorJson = markerJson.optJSONObject("anchor");
                markerOptions.anchor.x = (float) anchorJson.optDouble("x", 0.5);
                markerOptions.anchor.y = (float) anchorJson.optDouble("y", 1.0);
            }

            // An explicit callout string is used as is after validation.
            if (markerJson.has("callout")) {
                String callout = markerJson.optString("callout");
                MapValidator.checkCallout(callout);
                markerOptions.infoWindowTitle = callout;
            } else if (!TextUtils.isEmpty(markerOptions.title)) {
                // Without a callout, a non-empty title becomes a callout JSON string: title "Cafe"
                // gives {"content":"Cafe"}.
                JSONObject calloutJson = new JSONObject();
                calloutJson.put("content", markerOptions.title);
                String callout = calloutJson.toString();
                MapValidator.checkCallout(callout);
                markerOptions.infoWindowTitle = callout;
            }

            // A label string is validated and stored in infoWindowSnippet.
            if (markerJson.has("label")) {
                String label = markerJson.optString("label");
                MapValidator.checkLabel(label);
                markerOptions.infoWindowSnippet = label;
            }
        } catch (JSONException e) {
            //NOSONAR
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "setMarkerAttr invalide parameter");
        }
    }

    // Replaces map controls through mapProxy.addGroundOverlays, one ViewConfig per control; an
    // empty string passes null.
    private void setControls(String dataString) {
        if (mapProxy == null) {
            Log.e(TAG, "setControls mMapProxy is null do nothing.");
            return;
        }
        Log.d(TAG, "setControls start.");
        if (TextUtils.isEmpty(dataString)) {
            mapProxy.addGroundOverlays(null);
            return;
        }
        try {
            List<ViewConfig> controlsOfNetworkIcon = new ArrayList<>();
            JSONArray controlsJson = new JSONArray(dataString);
            for (int i = 0; i < controlsJson.length(); i++) {
                JSONObject controlJson = controlsJson.getJSONObject(i);
                ViewConfig controlConfig = new ViewConfig();
                // Field mapping: id to mode (default -1), iconPath to tag, clickable to visible
                // (default true), position to limits.
                controlConfig.mode = controlJson.optInt("id", -1);
                // The icon path is reduced to its URI path, or an empty string when it cannot be
                // parsed.
                Uri iconUri = tryParseUri(controlJson.optString("iconPath"));
                controlConfig.tag = iconUri == null ? ""
                        : tryParseUri(controlJson.optString("iconPath")).getPath();
                controlConfig.visible = controlJson.optBoolean("clickable", true);
                JSONObject positionJson = controlJson.optJSONObject("position");
                // With no position object the control is pinned at left 0, top 0.
                if (positionJson == null) {
                    controlConfig.limits.left = 0;
                    controlConfig.limits.top = 0;
                } else {
                    // Each present edge is scaled by density with -1 passed as the second
                    // argument; edges that are absent keep ViewConfig's own defaults.
                    if (positionJson.has("left")) {
                        controlConfig.limits.left = ValueConverter.toScaledInt(
                                positionJson.getInt("left"), -1, density);
                    }
                    if (positionJson.has("right")) {
                        controlConfig.limits.right = ValueConverter.toScaledInt(
                                positionJson.getInt("right"), -1, density);
                    }
                    if (positionJson.has("top")) {
                        controlConfig.limits.top = ValueConverter.toScaledInt(
                                positionJson.getInt("top"), -1, density);
                    }
                    if (positionJson.has("bottom")) {
                        controlConfig.limits.bottom = ValueConverter.toScaledInt(
                                positionJson.getInt("bottom"), -1, density);
                    }
                    // width and height are stored as minWidth and minHeight, passing
                    // Integer.MAX_VALUE as the second argument.
                    if (positionJson.has("width")) {
                        controlConfig.limits.minWidth = ValueConverter.toScaledInt(
                                positionJson.getInt("width"), Integer.MAX_VALUE, density);
                    }
                    if (positionJson.has("height")) {
                        controlConfig.limits.minHeight = ValueConverter.toScaledInt(
                                positionJson.getInt("height"), Integer.MAX_VALUE, density);
                    }
                }
                controlsOfNetworkIcon.add(controlConfig);
            }
            // Sent only after every control parsed; a JSONException anywhere drops the whole list
            // silently.
            mapProxy.addGroundOverlays(controlsOfNetworkIcon);
        } catch (JSONException e) {
            //NOSONAR
        }
    }

    // Fits the map to points given as a prop; an empty string leaves the view unchanged.
    private void setIncludePoints(String dataString) {
        if (TextUtils.isEmpty(dataString)) {
            return;
        }

        try {
            final List<LatLng2> points = new ArrayList<>();
            JSONArray pointsJson = new JSONArray(dataString);

            for (int i = 0; i < pointsJson.length(); i++) {
                JSONObject pointJson = pointsJson.getJSONObject(i);
                // Both coordinates are required; a missing one throws JSONException and no fitting
                // happens.
                points.add(new LatLng2(
                        pointJson.getDouble("latitude"),
                        pointJson.getDouble("longitude")));
            }

            // Fitting needs the view's size, so it is deferred to the first pre-draw when layout
            // has not yet run.
            if (((MapFrameLayout) hostView).getWidth() == 0 || ((MapFrameLayout) hostView).getHeight() == 0) {
                ((MapFrameLayout) hostView)
                        .getViewTreeObserver()
                        .addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        if (hostView != null) {
                                            ((MapFrameLayout) hostView)
                                                    .getViewTreeObserver()
                                                    .removeOnPreDrawListener(this);
                                        }
                                        // The proxy can be gone by the time of the first draw if
                                        // destroy ran in between.
                                        if (mapProxy != null) {
                                            mapProxy.fitMarkers(points, null, null);
                                        }
                                        return true;
                                    }
                                });
            } else {
                // No padding and no callback are passed for the prop form, unlike the
                // includePoints method.
                mapProxy.fitMarkers(points, null, null);
            }
        } catch (JSONException e) {
            //NOSONAR
        }

    }

    // Reads the enable flag and passes it to mapProxy.setMyLocationEnabled.
    private void setIndoorEnable(java.util.Map<String, Object> rawParams) {
        // With null params the fail and complete steps return immediately, so nothing is reported.
        if (rawParams == null) {
            invokeFail(rawParams, "args is null");
            invokeComplete(rawParams);
            return;
        }

        Object value = rawParams.get("enable");
        boolean enable = false;
        if (value != null) {
            // A non-Boolean value throws ClassCastException; a missing value means false.
            enable = (boolean) value;
        }

        mapProxy.setMyLocationEnabled(enable);
    }


    // Passes a POI id and target floor to mapProxy.queryPlaces and routes its callbacks to the
    // success, fail and complete helpers.
    private void switchIndoorFloor(final java.util.Map<String, Object> rawParams) {
        if (rawParams == null) {
            return;
        }
        // Both values must be Strings or absent; other types throw ClassCastException.
        String poiid = (String) rawParams.get("poiId");
        String floor = (String) rawParams.get("toFloor");
        mapProxy.queryPlaces(poiid, floor, new BaseMapComponent.JsCallback() {
            @Override
            public void onSuccess() {
                verifySuccessCallback(rawParams);
            }

            @Override
            public void onFail(String s) {
            }

            @Override
            public void onCallback(Object... objects) {
                invokeFailWithArgs(rawParams, objects);
            }

            @Override
            public void onComplete() {
                invokeComplete(rawParams);
            }
        });

    }


    // Parses a space-separated padding string in top, right, bottom, left order with the same
    // shorthand rules as the JSON version, scaling each value by density.
    public static Rect parsePaddingString(String padding, float density) {
        Rect paddingRect = new Rect(0, 0, 0, 0);
        if (padding == null) {
            return paddingRect;
        }
        // Splitting on runs of spaces tolerates extra spacing: "  8   16 " gives ["8","16"].
        String[] paddingArray = padding.trim().split(" +");
        switch (paddingArray.length) {
            case 1: {
                int of = ValueConverter.toScaledInt(paddingArray[0], 0, density);
                paddingRect.set(of, of, of, of);
                break;
            }
            // Two values: the first is top and bottom, the second left and right; "8 16" gives
            // left 16, top 8, right 16, bottom 8 before scaling.
            case 2: {
                int topOrBottom = ValueConverter.toScaledInt(paddingArray[0], 0, density);
                int leftOrRight = ValueConverter.toScaledInt(paddingArray[1], 0, density);
                paddingRect.set(leftOrRight, topOrBottom, leftOrRight, topOrBottom);
                break;
            }
            // Three values: top, then left and right, then bottom.
            case 3: {
                int top = ValueConverter.toScaledInt(paddingArray[0], 0, density);
                int leftOrRight = ValueConverter.toScaledInt(paddingArray[1], 0, density);
                int bottom = ValueConverter.toScaledInt(paddingArray[2], 0, density);
                paddingRect.set(leftOrRight, top, leftOrRight, bottom);
                break;
            }
            // Four values map top, right, bottom, left into Rect's left, top, right, bottom order:
            // "1 2 3 4" gives left 4, top 1, right 2, bottom 3.
            case 4: {
                int top = ValueConverter.toScaledInt(paddingArray[0], 0, density);
                int right = ValueConverter.toScaledInt(paddingArray[1], 0, density);
                int bottom = ValueConverter.toScaledInt(paddingArray[2], 0, density);
                int left = ValueConverter.toScaledInt(paddingArray[3], 0, density);
                paddingRect.set(left, top, right, bottom);
                break;
            }
            // Five or more values leave zero padding.
            default:
                break;
        }
        return paddingRect;
    }

    // JSON array form of parsePaddingString with the same one-to-four value rules, each value
    // scaled by density; null or five or more values give zero padding.
    public Rect parsePadding(JSONArray padding) {
        Rect paddingRect = new Rect(0, 0, 0, 0);
        if (padding == null) {
            return paddingRect;
        }
        try {
            // Each case reads all its values before calling set, so a JSONException from any read
            // leaves the rect at all zeros.
            switch (padding.length()) {
                case 1: {
                    int of = ValueConverter.toScaledInt(padding.get(0), 0, density);
                    paddingRect.set(of, of, of, of);
                    break;
                }
                case 2: {
                    int topOrBottom = ValueConverter.toScaledInt(padding.get(0), 0, density);
                    int leftOrRight = ValueConverter.toScaledInt(padding.get(1), 0, density);
                    paddingRect.set(leftOrRight, topOrBottom, leftOrRight, topOrBottom);
                    break;
                }
                case 3: {
                    int top = ValueConverter.toScaledInt(padding.get(0), 0, density);
                    int leftOrRight = ValueConverter.toScaledInt(padding.get(1), 0, density);
                    int bottom = ValueConverter.toScaledInt(padding.get(2), 0, density);
                    paddingRect.set(leftOrRight, top, leftOrRight, bottom);
                    break;
                }
                case 4: {
                    int top = ValueConverter.toScaledInt(padding.get(0), 0, density);
                    int right = ValueConverter.toScaledInt(padding.get(1), 0, density);
                    int bottom = ValueConverter.toScaledInt(padding.get(2), 0, density);
                    int left = ValueConverter.toScaledInt(padding.get(3), 0, density);
                    paddingRect.set(left, top, right, bottom);
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {    //NOSONAR
        }
        // Rect's fields are left, top, right, bottom, which fitMarkers receives as the padding.
        return paddingRect;
    }

    // Builds {"southwest":{"latitude","longitude"},"northeast":{"latitude","longitude"}} from the
    // bounds, or returns null if a put fails.
    private JSONObject boundsToJson(LatLngBounds2 bounds) {
        try {
            JSONObject southwest = new JSONObject();
            southwest.put("latitude", bounds.southwest.latitude);
            southwest.put("longitude", bounds.southwest.longitude);

            JSONObject northeast = new JSONObject();
            northeast.put("latitude", bounds.northeast.latitude);
            northeast.put("longitude", bounds.northeast.longitude);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("southwest", southwest);
            jsonObject.put("northeast", northeast);
            return jsonObject;
        } catch (JSONException e) {
            Log.e(TAG, "Error:" + e);
        }
        return null;
    }

    // Fetches one marker icon URL through Fresco and hands the bitmap, or null on failure, to the
    // proxy together with the marker.
    private void loadMarkerIcon(final MarkerOptions2 marker) {
        if (TextUtils.isEmpty(marker.snippet)) {
            return;
        }
        // snippet holds the icon URL kept by fillMarker.
        Uri uri = Uri.parse(marker.snippet);

        // Animated images are decoded as a single static frame.
        ImageDecodeOptions options = ImageDecodeOptions.newBuilder()
                .setForceStaticImage(true)
                .setDecodePreviewFrame(true)
                .build();

        int width = 0;
        int height = 0;
        // Integer.MAX_VALUE marks an unset dimension: neither set means no resize, one set is used
        // for both (height 40 with width unset gives 40x40), both set are used as given.
        if (Integer.MAX_VALUE == marker.width
                && Integer.MAX_VALUE == marker.height) {
            width = 0;
            height = 0;
        } else if (Integer.MAX_VALUE == marker.width) {
            height = width = marker.height;
        } else if (Integer.MAX_VALUE == marker.height) {
            height = width = marker.width;
        } else {
            width = marker.width;
            height = marker.height;
        }
        // Resizing is requested only when both sizes are positive; zero or negative sizes fetch at
        // full size.
        ResizeOptions resizeOptions = width > 0 && height > 0 ? new ResizeOptions(width, height) : null;

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setImageDecodeOptions(options)
                .setAutoRotateEnabled(true)
                .setResizeOptions(resizeOptions)
                .build();
        // The null caller context is passed as Fresco's second argument.
        DataSource<CloseableReference<CloseableImage>> markerIconDataSource = Fresco
                .getImagePipeline().fetchDecodedImage(request, null);
        // Kept so clearMarkerIcons can close this fetch when markers are replaced or the component
        // is destroyed.
        markerIconSources.add(markerIconDataSource);

        // UiThreadImmediateExecutorService delivers the callbacks on the UI thread, so the proxy
        // calls below run there.
        markerIconDataSource
                .subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // A failed fetch still sends the marker to the proxy, with a null bitmap;
                        // network markers reach the proxy only through setMarkerIcon.
                        mapProxy.setMarkerIcon(null, marker);
                        Log.w(TAG, "markerIconDataSource onFailureImpl.show default marker icon");
                    }

                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        // A null or recycled bitmap is treated like a failed fetch.
                        if (bitmap == null || bitmap.isRecycled()) {
                            mapProxy.setMarkerIcon(null, marker);
                            Log.w(TAG, "markerIconDataSource onNewResultImpl failed.show default marker icon");
                            return;
                        }
                        // The marker takes the decoded bitmap's pixel size, which can differ from
                        // the requested resize size.
                        marker.width = bitmap.getWidth();
                        marker.height = bitmap.getHeight();
                        mapProxy.setMarkerIcon(bitmap, marker);
                    }
                }, UiThreadImmediateExecutorService.getInstance());
    }

    // Closes every stored fetch that is still open and empties the list, so completed and pending
    // icon loads from earlier markers no longer deliver.
    private void clearMarkerIcons() {
        for (DataSource<CloseableReference<CloseableImage>> dataSource : markerIconSources) {
            if (dataSource != null && !dataSource.isClosed()) {
                dataSource.close();
            }
        }
        // Cleared after closing so the next setMarkers starts with only its own fetches.
        markerIconSources.clear();
    }
}
