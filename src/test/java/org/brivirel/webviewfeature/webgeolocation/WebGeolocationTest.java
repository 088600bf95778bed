package org.brivirel.webviewfeature.webgeolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.Response2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A web app's system.webgeolocation getLocation through the bridge: a fresh system location is
 * answered with its coordinates; with the location service off the app gets code 1000.
 */
@RunWith(RobolectricTestRunner.class)
public class WebGeolocationTest {

    private List<Response2> getLocation(Activity activity) throws Exception {
        final View view = new View(activity);
        HybridView hybridView = (HybridView) Proxy.newProxyInstance(HybridView.class.getClassLoader(),
                new Class[] {HybridView.class},
                (proxy, method, args) -> "getWebView".equals(method.getName()) ? view : null);
        final List<Response2> answers = new CopyOnWriteArrayList<>();
        new ExtensionManager(null, new HybridManager(activity, hybridView)).invoke(
                "system.webgeolocation", "getLocation", "{}", "1", -1,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        answers.add(response);
                    }
                });
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(answers.isEmpty());
        return answers;
    }

    @Test
    public void aFreshSystemLocationIsAnswered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setTime(System.currentTimeMillis() - 500);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        Response2 answer = getLocation(activity).get(0);

        assertEquals(Response2.CODE_SUCCESS, answer.getCode());
        JSONObject data = (JSONObject) answer.getContent();
        assertEquals(48.85, data.getDouble("latitude"), 1e-6);
        assertEquals(2.35, data.getDouble("longitude"), 1e-6);
    }

    @Test
    public void locationServiceOffIsAnsweredWithItsError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);

        Response2 answer = getLocation(activity).get(0);

        assertEquals(1000, answer.getCode());
    }

    /** Calls getLocation; while no answer has come, the GPS provider reports reported (once it listens). */
    private Response2 getLocationReported(Activity activity, LocationManager manager, Location reported) throws Exception {
        final View view = new View(activity);
        HybridView hybridView = (HybridView) Proxy.newProxyInstance(HybridView.class.getClassLoader(),
                new Class[] {HybridView.class},
                (proxy, method, args) -> "getWebView".equals(method.getName()) ? view : null);
        final List<Response2> answers = new CopyOnWriteArrayList<>();
        new ExtensionManager(null, new HybridManager(activity, hybridView)).invoke(
                "system.webgeolocation", "getLocation", "{}", "1", -1,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        // the call's own return (SUCCESS) comes too; the answer is the other one
                        if (response != Response2.SUCCESS) {
                            answers.add(response);
                        }
                    }
                });
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            shadowOf(manager).simulateLocation(reported);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(answers.toString(), 1, answers.size());
        return answers.get(0);
    }

    private static Location stale(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis() - 60000);
        return location;
    }

    /**
     * With no fresh location and a provider on, getLocation listens and answers the location the
     * provider then reports, each call its own; once the providers are off it answers 203.
     */
    @Test
    public void aReportedLocationIsAnsweredUntilTheProvidersAreOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        for (Location reported : new Location[] {stale(48.85, 2.35), stale(52.52, 13.40)}) {
            Response2 answer = getLocationReported(activity, manager, reported);
            assertEquals(String.valueOf(answer.getContent()), Response2.CODE_SUCCESS, answer.getCode());
            JSONObject data = (JSONObject) answer.getContent();
            assertEquals(reported.getLatitude(), data.getDouble("latitude"), 1e-6);
            assertEquals(reported.getLongitude(), data.getDouble("longitude"), 1e-6);
        }

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals(203, getLocationReported(activity, manager, stale(0, 0)).getCode());
    }
}
