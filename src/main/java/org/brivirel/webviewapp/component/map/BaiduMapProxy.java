/*
 * Adapts a native map SDK view to the hybrid web bridge's map component. createMapView builds a
 * MapView inside a MapFrameLayout and wires SDK listeners that forward clicks, camera changes and
 * indoor-map events to callbacks the bridge registers through the setters, while overlay drawing
 * is handed to a BaiduMapController. Reverse geocoding and city keyword search each run through an
 * SDK object that is recreated on every request and destroyed on release. Location display
 * combines permission requests, a location callback that converts WGS84 to GCJ02, and
 * onDirectionChanged, which pushes position, heading and accuracy to the map. Lifecycle calls
 * pause and resume the view, and activity destroy or stopAll tear it down on a posted task,
 * waiting 500 ms first if the view still has to be paused.
 */
package org.brivirel.webviewapp.component.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.mapcom.CoordType;
import com.baidu.mapcom.SDKInitializer;
import com.baidu.mapcom.map.BaiduMap;
import com.baidu.mapcom.map.BitmapDescriptor;
import com.baidu.mapcom.map.BitmapDescriptorFactory;
import com.baidu.mapcom.map.MapBaseIndoorMapInfo;
import com.baidu.mapcom.map.MapPoi;
import com.baidu.mapcom.map.MapStatus;
import com.baidu.mapcom.map.MapStatusUpdateFactory;
import com.baidu.mapcom.map.MapView;
import com.baidu.mapcom.map.Marker;
import com.baidu.mapcom.map.MyLocationConfiguration;
import com.baidu.mapcom.map.MyLocationData;
import com.baidu.mapcom.model.LatLng;
import com.baidu.mapcom.model.LatLngBounds;
import com.baidu.mapcom.search.core.PoiInfo;
import com.baidu.mapcom.search.core.SearchResult;
import com.baidu.mapcom.search.geocode.GeoCodeResult;
import com.baidu.mapcom.search.geocode.GeoCoder;
import com.baidu.mapcom.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapcom.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapcom.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapcom.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapcom.search.poi.PoiCitySearchOption;
import com.baidu.mapcom.search.poi.PoiDetailResult;
import com.baidu.mapcom.search.poi.PoiResult;
import com.baidu.mapcom.search.poi.PoiSearch;
import com.baidu.mapcom.search.sug.SuggestionSearch;
import com.baidu.mapcom.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.common.d.LocationCallback;
import org.brivirel.common.d.PermissionUtils;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.map.model.LatLng2;
import org.brivirel.webviewapp.component.map.model.LatLngBounds2;
import org.brivirel.webviewapp.component.map.model.LocationInfo;
import org.brivirel.webviewapp.component.map.model.MapFrameLayout;
import org.brivirel.webviewapp.component.map.model.MarkerOptions2;
import org.brivirel.webviewapp.component.map.model.OverlayStyle;
import org.brivirel.webviewapp.component.map.model.PanelState;
import org.brivirel.webviewapp.component.map.model.PlaceInfo;
import org.brivirel.webviewapp.component.map.model.PolygonOptions2;
import org.brivirel.webviewapp.component.map.model.PolylineOptions2;
import org.brivirel.webviewapp.component.map.model.RouteInfo;
import org.brivirel.webviewapp.component.map.model.SelectedPoi;
import org.brivirel.webviewapp.component.map.model.ViewConfig;

/**
 * Most public operations are no-ops or return null or a default until createMapView has built the
 * controller, and again after releaseResources clears it.
 */
