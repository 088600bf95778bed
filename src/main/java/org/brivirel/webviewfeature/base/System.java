/*
 * Answers the web layer's system queries: "getSystemInfo" replies through the request callback,
 * "getSystemInfoSync" returns the same data directly, and "onMemoryWarning" registers a listener
 * that forwards trim-memory levels. Both info actions share buildSystemInfo, which reads display
 * metrics, the top page view, the runtime permission provider, Bluetooth, location settings and
 * Wi-Fi into one JSON object. Pixel sizes are converted to density-independent units by dividing
 * by the display density and truncating. Failures while building are turned into an error response
 * rather than thrown to the caller.
 */
package org.brivirel.webviewfeature.base;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;

import java.util.Locale;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.permission.PermissionProvider;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.page.WebPageManager;
import org.brivirel.webviewapp.view.NavigationBar;
import org.brivirel.webviewapp.view.PageView;
import org.json.JSONException;
import org.json.JSONObject;

@Extensions(value = {
        @Extension2(name = "getSystemInfo", permissions = {
                "brand", "model", "pixelRatio", "windowWidth", "windowHeight", "statusBarHeight",
                "language", "version", "system", "platform", "fontSizeSetting", "SDKVersion",
                "cameraAuthorized", "locationAuthorized", "microphoneAuthorized", "bluetoothEnabled",
                "locationEnabled", "wifiEnabled"}),
        @Extension2(name = "getSystemInfoSync", parameters = {
                @Parameter(name = "brand"), @Parameter(name = "model"),
                @Parameter(name = "pixelRatio"), @Parameter(name = "windowWidth"),
                @Parameter(name = "windowHeight"), @Parameter(name = "statusBarHeight"),
                @Parameter(name = "language"), @Parameter(name = "version"),
                @Parameter(name = "system"), @Parameter(name = "platform"),
                @Parameter(name = "fontSizeSetting"), @Parameter(name = "SDKVersion"),
                @Parameter(name = "cameraAuthorized"), @Parameter(name = "locationAuthorized"),
                @Parameter(name = "microphoneAuthorized"), @Parameter(name = "bluetoothEnabled"),
                @Parameter(name = "locationEnabled"), @Parameter(name = "wifiEnabled")}),
        @Extension2(name = "onMemoryWarning", scopes = "level")})
public class System extends WebFeatureExtension {
    @Override
    public Response2 invoke(Request2 request) throws JSONException {
        String action = request.getAction();
        // The async action always returns SUCCESS here; the real payload, or its error response,
        // reaches the page only through the callback.
        if ("getSystemInfo".equals(action)) {
            request.getCallback().respond(buildSystemInfo(request));
        } else if ("getSystemInfoSync".equals(action)) {
            // The sync action hands back whatever buildSystemInfo produced, which may be an error
            // response instead of the info object.
            return buildSystemInfo(request);
        } else if ("onMemoryWarning".equals(action)) {
            listenMemoryWarning(request);
        } else {
            Log.e("system.system", "unsupport action");
            // An unknown action reports its error through the callback, yet the method still falls
            // through to return SUCCESS.
            request.getCallback().respond(new Response2(Response2.CODE_GENERIC_ERROR, "unsupport action"));
        }
        return Response2.SUCCESS;
    }

