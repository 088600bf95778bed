/*
 * Base for native map components that wraps subclass-specific rendering with shared lifecycle,
 * location, compass and permission handling. createView first registers mapType with the "webmap"
 * provider when one exists, then asks the subclass for its view. With compassEnabled set, resume
 * registers the orientation sensor and start restarts location updates, while stop and destroy end
 * both. Sensor readings that move more than one degree update direction and call
 * onDirectionChanged, and location results go to the locationInfo listener, which stopLocation
 * clears.
 */
package org.brivirel.webviewapp.component.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import java.util.List;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.permission.DialogHelper;
import org.brivirel.bridge.permission.PermissionActionListener;
import org.brivirel.common.location.LocationHelper;
import org.brivirel.common.location.LocationListener;
import org.brivirel.component.callback.ComponentHostCallbacks;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.map.model.LatLng2;
import org.brivirel.webviewapp.component.map.model.LatLngBounds2;
import org.brivirel.webviewapp.component.map.model.LocationInfo;
import org.brivirel.webviewapp.component.map.model.MarkerOptions2;
import org.brivirel.webviewapp.component.map.model.OverlayStyle;
import org.brivirel.webviewapp.component.map.model.PanelState;
import org.brivirel.webviewapp.component.map.model.PlaceInfo;
import org.brivirel.webviewapp.component.map.model.PolygonOptions2;
import org.brivirel.webviewapp.component.map.model.PolylineOptions2;
import org.brivirel.webviewapp.component.map.model.RouteInfo;
import org.brivirel.webviewapp.component.map.model.ViewConfig;
import org.brivirel.widgets.R;

public abstract class BaseMapComponent implements ComponentHostCallbacks, SensorEventListener {

    protected String mapType;
    /**
     * Defaults to gcj02, one of the two names CoordinateType accepts.
     */
    protected String coordType = "gcj02";
    protected Context context;
    /**
     * Controls both whether the orientation sensor is registered and whether location runs
     * continuously or just once.
     */
    protected boolean compassEnabled;
    protected WebHybridManager hybridManager;
    protected LatLng2 model;
    protected OverlayStyle mapConfig;
    /**
     * Listener handed to LocationHelper; stopLocation sets it to null, so onActivityStart restarts
     * location only after a new one is assigned.
     */
    protected LocationListener locationInfo;
    /**
     * Last heading in whole degrees, set just before onDirectionChanged is called.
     */
    protected int direction;
    protected float mapZoom;
    /**
     * Starts true and is set true again by each startLocation; nothing in this class clears it.
     */
    protected boolean locating = true;

    private LocationHelper locationHelper;
    private SensorManager sensorManager;
    /**
     * Previous raw sensor reading, starting at 0, compared with each new one.
     */
    private float lastSensorValue;

    /**
     * mapType is required because createView registers it with the provider; context and
     * hybridManager are stored without checks.
     */
    protected BaseMapComponent(Context context, WebHybridManager hybridManager, String mapType) {
        this.context = context;
        this.hybridManager = hybridManager;
        if (mapType == null) {
            throw new IllegalArgumentException("mapType cant't be null.");
        }
        this.mapType = mapType;
    }

    /**
     * final so provider registration always comes before createMapView; with no provider,
     * registration is skipped but the view is still created.
     */
    public final View createView() {
        WebMapProvider mapProvider = (WebMapProvider) ProviderManager.getDefault().getProvider("webmap");
        if (mapProvider != null) {
            mapProvider.registerMapType(mapType);
        }
        return createMapView();
    }

    @Override
    public void onActivityCreate() {
    }


    @Override
    public void onActivityStart() {
        // Location restarts only when the compass is in use and a listener is still set.
        if (compassEnabled && locationInfo != null) {
            startLocation();
        }
    }