public class BaiduMapProxy extends BaseMapComponent
        implements MapFrameLayout.StatusListener {
    /**
     * Offset between the SDK's zoom scale and the zoom exposed to callers, equal to log2(9 /
     * scaledDensity). It is fixed once per class load, so it does not follow font-scale changes
     * made while the process runs.
     */
    private static final float zoomOffset;
    /**
     * Recreated on each queryPoi call; the previous instance is destroyed first, and any remaining
     * instance is destroyed in releaseResources.
     */
    private GeoCoder geoCoder;
    /**
     * Recreated on each searchPlaces call in the same way as geoCoder.
     */
    private PoiSearch poiSearch;
    private SuggestionSearch suggestionSearch;
    /**
     * Set by onActivityDestroy; together with detached it makes onActivityStart, onActivityStop
     * and stopAll return early.
     */
    private boolean destroyed = false;
    /**
     * Tracks whether mapView.onPause was the last lifecycle call, so pauseMap never pauses twice
     * and destroyWithDelay knows whether it must pause before tearing down.
     */
    private boolean paused = false;
    /**
     * Set by stopAll before the delayed teardown that keeps the MapView alive when the webmap
     * provider is available.
     */
    private boolean detached = false;

    private MapFrameLayout mapFrameLayout;
    private MapView mapView;
    private BaiduMap baiduMap;
    private BaiduMapController controller;

    /**
     * Bridge callbacks stored by the public setters; each may be null, and every SDK listener
     * checks for null before forwarding.
     */
    private BaseMapComponent.LocationListener2 mapStatusCallback;
    private BaseMapComponent.ItemListener mapClickListener;
    private BaseMapComponent.DataCallback poiClickListener;
    private BaseMapComponent.SelectListener indoorListener;
    private BaseMapComponent.OverlayListener regionChangeListener;
    private BaiduMap.OnMarkerClickListener markerClickListener;
    /**
     * Kept in a field so fitMarkers can put it back after its temporary listener has run, and so
     * setMapStatusListener installs it only once.
     */
    private BaiduMap.OnMapStatusChangeListener mapStatusListener;

    static {
        Context context  = org.brivirel.runtime.Runtime.getInstance().getContext();
        initSdk(context);
        // Example: with scaledDensity 3.0 this is log(3) / log(2) ≈ 1.585, so SDK zoom 15 is
        // reported as 15 + 1 − 1.585 ≈ 14.415.
        float level = (float) (Math.log(9f / context.getResources().getDisplayMetrics().scaledDensity) / Math.log(2.0));
        zoomOffset = level;
    }
    public BaiduMapProxy(final WebHybridManager activity) {
        super(activity.getActivity(), activity, "baidu");
        // The package name is only set when the bridge has an application context; without one the
        // SDK keeps its default.
        if (activity.getApplicationContext() != null) {
            SDKInitializer.setQuickAppPackageName(activity.getApplicationContext().getPackage());
        }
    }

    private static void initSdk(Context context) {
        // The coordinate type is set before initialize so the SDK works in GCJ02 from the start;
        // location fixes are converted into this system in MyLocationListener.
        SDKInitializer.setCoordType(CoordType.GCJ02);
        WebMapProvider webMapProvider = (WebMapProvider)
                ProviderManager.getDefault().getProvider("webmap");
        // Without a registered "webmap" provider the SDK is never initialized here, and later map
        // calls depend on it having been initialized elsewhere.
        if (webMapProvider != null) {
            SDKInitializer.initialize(context.getApplicationContext(),
                    webMapProvider.resolveMapType("baidu"));
        }
    }

    @Override
    protected View createMapView() {
        // mapView, baiduMap and controller are assigned here and nowhere else, so createMapView
        // must run before any operation that uses them.
        mapView = new MapView(this.context);
        baiduMap = mapView.getMap();
        // Listeners are installed before the controller exists; each one checks controller for
        // null, so events arriving in that gap are ignored rather than failing.
        initMapControls();
        controller = new BaiduMapController(context, mapView, baiduMap, this.coordType);

        mapFrameLayout = new MapFrameLayout(this.context);
        // This proxy receives the frame's status events; removeMapFrame clears this link before
        // the frame is discarded.
        mapFrameLayout.setMapFrameLayoutStatusListener(this);
        // The map fills the frame in both directions.
        mapFrameLayout.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mapFrameLayout;
    }

    private void initMapControls() {
        // Tilt gestures start disabled and can be re-enabled through setLayerEnabled with
        // "enableOverlooking".
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        setMarkerClickListener();
        setMapStatusListener();
        setMapClickListener();
    }

    private void setMapClickListener() {
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map first hides open callouts, then reports the tapped point to
                // the bridge.
                if (controller != null) {
                    controller.hideCallouts();
                }
                if (mapClickListener != null) {
                    mapClickListener.onItemSelected(new LatLng2(latLng.latitude, latLng.longitude));
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                // The bridge is notified even when the SDK passes a null POI; it then receives a
                // SelectedPoi with no poi set.
                if (poiClickListener != null) {
                    SelectedPoi selectedPoi = new SelectedPoi();
                    if (mapPoi != null) {
                        SelectedPoi.PoiItem poi = new SelectedPoi.PoiItem();
                        poi.poiId = mapPoi.getUid();
                        poi.name = mapPoi.getName();
                        // A POI without a position is reported at latitude 0 and longitude 0
                        // instead of being dropped.
                        poi.latitude = mapPoi.getPosition() == null ? 0 : mapPoi.getPosition().latitude;
                        poi.longitude = mapPoi.getPosition() == null ? 0 : mapPoi.getPosition().longitude;
                        selectedPoi.setPoi(poi);
                    }
                    poiClickListener.onData(selectedPoi.toMap());
                }
            }
        });
    }

    private void setMapStatusListener() {
        // Guards against creating and installing a second listener if this is ever called again.
        if (mapStatusListener != null) {
            return;
        }
        mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                if (regionChangeListener != null) {
                    regionChangeListener.onShow();
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
                // Fixed callouts are cleared when a move begins and redrawn in
                // onMapStatusChangeFinish, so they are not shown at stale screen positions during
                // the move.
                if (null != controller) {
                    controller.clearFixedCallouts();
                }
                if (mapStatusCallback != null) {
                    // The begin event carries zero rotation and tilt; the real values are only
                    // reported with the end event.
                    mapStatusCallback.onLocationChanged("begin", 0f, 0f);
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                if (regionChangeListener != null) {
                    regionChangeListener.onHide();
                }
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // On finish the visible bounds are reported first and the end event with rotation
                // and tilt second, then the new center goes to the region listener.
                if (mapStatusCallback != null) {
                    LatLng2 updatedSouthwest =
                            new LatLng2(
                                    mapStatus.bound.southwest.latitude, mapStatus.bound.southwest.longitude);
                    LatLng2 updatedNortheast =
                            new LatLng2(
                                    mapStatus.bound.northeast.latitude, mapStatus.bound.northeast.longitude);

                    LatLngBounds2 latLngBounds =
                            new LatLngBounds2(
                                    updatedSouthwest,
                                    updatedNortheast);
                    mapStatusCallback.onStatusChanged(latLngBounds);
                    mapStatusCallback.onLocationChanged("end", mapStatus.rotate, mapStatus.overlook);
                }
                if (null != controller) {
                    controller.refreshFixedCallouts();
                }
                if (regionChangeListener != null) {
                    LatLng2 latLng2 = new LatLng2(mapStatus.target.latitude, mapStatus.target.longitude);
                    regionChangeListener.onSelect(latLng2);
                }
            }
        };
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
    }

    private void setMarkerClickListener() {
        markerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false without a controller leaves the click unhandled; returning true
                // after handing the marker to the controller marks it as consumed.
                if (null == controller) {
                    return false;
                }
                controller.handleMarkerClick(marker);
                return true;
            }
        };
        baiduMap.setOnMarkerClickListener(markerClickListener);
    }

    @Override
    protected void onDirectionChanged() {
        // model holds the last converted location fix; until one arrives there is nothing to draw.
        if (null == model) {
            return;
        }
        // accuracy is filled from mapZoom, which MyLocationListener sets to the fix's accuracy,
        // and direction comes from the sensor handling in the base class.
        MyLocationData locationData =
                new MyLocationData.Builder()
                        .direction(direction)
                        .accuracy(mapZoom)
                        .latitude(model.latitude)
                        .longitude(model.longitude)
                        .build();
        baiduMap.setMyLocationData(locationData);
        // The camera follows the position only once per locating request; clearing the flag stops
        // later fixes from moving the map again.
        if (locating) {
            locating = false;
            baiduMap.animateMapStatus(
                    MapStatusUpdateFactory.newLatLng(
                            new LatLng(model.latitude, model.longitude)));
        }
    }

    @Override
    public LatLng2 addMarker(final String data, final String coordStr,
                             double latitude, double longitude) {
        if (controller == null) {
            return null;
        }
        // Delegates to the controller's converter with the two strings as the coordinate types;
        // MyLocationListener calls the same method with "wgs84" and "gcj02". Returns null before
        // the controller exists.
        return controller.convertCoordinate(data, coordStr, latitude, longitude);
    }

    @Override
    public void addPolygons(List<MarkerOptions2> addPolygonsData) {
        if (controller != null) {
            // Existing markers are removed before the new list is set, so the list replaces rather
            // than adds to what is shown.
            controller.removeAllMarkers();
            controller.setMarkers(addPolygonsData);
        }
    }

    @Override
    public void addLines(List<PolylineOptions2> addLinesData) {
        if (controller != null) {
            // Each of these setters hands its list to the matching controller call and does
            // nothing when no controller exists.
            controller.setPolylines(addLinesData);
        }
    }

    @Override
    public void addCircles(List<PolygonOptions2> addCirclesData) {
        if (controller != null) {
            controller.setPolygons(addCirclesData);
        }
    }

    @Override
    public void addPolylines(List<PlaceInfo> list) {
        if (controller != null) {
            controller.setCircles(list);
        }
    }

    @Override
    public void addInfoWindows(List<RouteInfo> routeInfos) {
        if (controller != null) {
            controller.setGroundOverlays(routeInfos);
        }
    }

    @Override
    public void addGroundOverlays(List<ViewConfig> viewConfigs) {
        if (controller != null) {
            controller.setControls(viewConfigs);
        }
    }

    @Override
    public void setMarkerIcon(Bitmap bitmap, MarkerOptions2 options) {
        if (mapView != null && controller != null) {
            // Requires both the view and the controller; the controller adds the marker described
            // by options, drawn with the given bitmap.
            controller.addMarker(options, bitmap);
        }
    }

    @Override
    public void clearOverlays() {
        if (controller != null) {
            controller.removeAllMarkers();
        }
    }

    @Override
    public void insertMarker(int index,
                             final LatLng2 location, boolean autoRotate,
                             int duration, int timingFunc,
                             ActionCallback actionCallback,
                             JsCallback justCallback) {
        if (controller != null) {
            // Animation, auto-rotation and completion reporting are all handled by the controller;
            // without one, neither callback is invoked.
            controller.moveMarker(index, location, autoRotate, duration,
                    timingFunc, actionCallback, justCallback);
        }
    }

    @Override
    public void fitMarkers(final List<LatLng2> points, final Rect edgePadding,
                           final JsCallback callback) {
        // points must not be null. An empty list fails immediately with onFail followed by
        // onComplete, without touching the map.
        if (points.size() == 0) {
            if (callback != null) {
                callback.onFail("no points included");
                callback.onComplete();
            }
            return;
        }

        // When the view is missing this only logs and returns, and the callback is not invoked.
        if (mapView == null) {
            Log.e("BaiduMapProxy", "setIncludePoints mMapView is null.");
            return;
        }

        Rect edgePaddingTmp = edgePadding;
        if (null == edgePadding) {
            edgePaddingTmp = new Rect(0, 0, 0, 0);
        }

        //通过includes方法获取满足includes包含点的地图边界
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (LatLng2 data : points) {
            boundsBuilder.include(new LatLng(data.latitude, data.longitude));
        }
        LatLngBounds bounds = boundsBuilder.build();

        // These are the usable width and height after padding. Example: width 1000, left 100,
        // right 300 gives 600.
        int leftMargin = mapView.getWidth() - edgePaddingTmp.left - edgePaddingTmp.right;
        int bottomMargin = mapView.getHeight() - edgePaddingTmp.top - edgePaddingTmp.bottom;
        Point center = new Point();
        // The center of the padded area. With the numbers above, 1000/2 − (300 − 100)/2 = 400, the
        // midpoint of the span from 100 to 700.
        center.x = mapView.getWidth() / 2 - (edgePaddingTmp.right - edgePaddingTmp.left) / 2;
        center.y = mapView.getHeight() / 2 - (edgePaddingTmp.bottom - edgePaddingTmp.top) / 2;

        // A temporary listener replaces the shared one for the duration of the fit animation, so
        // bridge status and region callbacks do not fire for it; onMapStatusChangeFinish restores
        // the shared listener before reporting success.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                baiduMap.setOnMapStatusChangeListener(mapStatusListener);
                if (callback != null) {
                    callback.onSuccess();
                    callback.onComplete();
                }
            }
        });

        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, leftMargin,
                bottomMargin, center.x, center.y));
    }

    @Override
    public void setZoom(float size) {
        // Rebuilds the current status with only the rotation changed to the given value and
        // applies it without animation.
        MapStatus status =
                new MapStatus.Builder(baiduMap.getMapStatus()).rotate(size).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
    }

    @Override
    public void setRotate(float degree) {
        // The value is converted with toBaiduZoom and the map animates to that zoom level.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(toBaiduZoom(degree)));
    }

    @Override
    public void addOverlayLayer(OverlayStyle overlayStyle) {
        // The style is stored so setTrafficVisible can apply it again once permission is granted.
        this.mapConfig = overlayStyle;
        if (null == overlayStyle) {
            // With no style, the location layer uses the default icon (null) and one fixed color
            // constant for both stroke and fill.
            MyLocationConfiguration configuration =
                    new MyLocationConfiguration(
                            MyLocationConfiguration.LocationMode.NORMAL, true, null, 0x2687CEEB, 0x2687CEEB);
            baiduMap.setMyLocationConfiguration(configuration);
        } else {
            if (TextUtils.isEmpty(overlayStyle.label)) {
                MyLocationConfiguration configuration =
                        new MyLocationConfiguration(
                                MyLocationConfiguration.LocationMode.NORMAL,
                                true,
                                null,
                                overlayStyle.strokeColor,
                                overlayStyle.fillColor);
                baiduMap.setMyLocationConfiguration(configuration);
            } else {
                // A non-empty label is treated as a file path for the location icon.
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromPath(overlayStyle.label);
                MyLocationConfiguration configuration =
                        new MyLocationConfiguration(
                                MyLocationConfiguration.LocationMode.NORMAL,
                                true,
                                bitmap,
                                overlayStyle.strokeColor,
                                overlayStyle.fillColor);
                baiduMap.setMyLocationConfiguration(configuration);
            }
        }
    }

    @Override
    public void setMyLocationEnabled(boolean isEnable) {
        // The flag turns indoor maps on or off, and the indoor listener is installed only while
        // they are on.
        baiduMap.setIndoorEnable(isEnable);
        if (isEnable) {
            BaiduMap.OnBaseIndoorMapListener listener = new BaiduMap.OnBaseIndoorMapListener() {
                @Override
                public void onBaseIndoorMapMode(boolean isIndoorMode, MapBaseIndoorMapInfo mapBaseIndoorMapInfo) {
                    if (indoorListener != null) {
                        PanelState panelState = new PanelState();
                        PanelState.ItemInfo itemInfo = new PanelState.ItemInfo();
                        // Outside indoor mode, or without indoor info, the panel is reported
                        // hidden with empty floors and empty strings, so the bridge always
                        // receives a complete PanelState.
                        if (isIndoorMode && mapBaseIndoorMapInfo != null) {
                            panelState.setVisible(true);
                            itemInfo.setItems(mapBaseIndoorMapInfo.getFloors());
                            itemInfo.setTitle(mapBaseIndoorMapInfo.getCurFloor());
                            itemInfo.setSubtitle(mapBaseIndoorMapInfo.getID());
                        } else {
                            panelState.setVisible(false);
                            itemInfo.setItems(new ArrayList<String>());
                            itemInfo.setTitle("");
                            itemInfo.setSubtitle("");
                        }
                        panelState.setInfo(itemInfo);
                        indoorListener.onSelect(panelState);
                    }
                }
            };
            baiduMap.setOnBaseIndoorMapListener(listener);
        } else {
            baiduMap.setOnBaseIndoorMapListener(null);
        }
    }

    @Override
    public void queryPlaces(String id,
                            String floor, final JsCallback callback) {
        // callback must not be null, since every branch calls it. id and floor are passed to the
        // SDK in the order floor, id.
        MapBaseIndoorMapInfo.SwitchFloorError error
                = baiduMap.switchBaseIndoorMapFloor(floor, id);
        if (error == MapBaseIndoorMapInfo.SwitchFloorError.SWITCH_OK) {
            callback.onSuccess();
            callback.onComplete();
        } else {
            // Error codes: 1 floor info error, 2 floor overflow, 3 focused ID error, 4 switch
            // error and any other non-OK result.
            int code = 4;
            String message = "switch error";
            if (error == MapBaseIndoorMapInfo.SwitchFloorError.FLOOR_INFO_ERROR) {
                code = 1;
                message = "floor info error";
            } else if (error == MapBaseIndoorMapInfo.SwitchFloorError.FLOOR_OVERLFLOW) {
                code = 2;
                message = "floor overflow";
            } else if (error == MapBaseIndoorMapInfo.SwitchFloorError.FOCUSED_ID_ERROR) {
                code = 3;
                message = "focused ID error";
            } else if (error == MapBaseIndoorMapInfo.SwitchFloorError.SWITCH_ERROR) {
                code = 4;
                message = "switch error";
            }
            callback.onCallback(message, String.valueOf(code));
            callback.onComplete();
        }
    }

    @Override
    public void setOverlayListener(OverlayListener listener) {
        regionChangeListener = listener;
    }

    @Override
    public void queryPoi(final LatLng2 location, final PoiListCallback callback) {
        // Replacing the GeoCoder keeps at most one live instance held by this proxy.
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        geoCoder = GeoCoder.newInstance();
        final OnGetGeoCoderResultListener emptyListener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                //empty
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                List<LocationInfo> list = new ArrayList<>();
                // An error or missing result still ends with callback.onResult, here with an empty
                // list.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Log.d("BaiduMapProxy", "ReverseGeoCodeResult is null");
                } else {
                    String address = result.getAddress();
                    LocationInfo locationInfo = new LocationInfo();
                    // The reverse-geocoded address itself becomes the first entry, but only if it
                    // has a location, a non-empty address and a city.
                    if (result.getLocation() != null
                            && !TextUtils.isEmpty(address)
                            && !TextUtils.isEmpty(result.getAddressDetail().city)) {
                        locationInfo.address = address;
                        locationInfo.city = result.getAddressDetail().city;
                        locationInfo.latitude = result.getLocation().latitude;
                        locationInfo.longitude = result.getLocation().longitude;
                        list.add(locationInfo);

                    }

                    List<PoiInfo> poiList = result.getPoiList();
                    if (poiList != null && poiList.size() > 0) {
                        for (int index = 0; index < poiList.size(); index++) {
                            PoiInfo data = poiList.get(index);
                            // POIs missing a location, address or city are skipped, and entries
                            // that compare equal to one already in the list are dropped as
                            // duplicates.
                            if (data.location == null || TextUtils.isEmpty(data.address)
                                    || TextUtils.isEmpty(data.city)) {
                                continue;
                            }
                            LocationInfo tmpData = new LocationInfo();
                            tmpData.address = data.address;
                            tmpData.latitude = data.location.latitude;
                            tmpData.longitude = data.location.longitude;
                            tmpData.city = data.city;
                            tmpData.name = data.name;
                            if (list.contains(tmpData)) {
                                continue;
                            }
                            list.add(tmpData);
                        }
                    }
                }
                callback.onResult(list);
            }
        };

        LatLng latLng = new LatLng(location.latitude, location.longitude);
        geoCoder.setOnGetGeoCodeResultListener(emptyListener);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    @Override
    public void searchPlaces(final String id, final LocationInfo location,
                             final MarkerListCallback callback) {
        // As in queryPoi, the previous search object is destroyed before a new one is created.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        poiSearch = PoiSearch.newInstance();
        final OnGetPoiSearchResultListener emptyListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                List<LocationInfo> list = new ArrayList<>();
                // The second null check repeats the first; the branch that follows runs when the
                // result carries no POI list.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Log.d("BaiduMapProxy", "poiSearchResult is null");
                } else if (result == null || result.getAllPoi() == null) {
                    Log.d("BaiduMapProxy", "poiSearchResult getAllPoi is null");
                } else {
                    List<PoiInfo> poiInfos = result.getAllPoi();
                    for (int index = 0; index < poiInfos.size(); index++) {
                        PoiInfo data = poiInfos.get(index);
                        // The same filtering and de-duplication as in queryPoi, except that no
                        // address entry is added first.
                        if (data.location == null || TextUtils.isEmpty(data.address)
                                || TextUtils.isEmpty(data.city)) {
                            continue;
                        }
                        LocationInfo tmpData = new LocationInfo();
                        tmpData.address = data.address;
                        tmpData.latitude = data.location.latitude;
                        tmpData.longitude = data.location.longitude;
                        tmpData.city = data.city;
                        tmpData.name = data.name;
                        if (list.contains(tmpData)) {
                            continue;
                        }
                        list.add(tmpData);
                    }
                }
                callback.onResult(list);
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                //empty
            }
        };

        poiSearch.setOnGetPoiSearchResultListener(emptyListener);
        PoiCitySearchOption keyPoiCityOption = new PoiCitySearchOption();
        // Searches for the keyword id inside location.city, taking only the first page of up to 60
        // results.
        keyPoiCityOption.city(location.city);
        keyPoiCityOption.keyword(id);
        keyPoiCityOption.pageNum(0);
        keyPoiCityOption.pageCapacity(60);
        poiSearch.searchInCity(keyPoiCityOption);
    }

    @Override
    public void setTrafficVisible(boolean isShown) {
        // The flag is stored before any permission check, so it reflects the request even if
        // permission is later refused.
        this.compassEnabled = isShown;
        if (!isShown) {
            // Turning off disables the location layer and stops both location updates and the
            // orientation sensor.
            baiduMap.setMyLocationEnabled(false);
            stopLocation();
            unregisterSensor();
        } else {
            // Without location permission the service dialog is shown and nothing else happens;
            // the permission request runs only when the check passes.
            if (!PermissionUtils.hasLocationPermission(context)) {
                showLocationServiceDialog();
                return;
            }

            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                    new PermissionCallback() {
                        @Override
                        public void onResult(boolean isGrant) {
                            if (!isGrant) {
                                return;
                            }

                            BaiduMapProxy.this.baiduMap.setMyLocationEnabled(true);
                            // The stored style is applied again because the layer has just been
                            // enabled.
                            addOverlayLayer(mapConfig);
                            // The location callback is created lazily and reused across calls.
                            if (null == locationInfo) {
                                locationInfo = new MyLocationListener();
                            }
                            startLocation();
                            registerSensor();
                        }
                    });
        }
    }

    @Override
    protected void setLayerEnabled(String layerName, boolean enabled) {
        if (baiduMap == null) {
            return;
        }

        // Unknown layer names are ignored.
        if ("showCompass".equals(layerName)) {
            baiduMap.getUiSettings().setCompassEnabled(enabled);
        } else if ("enableRotate".equals(layerName)) {
            baiduMap.getUiSettings().setRotateGesturesEnabled(enabled);
        } else if ("enableScroll".equals(layerName)) {
            baiduMap.getUiSettings().setScrollGesturesEnabled(enabled);
        } else if ("enableZoom".equals(layerName)) {
            baiduMap.getUiSettings().setZoomGesturesEnabled(enabled);
        } else if ("enableOverlooking".equals(layerName)) {
            baiduMap.getUiSettings().setOverlookingGesturesEnabled(enabled);
        }
    }

    @Override
    public void moveToLocation(
            double latitude, double longitude, String coordType) {
        if (null == controller) {
            return;
        }
        // Coordinates are converted to the map's system only when a type is given and the
        // controller places the point in its conversion region; otherwise they are used as passed.
        if (!TextUtils.isEmpty(coordType)
                && controller.isInChinaRegion(latitude, longitude, coordType)) {
            LatLng2 point =
                    controller.toMapPoint(latitude, longitude, coordType);
            moveMapTo(point.latitude, point.longitude);
        } else {
            moveMapTo(latitude, longitude);
        }
    }

    private void moveMapTo(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        // Starting from the current status keeps zoom, rotation and tilt and moves only the
        // center, without animation.
        MapStatus status = new MapStatus.Builder(baiduMap.getMapStatus()).target(point).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
    }

    @Override
    public void moveToMyLocation() {
        // Same permission flow as setTrafficVisible, but only location updates are started; the
        // layer and sensor are left as they are.
        if (!PermissionUtils.hasLocationPermission(context)) {
            showLocationServiceDialog();
            return;
        }

        requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                new PermissionCallback() {
                    @Override
                    public void onResult(boolean isGrant) {
                        if (!isGrant) {
                            return;
                        }

                        Log.d("BaiduMapProxy", "onPermission accessed.");
                        if (null == locationInfo) {
                            locationInfo = new MyLocationListener();
                        }
                        startLocation();
                    }
                });
    }

    @Override
    public LatLng2 getCenterMarker() {
        LatLng latLng = baiduMap.getMapStatus().target;
        if (latLng == null) {
            return null;
        }

        return new LatLng2(latLng.latitude, latLng.longitude);
    }

    @Override
    public Point getMapCenterPoint() {
        // Returns a copy, so callers cannot change the SDK's own Point.
        Point point = baiduMap.getMapStatus().targetScreen;
        if (point == null) {
            return null;
        }

        return new Point(point.x, point.y);
    }

    @Override
    public LatLngBounds2 getMapStatus() {
        // The same null check is not made in getCenterMarker, getMapType or getZoom.
        if (baiduMap.getMapStatus() == null) {
            return null;
        }

        LatLngBounds bounds = baiduMap.getMapStatus().bound;
        return new LatLngBounds2(
                toLatLngModel(bounds.southwest),
                toLatLngModel(bounds.northeast));
    }

    @Override
    public List<String> getSupportedTypes() {
        // A new list is built on each call, so callers may modify it.
        List<String> types = new ArrayList<>();
        types.add("wgs84");
        types.add("gcj02");
        return types;
    }

    @Override
    public String getMapType() {
        LatLng latLng = baiduMap.getMapStatus().target;
        if (null == latLng) {
            return "";
        }

        // Reports the coordinate type in use at the current center.
        return getLocationString(latLng.latitude, latLng.longitude);
    }

    @Override
    public String getLocationString(double latitude, double longitude) {
        // CommonUtil.isInChina takes longitude before latitude, the reverse of this method's
        // parameters.
        if (CommonUtil.getInstance()
                .isInChina(longitude, latitude)) {
            return "gcj02";
        }

        return "wgs84";
    }

    @Override
    public String convertCoord(
            double latitude, double longitude, String coordType) {
        if (null == controller) {
            // Without a controller "gcj02" is returned for any point.
            return "gcj02";
        }

        if (controller.isInChinaRegion(latitude, longitude, coordType)) {
            return "gcj02";
        }

        return "wgs84";
    }

    @Override
    public float getZoom() {
        // The SDK zoom is shifted into the public scale; setRotate applies the inverse conversion.
        float zoom = baiduMap.getMapStatus().zoom;
        return toPublicZoom(zoom);
    }

    private void destroyWithDelay(final boolean destroyMapView) {
        // Teardown is posted through ThreadUtils2 instead of running inside the lifecycle call.
        ThreadUtils2.post(new Runnable() {
            @Override
            public void run() {
                // A view that is still running is paused first, and removal and release wait 500
                // ms after that; an already paused view is released at once.
                if (!paused) {
                    pauseMap();

                    ThreadUtils2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeMapFrame();
                            releaseResources(destroyMapView);
                        }
                    }, 500);
                } else {
                    removeMapFrame();
                    releaseResources(destroyMapView);
                }
            }
        });
    }

    private void removeMapFrame() {
        if (mapFrameLayout != null) {
            // The status listener is cleared before the frame is detached, so removal no longer
            // reports to this proxy.
            mapFrameLayout.setMapFrameLayoutStatusListener(null);
            ViewParent parent = mapFrameLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mapFrameLayout);
            }
            mapFrameLayout.removeAllViews();
            mapFrameLayout = null;
        }
    }

    private void releaseResources(boolean destroyMapView) {
        // Listeners are cleared before the controller and search objects are released, so SDK
        // events arriving during teardown are not forwarded.
        clearMapListeners();
        if (controller != null) {
            controller.clear();
            controller = null;
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        WebMapProvider webMapProvider = (WebMapProvider) ProviderManager.getDefault()
                .getProvider("webmap");
        // When the webmap provider is available the view is only hidden, and destroyed only when
        // the caller asks for it; without the provider it is destroyed in every case.
        if (null != webMapProvider && webMapProvider.isAvailable()) {
            if (mapView != null) {
                mapView.setVisibility(View.INVISIBLE);
            }
            if (destroyMapView) {
                destroyMapView();
            }
        } else {
            destroyMapView();
        }
    }

    private void destroyMapView() {
        // mapView is set to null so resumeMap, pauseMap and this method do nothing afterwards.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    private void clearMapListeners() {
        if (baiduMap != null) {
            // The marker click listener is not cleared here; it stops acting once controller is
            // null.
            baiduMap.setOnMapClickListener(null);
            baiduMap.setOnMapStatusChangeListener(null);
            baiduMap.setOnBaseIndoorMapListener(null);
        }
    }

    @Override
    public void setStatusListener(StatusListener listener) {
        // Listeners set through this and the other controller setters are dropped if they arrive
        // before createMapView.
        if (null != controller) {
            controller.setControlClickListener(listener);
        }
    }

    @Override
    public void onActivityStart() {
        // Resuming is skipped once the component has been detached or destroyed; onActivityResume
        // has no such check and relies on resumeMap's null check.
        if (isDetachedOrDestroyed()) {
            return;
        }
        registerSensor();
        resumeMap();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        resumeMap();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        pauseMap();
    }

    @Override
    public void onActivityStop() {
        if (isDetachedOrDestroyed()) {
            return;
        }
        pauseMap();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The flag is set before the delayed teardown is posted, so lifecycle calls arriving in
        // the meantime are ignored.
        destroyed = true;
        destroyWithDelay(true);
    }

    @Override
    public void stopAll() {
        super.stopAll();
        // A second stopAll, or one after destroy, returns before scheduling another teardown.
        if (isDetachedOrDestroyed()) {
            return;
        }
        detached = true;
        // Passing false keeps the MapView alive when the webmap provider is available.
        destroyWithDelay(false);
    }

    private void resumeMap() {
        if (mapView != null) {
            mapView.onResume();
            paused = false;
        }
    }

    private void pauseMap() {
        if (mapView != null && !paused) {
            mapView.onPause();
            paused = true;
        }
    }


    @Override
    public void setCodeCallback(CodeCallback listener) {
        if (controller != null) {
            controller.setCalloutClickListener(listener);
        }
    }

    @Override
    public void setScaleListener(ScaleListener listener) {
        if (controller != null) {
            controller.setScaleListener(listener);
        }
    }

    @Override
    public void setCompleteCallback(CompleteCallback callback) {
        if (callback == null) {
            // Passing null removes any load callback set earlier.
            baiduMap.setOnMapLoadedCallback(null);
            return;
        }
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void setLocationListener(LocationListener2 callback) {
        mapStatusCallback = callback;
    }

    @Override
    public void setItemListener(ItemListener listener) {
        mapClickListener = listener;
    }

    @Override
    public void setDataCallback(DataCallback listener) {
        poiClickListener = listener;
    }

    @Override
    public void setSelectListener(SelectListener listener) {
        indoorListener = listener;
    }

    /**
     * Receives location fixes after permission is granted and turns each one into a map update.
     */
    public class MyLocationListener implements LocationCallback {
        @Override
        public void onLocationChanged(double latitude, double longitude, float accuracy) {
            if (controller == null) {
                return;
            }
            mapZoom = accuracy;
            // Fixes arrive as WGS84 and are converted to GCJ02 to match the SDK's coordinate type;
            // the accuracy is kept in mapZoom for the location data.
            model = controller.convertCoordinate("wgs84",
                    "gcj02", latitude, longitude);
            onDirectionChanged();
        }
    }

    private LatLng2 toLatLngModel(LatLng latLng) {
        return new LatLng2(latLng.latitude, latLng.longitude);
    }

    private float toPublicZoom(float baiduZoom) {
        // Example with zoomOffset ≈ 1.585: SDK zoom 15 becomes 14.415. toBaiduZoom reverses this
        // exactly.
        return baiduZoom + 1.0F - zoomOffset;
    }

    private float toBaiduZoom(float publicZoom) {
        return publicZoom - 1.0F + zoomOffset;
    }

    private boolean isDetachedOrDestroyed() {
        return detached || destroyed;
    }
}
