package org.brivirel.vcard.features;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.vivo.hybrid.common.util.DeviceIdProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * system.device of a card: getInfo and getAdvertisingId (the quick-app Device feature's getOAID)
 * are the platform's Device feature's (com.vivo.hybrid.Device); the other facts are read from the device: the user id
 * (Android id), device id (IMEI), serial, cpu info, total and available storage, and the platform
 * (this package) and host (the card's host activity's package) versions.
 */
public class Device extends HandOnFeature {

    public Device() {
        super(new com.vivo.hybrid.Device());
    }

    @Override
    public String getName() {
        return "system.device";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        String action = request.getAction();
        return "getAdvertisingId".equals(action) ? "getOAID" : action;
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if ("getAdvertisingId".equals(request.getAction()) && response.getCode() == Response2.CODE_SUCCESS) {
            JSONObject result = new JSONObject();
            result.put("advertisingId", ((JSONObject) response.getContent()).optString("oaid"));
            return new BridgeResponse(result);
        }
        return super.toCardResponse(request, response);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if ("getInfo".equals(action) || "getAdvertisingId".equals(action)) {
            return super.invoke(request);
        }
        Context context = request.getApplicationContext().getContext();
        JSONObject result = new JSONObject();
        if ("getUserId".equals(action)) {
            result.put("userId", getAndroidId(context));
        } else if ("getDeviceId".equals(action)) {
            result.put("deviceId", DeviceIdProvider.getImei(context));
        } else if ("getId".equals(action)) {
            JSONObject params = request.getJsonParams();
            JSONArray types = params == null ? null : params.optJSONArray("type");
            if (types == null || types.length() == 0) {
                return answer(request, new BridgeResponse(202, "type is required"));
            }
            for (int i = 0; i < types.length(); i++) {
                String type = types.optString(i);
                if ("device".equals(type)) {
                    result.put(type, DeviceIdProvider.getImei(context));
                } else if ("user".equals(type)) {
                    result.put(type, getAndroidId(context));
                } else if ("mac".equals(type)) {
                    // apps are given no hardware address since Android 6
                    result.put(type, "02:00:00:00:00:00");
                }
            }
        } else if ("getSerial".equals(action)) {
            result.put("serial", getSerial());
        } else if ("getCpuInfo".equals(action)) {
            result.put("cpuInfo", new String(Files.readAllBytes(new File("/proc/cpuinfo").toPath()),
                    StandardCharsets.UTF_8));
        } else if ("getTotalStorage".equals(action) || "getAvailableStorage".equals(action)) {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            if ("getTotalStorage".equals(action)) {
                result.put("totalStorage", stat.getTotalBytes());
            } else {
                result.put("availableStorage", stat.getAvailableBytes());
            }
        } else if ("__getPlatform".equals(action)) {
            PackageInfo platform = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            result.put("versionName", platform.versionName);
            result.put("versionCode", platform.versionCode);
            return new BridgeResponse(result);
        } else if ("__getHost".equals(action)) {
            String host = request.getNativeInterface() == null ? context.getPackageName()
                    : request.getNativeInterface().getActivity().getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(host, 0);
            result.put("package", host);
            result.put("versionName", info.versionName);
            result.put("versionCode", info.versionCode);
            return new BridgeResponse(result);
        } else {
            return BridgeResponse.NO_ACTION;
        }
        return answer(request, new BridgeResponse(result));
    }

    private static BridgeResponse answer(RequestContext request, BridgeResponse response) {
        request.getCallback().callback(response);
        return BridgeResponse.NO_RESULT;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static String getSerial() {
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return Build.UNKNOWN;
        }
    }
}