    @Override
    public void onActivityPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
        registerSensor();
    }

    @Override
    public void onActivityStop() {
        stopLocation();
        // Both location and the sensor stop, so the component gets no updates while the activity
        // is stopped.
        unregisterSensor();
    }

    @Override
    public void onActivityDestroy() {
        stopLocation();
        unregisterSensor();
    }

    @Override
    public void onUserLeaveHint() {
    }

    /**
     * Same teardown as stop and destroy, for callers outside the lifecycle.
     */
    public void stopAll() {
        stopLocation();
        unregisterSensor();
    }

    protected void registerSensor() {
        // Nothing is registered unless compassEnabled.
        if (!compassEnabled) return;
        if (sensorManager == null) {
            sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
        }
        // Removes any earlier registration of this component before adding a new one at UI rate.
        unregisterSensor();
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    protected void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    protected void startLocation() {
        locating = true;
        if (locationHelper == null) {
            locationHelper = new LocationHelper(context);
        }
        // A null listener still starts the helper, but nothing in this class receives the results.
        if (locationInfo != null) {
            locationHelper.addListener(locationInfo);
        }
        // Compass mode needs ongoing fixes; otherwise a single fix is requested.
        if (compassEnabled) {
            locationHelper.startContinuous();
        } else {
            locationHelper.startOnce();
        }
    }

    protected void stopLocation() {
        // With no listener set nothing is stopped; the helper object is kept for reuse.
        if (locationHelper != null && locationInfo != null) {
            locationHelper.removeListener(locationInfo);
            locationHelper.stop();
            locationInfo = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values[0] is the azimuth in degrees.
        float tmpValue = event.values[0];
        // Readings within one degree of the previous event are ignored: after 90.4, a reading of
        // 91.0 changes nothing, while 92.0 sets direction to 92 and notifies the subclass.
        // lastSensorValue updates on every event, so the threshold is measured between consecutive
        // readings.
        if (Math.abs(tmpValue - lastSensorValue) > 1) {
            this.direction = (int) tmpValue;
            onDirectionChanged();
        }
        lastSensorValue = tmpValue;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void requestPermissions(String[] permissions, final PermissionCallback callback) {
        final Activity activity = hybridManager.getActivity();
        // When the activity is missing, finishing or destroyed, nothing is requested and callback
        // is never called.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            DialogHelper.getInstance().requestPermissions(hybridManager, permissions, new PermissionActionListener() {
                @Override
                public void onGranted() {
                    // Results are posted to the UI thread, and a null callback is skipped.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    });
                }

                @Override
                public void onDenied(int index, boolean neverAskedAgain) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows a message whose only button closes it, and dismisses it automatically the next time
     * the host resumes.
     */
    protected void showLocationServiceDialog() {
        final Activity activity = hybridManager.getActivity();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.permission_request_location_service);
            builder.setPositiveButton(R.string.dlg_permission_ok, null);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            ActivityResultListener activityResultListener = new ActivityResultListener() {
                @Override
                public void onResume() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The listener removes itself on the first resume, so it acts once per dialog.
                    hybridManager.removeLifecycleListener(this);
                    super.onResume();
                }
            };
            hybridManager.addLifecycleListener(activityResultListener);
            dialog.show();
        }
    }

    /**
     * Called only from createView, after provider registration.
     */
    protected abstract View createMapView();

    public abstract void setCompleteCallback(CompleteCallback completeCallback);

    public abstract List<String> getSupportedTypes();

    public abstract String getMapType();

    public abstract String getLocationString(double latitude, double longitude);

    public abstract void moveToLocation(double latitude, double longitude, String coordType);

    //添加mark点到地图上
    public abstract LatLng2 addMarker(String url, String title, double latitude, double longitude);

    public abstract void setZoom(float scale);

    public abstract void fitMarkers(List<LatLng2> latLng2List, Rect padding, JsCallback callback);

    public abstract void searchPlaces(String query, LocationInfo currentLocationInfo, MarkerListCallback callback);

    public abstract void insertMarker(int markerId, LatLng2 latLng2, boolean isLocation, int width, int height, ActionCallback actionCallback, JsCallback jsCallback);

    public abstract void setMarkerIcon(Bitmap bitmap, MarkerOptions2 markerOptions);

    public abstract void setMyLocationEnabled(boolean visible);

    public abstract void queryPlaces(String query, String city, JsCallback callback);



    public abstract float getZoom();

    public abstract void addPolygons(List<MarkerOptions2> markerOptions2List);

    public abstract void addCircles(List<PolygonOptions2> polygonOptions2List);

    public abstract void addPolylines(List<PlaceInfo> placeInfoList);

    public abstract void addLines(List<PolylineOptions2> polylineOptions2List);

    public abstract void addGroundOverlays(List<ViewConfig> viewConfigList);

    public abstract void addInfoWindows(List<RouteInfo> routeInfoList);

    public abstract void setStatusListener(StatusListener statusListener);

    public abstract void setItemListener(ItemListener listener);

    public abstract void setDataCallback(DataCallback callback);

    public abstract void addOverlayLayer(OverlayStyle overlayStyle);

    public abstract void setScaleListener(ScaleListener listener);

    public abstract void setTrafficVisible(boolean visible);

    protected abstract void setLayerEnabled(String type, boolean enabled);

    public abstract void moveToMyLocation();

    public abstract void clearOverlays();

    public abstract String convertCoord(double latitude, double longitude, String from);

    public abstract void queryPoi(LatLng2 latLng2, PoiListCallback callback);

    public abstract void setCodeCallback(CodeCallback codeCallback);

    public abstract void setLocationListener(LocationListener2 listener);

    public abstract void setOverlayListener(BaseMapComponent.OverlayListener overlayListener);

    public abstract LatLng2 getCenterMarker();

    public abstract Point getMapCenterPoint();

    public abstract LatLngBounds2 getMapStatus();

    public abstract void setRotate(float rotate);

    public abstract void setSelectListener(SelectListener selectListener);


    /**
     * Invoked from onSensorChanged after direction has been updated.
     */
    protected abstract void onDirectionChanged();

    public interface MarkerListCallback {
        void onResult(List<LocationInfo> list);
    }

    public interface PoiListCallback {
        void onResult(List<LocationInfo> list);
    }

    public interface OverlayListener {
        void onShow();

        void onHide();

        void onSelect(LatLng2 latLng2);
    }

    public interface StatusListener {
        void onStatus(int status);
    }

    public interface ScaleListener {
        void onScaleChanged(int zoom);
    }

    public interface SelectListener {
        void onSelect(PanelState panelState);
    }

    public interface ItemListener {
        void onItemSelected(LatLng2 latLng2);
    }

    public interface DataCallback {
        void onData(java.util.Map<String, Object> options);
    }

    public interface JsCallback {
        void onCallback(Object... args);

        void onSuccess();

        void onComplete();

        void onFail(String message);
    }

    public interface ActionCallback {
        void onAction();
    }

    public interface CodeCallback {
        void onCode(int code);
    }

    public interface PermissionCallback {
        void onResult(boolean result);
    }

    public interface CompleteCallback {
        void onComplete();
    }

    public interface LocationListener2 {
        void onLocationChanged(String button, float x, float y);

        void onStatusChanged(LatLngBounds2 latLngBounds2);
    }

}
