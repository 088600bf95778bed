/*
 * Extends the base device feature with values taken from this platform. The OAID is read through
 * IdentifierManager only when it reports support, with an empty string otherwise. Each OAID
 * request is also sent to the statistics reporter, together with the calling app's package and the
 * support flag. Device info from the superclass gains a normalized device type, a density ratio
 * and, for one fixed package only, the app's version code. The operating system pair comes from
 * system properties.
 */
package com.vivo.hybrid;

import android.content.Context;
import android.util.DisplayMetrics;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.identifier.IdentifierManager;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * change fall action for {@link org.brivirel.features.Device}.
 */
public class Device extends org.brivirel.features.Device {
    private final String TAG = Device.class.getSimpleName();

    @Override
    protected String getOaid(Context context) {
        // Both the support check and the read use the application context. When support is
        // missing, an error is logged and an empty string is returned instead of null.
        if (IdentifierManager.isSupported(context.getApplicationContext())) {
            return IdentifierManager.getOAID(context.getApplicationContext());
        }
        Logger.error(TAG, "this device has not support get oaid yet");
        return "";
    }

    @Override
    protected ActionResponse getOaidResponse(ActionRequest request) throws JSONException {
        // This context comes from the hybrid manager's activity, while the report below uses the
        // installed app's own context.
        Context context = request.hybridManager().getActivity();
        JSONObject result = new JSONObject();
        String oaid = "";
        boolean support = IdentifierManager.isSupported(context.getApplicationContext());
        if (support) {
            Logger.info(TAG, "this device support get oaid ");
            oaid = IdentifierManager.getOAID(context.getApplicationContext());
        }
        // The report is sent before the response is built, so it fires whether or not OAID is
        // supported. In the unsupported case the reported oaid is empty.
        reportOaid(request, support, oaid);
        result.put("oaid", oaid);
        return new ActionResponse(result);
    }

    private void reportOaid(ActionRequest request, boolean isSupported, String oaid) {
        Context context = request.installedAppContext().context();
        String pkg = request.installedAppContext().packageName();
        Map<String, String> params = new HashMap<>();
        params.put("app_package", pkg);
        // Support is sent as the string 1 or 0.
        params.put("isSupport", isSupported ? "1" : "0");
        params.put("oaid", oaid);
        StatisticsReporter.reportEvent(context,
                "00493|022",
                params,true);
    }

    private final String platformVersionKey = "fullPlatformVersion";

    @Override
    protected JSONObject getDeviceInfo(ActionRequest request) throws JSONException {
        JSONObject extra = super.getDeviceInfo(request);
        String deviceType = DeviceInfo.getDeviceType();
        // Any type other than tablet or foldable, including null, is reported as phone.
        if ("tablet".equals(deviceType)) {
            extra.put("deviceType", "tablet");
        } else if ("foldable".equals(deviceType)) {
            extra.put("deviceType", "foldable");
        } else {
            extra.put("deviceType", "phone");
        }
        float density = DensityControlUtils.getCurrentDensity();
        // This is the ratio to the default density of 160 dpi, so a current density of 480 gives
        // 3.0. A density of zero or less yields -1 as a marker.
        float lastScreenStandardDensity = density > 0f ? density / DisplayMetrics.DENSITY_DEFAULT : -1f;
        extra.put("screenStandardDensity", lastScreenStandardDensity);

        // Only this one package gets the fullPlatformVersion key; every other app's result has no
        // such entry.
        if ("org.hap.govaffairs".equals(request.installedAppContext().packageName())) {
            extra.put(platformVersionKey,PackageUtils2.getAppVersionCode(request.installedAppContext().context()));
        }

        return extra;
    }

    @Override
    public String[] getOperatingSystem() {
        // The version is a double turned into text, so a value of 14 becomes "14.0". The array
        // holds the name first, then the version.
        String operatingSystem = Double.toString(SystemPropertiesUtils.getOsVersion());
        return new String[]{SystemPropertiesUtils.getOsName(), operatingSystem};
    }
}