    private void listenMemoryWarning(final Request2 request) {
        // Each call registers a separate callback on the Application, so every later trim event
        // responds on this request's callback, once per registration.
        request.getHost().getActivity().getApplication().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The level is passed through exactly as the system reports it.
                    jsonObject.put("level", level);
                    request.getCallback().respond(new Response2(jsonObject));
                } catch (JSONException e) {
                    Log.e("System", "onTrimMemory error : " + e.getMessage());
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }
        });
    }

    // Builds the info object shared by the async and sync actions. The host must be a WebAppHost,
    // because it is cast to one below to reach the page manager.
    private Response2 buildSystemInfo(Request2 request) {
        Context context = request.getHost().getActivity();
        Resources resources = context.getResources();
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);

            DisplayMetrics metrics = resources.getDisplayMetrics();
            info.put("pixelRatio", metrics.density);
            // Screen size in dp, truncated: 1080 px wide at density 2.75 gives 392.7, stored as
            // 392. These two keys are added alongside the declared fields.
            info.put("screenWidth", (int) (metrics.widthPixels / metrics.density));
            info.put("screenHeight", (int) (metrics.heightPixels / metrics.density));

            WebAppHost webAppHost = (WebAppHost) request.getHost();
            // Window size stays 0 when there is no page manager or no top page, and the error is
            // only logged.
            int windowWidth = 0;
            int windowHeight = 0;
            WebPageManager pageManager = webAppHost.getPageManager();
            if (pageManager != null) {
                PageView view = pageManager.getTopPageView();
                if (view != null) {
                    // The window size comes from the top page's webview, not the screen, so it
                    // excludes bars outside that view.
                    windowWidth = (int) (view.getWebviewWidth() / metrics.density);
                    windowHeight = (int) (view.getWebviewHeight() / metrics.density);
                } else {
                    Log.e("System", "getTopPageView fail.");
                }
            } else {
                Log.e("System", "pageManager is null");
            }
            info.put("windowWidth", windowWidth);
            info.put("windowHeight", windowHeight);
            int statusBarHeight = NavigationBar.getStatusBarHeight(context);
            // Status bar height in dp, for example 72 px at density 3.0 becomes 24.
            info.put("statusBarHeight", ((int) (statusBarHeight / metrics.density)));
            info.put("language", Locale.getDefault().getLanguage());
            // "version" is stored as a string, while "SDKVersion" below holds the same number as
            // an int.
            info.put("version", String.valueOf(1200));
            info.put("system", "Android " + Build.VERSION.RELEASE);
            info.put("platform", "android");
            Button button = new Button(context);
            // Reports the default text size of a freshly built Button, in pixels truncated to int,
            // with no density conversion unlike the other sizes.
            info.put("fontSizeSetting", (int) button.getTextSize());
            info.put("SDKVersion", 1200);
            boolean cameraSupport = false;
            boolean locationSupport = false;
            boolean microphoneSupport = false;
            // All three permission flags stay false when no "permission" provider is available.
            PermissionProvider provider = (PermissionProvider) ProviderManager.getDefault().getProvider("permission");
            if (provider != null) {
                // Each permission is checked on its own with a one-element array, so index 0 is
                // its only result, and 0 counts as granted.
                cameraSupport = provider.checkPermissions(request.getApplicationContext().getPackage(),
                        new String[]{Manifest.permission.CAMERA})[0] == 0;
                locationSupport = provider.checkPermissions(request.getApplicationContext().getPackage(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION})[0] == 0;
                microphoneSupport = provider.checkPermissions(request.getApplicationContext().getPackage(),
                        new String[]{Manifest.permission.RECORD_AUDIO})[0] == 0;
            } else {
                Log.e("System", "get runtime permission provider fail.");
            }
            info.put("cameraAuthorized", cameraSupport);
            info.put("locationAuthorized", locationSupport);
            info.put("microphoneAuthorized", microphoneSupport);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter, as on a device without Bluetooth, is reported as disabled.
            info.put("bluetoothEnabled", (bluetoothAdapter == null) ? false : bluetoothAdapter.isEnabled());
            try {
                int mode = android.provider.Settings.Secure.getInt(request.getApplicationContext()
                        .getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
                // Only modes 1 and 3 count as enabled, and any other value gives false.
                info.put("locationEnabled", (mode == 1) || (mode == 3));
            } catch (Settings.SettingNotFoundException e) {
                Log.e("system.system", e.getMessage());
                // A missing LOCATION_MODE setting is treated as location disabled, not as an
                // error.
                info.put("locationEnabled", false);
            }
            WifiManager wifiManager = (WifiManager) request.getApplicationContext().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            info.put("wifiEnabled", wifiManager.isWifiEnabled());
            return new Response2(info);
        } catch (JSONException e) {
            // Both catches name the failure "getSystemInfo", even when the sync action called.
            return getExceptionResponse("getSystemInfo", e);
        } catch (SecurityException e) {
            return getExceptionResponse("getSystemInfo", e);
        }
    }

    @Override
    public String getName() {
        // The same string is also used as the log tag for unsupported actions.
        return "system.system";
    }

}
