package org.brivirel.vcard.features;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * system.package of a card, on the device's installed apps: hasInstalled {package} answers
 * {result}, getInfo {package} its {versionCode, versionName}, getSignatureDigests {package} the
 * SHA-256 digests of its signatures; install {package} opens the app's page in the device's app
 * store over the card's host activity ({result}: whether a store took it).
 */
public class PackageFeature extends FeatureExtension {
    private static final int CODE_NOT_INSTALLED = 1000;

    @Override
    public String getName() {
        return "system.package";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        JSONObject params = request.getJsonParams();
        String pkg = params == null ? null : params.optString("package");
        if (TextUtils.isEmpty(pkg)) {
            return new BridgeResponse(202, "package is required");
        }
        String action = request.getAction();
        PackageManager pm = request.getApplicationContext().getContext().getPackageManager();
        JSONObject result = new JSONObject();
        if ("install".equals(action)) {
            Activity activity = request.getNativeInterface() == null ? null
                    : request.getNativeInterface().getActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
            boolean found = activity != null && intent.resolveActivity(pm) != null;
            if (found) {
                activity.startActivity(intent);
            }
            result.put("result", found);
        } else {
            PackageInfo info;
            try {
                info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
            if ("hasInstalled".equals(action)) {
                result.put("result", info != null);
            } else if (info == null) {
                return new BridgeResponse(CODE_NOT_INSTALLED, "package not installed: " + pkg);
            } else if ("getInfo".equals(action)) {
                result.put("versionCode", info.versionCode);
                result.put("versionName", info.versionName);
            } else if ("getSignatureDigests".equals(action)) {
                JSONArray digests = new JSONArray();
                for (Signature signature : info.signatures == null ? new Signature[0] : info.signatures) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())) {
                        hex.append(String.format("%02x", b));
                    }
                    digests.put(hex.toString());
                }
                result.put("signatureDigests", digests);
            } else {
                return BridgeResponse.NO_ACTION;
            }
        }
        request.getCallback().callback(new BridgeResponse(result));
        return BridgeResponse.NO_RESULT;
    }
}
