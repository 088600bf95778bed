/*
 * Base class for private game features. It decides whether the calling package is platform-signed
 * by comparing its Base64-encoded signing certificate with the signature stored for that package
 * in CacheStorage. Each decision is cached per package name in a static map that all feature
 * subclasses share. The makeResponse helpers wrap one key and value, or a map, into a JSON
 * Response.
 */
package com.vivo.hybrid.game.feature.privately;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GamePrivateFeature extends AbstractHybridFeature {

    private static final String TAG = "GamePrivateFeature";

    private static final int SIGN_TYPE_UNKNOWN = 0;
    private static final int SIGN_TYPE_PLATFORM = 1;
    private static final int SIGN_TYPE_NONE_PLATFORM = 2;

    /**
     * Maps a package name to SIGN_TYPE_PLATFORM or SIGN_TYPE_NONE_PLATFORM. A missing entry means
     * no decision has been made yet. The map is synchronized because features may be called from
     * several threads.
     */
    private static final Map<String, Integer> sSignTypes = Collections.synchronizedMap(new HashMap<String, Integer>());

    protected boolean isPlugin() {
        return GameRuntime.getInstance().isGameCard();
    }

    protected boolean isPlatformSignature(Request request) {
        String packageName = request.getApplicationContext().getPackage();
        Integer cachedSignType = sSignTypes.get(packageName);
        // Only an unknown result falls through to the full check below, so each package is fully
        // checked until a match or mismatch has been cached.
        int signType = cachedSignType == null ? SIGN_TYPE_UNKNOWN : cachedSignType;
        if (signType == SIGN_TYPE_PLATFORM) {
            return true;
        } else if (signType == SIGN_TYPE_NONE_PLATFORM) {
            return false;
        }
        // The cache is keyed by the request's package, while the certificate is read from the
        // activity's own package.
        Activity activity = request.getNativeInterface().getActivity();
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Exactly one signer is required. A missing signature array, or more than one signer,
            // returns false without caching, so the check runs again on the next call.
            if (info.signatures == null || info.signatures.length != 1) {
                LogUtils.logInfo(TAG, " get application sign null or length != 1");
                return false;
            }
            Signature signature = info.signatures[0];
            // Base64.DEFAULT inserts line breaks and a trailing newline, so the stored signature
            // only matches if it was encoded the same way.
            String accountSign = new String(Base64.encode(signature.toByteArray(), Base64.DEFAULT));
            String localSign = CacheStorage.getInstance(activity).getPackageSign(packageName);
            // TextUtils.equals is null-safe. A package with no stored signature yields null, which
            // never equals the encoded certificate, so it is cached as non-platform.
            if (TextUtils.equals(localSign, accountSign)) {
                sSignTypes.put(packageName, SIGN_TYPE_PLATFORM);
                return true;
            } else {
                LogUtils.logDebug(TAG, "signatures not same!");
                sSignTypes.put(packageName, SIGN_TYPE_NONE_PLATFORM);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package lookup failure is not cached and returns false.
            LogUtils.logError(TAG, "Fail to get package info for platform", e);
        }
        return false;
    }

    /**
     * For example, makeResponse("packageVersion", -1) yields a Response carrying
     * {"packageVersion":-1}. The String and boolean overloads build the same one-entry object.
     */
    protected Response makeResponse(String key, int value) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return makeResponse(params);
    }

    protected Response makeResponse(String key, String value) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return makeResponse(params);
    }

    protected Response makeResponse(String key, boolean value) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return makeResponse(params);
    }

    protected Response makeResponse(HashMap<String, Object> params) throws JSONException {
        JSONObject param = new JSONObject(params);
        return new Response(param);
    }
}
