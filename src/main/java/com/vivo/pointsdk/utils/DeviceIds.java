package com.vivo.pointsdk.utils;

import android.os.Build;

import com.vivo.pointsdk.listener.j;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Device identifiers from the callback the host app registered (empty without one), and the
 * device's model, system version, region and language.
 */
public final class DeviceIds {
    private static volatile j sProvider;

    private DeviceIds() {
    }

    public static void setProvider(j provider) {
        sProvider = provider;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getImei() {
        j provider = sProvider;
        return provider == null ? "" : orEmpty(provider.a());
    }

    public static String getOaid() {
        j provider = sProvider;
        return provider == null ? "" : orEmpty(provider.b());
    }

    public static String getVaid() {
        j provider = sProvider;
        return provider == null ? "" : orEmpty(provider.c());
    }

    public static String getAaid() {
        j provider = sProvider;
        return provider == null ? "" : orEmpty(provider.d());
    }

    public static String getUfsid() {
        j provider = sProvider;
        return provider == null ? "" : orEmpty(provider.e());
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Model, system version, region and language as one JSON object.
     */
    public static String getBaseInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", getModel());
            json.put("osVersion", getOsVersion());
            json.put("region", getRegion());
            json.put("language", getLanguage());
        } catch (JSONException e) {
            Logger.warn("DeviceIds", "build base info failed", e);
        }
        return json.toString();
    }
}
