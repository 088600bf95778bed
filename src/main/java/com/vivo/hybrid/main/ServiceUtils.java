/*
 * Checks caller packages. isTrusted first accepts preinstalled packages and otherwise falls back
 * to a built-in map from package name to expected SHA-256 signing digest.
 */
package com.vivo.hybrid.main;

import android.content.Context;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
    public static boolean isInLocalList(Context context, String caller) {
        try {
            // A package passes only if it is listed in this map and its current SHA-256 signature
            // string equals the stored value. Any other caller returns false.
            JSONObject jsonObject = new JSONObject("{\"com.vivo.vhome\":\"8963449feef5f6f39ad65bb18127668554288e46c5b45d69847d9875cc0441ac\"}");
            if (jsonObject.has(caller) && jsonObject.getString(caller).equals(PackageUtils2.getSignatureSha256(context, caller))) {
                Logger.debug("ServiceUtils", "in local list " + caller);
                return true;
            }
        } catch (JSONException e) {
            Logger.warn("ServiceUtils", "json errer ", e);
        }

        return false;
    }

    public static boolean isTrusted(Context context, String caller) {
        // The || short-circuits, so the signature lookup runs only for packages that are not
        // preinstalled.
        return PackageUtils2.isPreinstalledApp(context, caller) || isInLocalList(context, caller);
    }
}
