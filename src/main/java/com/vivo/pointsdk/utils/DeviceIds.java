package com.vivo.pointsdk.utils;

import android.os.Build;

import com.vivo.pointsdk.listener.IdentifierCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Device identifiers from the callback the host app registered (empty without one), and the
 * device's model, system version, region and language.
 */
public final class DeviceIds {
    private static volatile IdentifierCallback sProvider;

    private DeviceIds() {
    }

    public static void setProvider(IdentifierCallback provider) {
        sProvider = provider;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getImei() {
        IdentifierCallback provider = sProvider;
        return provider == null ? "" : orEmpty(provider.getImei());
    }

    public static String getOaid() {
        IdentifierCallback provider = sProvider;
        return provider == null ? "" : orEmpty(provider.getOaid());
    }

    public static String getVaid() {
        IdentifierCallback provider = sProvider;
        return provider == null ? "" : orEmpty(provider.getVaid());
    }

    public static String getAaid() {
        IdentifierCallback provider = sProvider;
        return provider == null ? "" : orEmpty(provider.getAaid());
    }

    public static String getUfsid() {
        IdentifierCallback provider = sProvider;
        return provider == null ? "" : orEmpty(provider.getUfsid());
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
