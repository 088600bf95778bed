package org.brivirel.features;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system.device feature: getInfo answers the device's info (getDeviceInfo builds it, with the
 * operating system getOperatingSystem() names), getOAID the device's advertising id
 * (getOaidResponse, from getOaid(context); none on a device without an identifier service).
 */
public class Device extends FeatureExtension {

    public static final String FEATURE_NAME = "system.device";

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    protected ActionResponse invokeAction(ActionRequest request) throws Exception {
        String action = request.action();
        if ("getInfo".equals(action)) {
            return new ActionResponse(getDeviceInfo(request));
        } else if ("getOAID".equals(action)) {
            return getOaidResponse(request);
        }
        return super.invokeAction(request);
    }

    /** The device's advertising id (OAID); empty when the device offers none. */
    protected String getOaid(Context context) {
        return "";
    }

    /** getOAID: {"oaid": id}. */
    protected ActionResponse getOaidResponse(ActionRequest request) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("oaid", getOaid(request.installedAppContext().context()));
        return new ActionResponse(result);
    }

    /** getInfo: brand, maker, model, the operating system, language, region and screen size. */
    protected JSONObject getDeviceInfo(ActionRequest request) throws JSONException {
        Context context = request.installedAppContext().context();
        String[] operatingSystem = getOperatingSystem();
        Locale locale = Locale.getDefault();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("product", Build.PRODUCT);
        info.put("osType", operatingSystem[0]);
        info.put("osVersionName", operatingSystem[1]);
        info.put("osVersionCode", Build.VERSION.SDK_INT);
        info.put("language", locale.getLanguage());
        info.put("region", locale.getCountry());
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        info.put("screenDensity", metrics.density);
        return info;
    }

    /** The operating system's name and version. */
    public String[] getOperatingSystem() {
        return new String[]{"android", Build.VERSION.RELEASE};
    }
}
