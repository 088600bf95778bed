package org.brivirel.webviewfeature.authsetting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.permission.PermissionCallback;
import org.brivirel.bridge.permission.PermissionManager;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONObject;

/**
 * The "system.authsetting" feature: getSetting answers, under "authSetting", whether each scope's
 * Android permission is granted; authorize asks the user for the permission of "scope" and
 * answers success when granted, user denied when not.
 */
public class AuthSetting extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.authsetting";
    protected static final String PARAM_SCOPE = "scope";
    /** Each scope a page names, with the Android permission it stands for. */
    private static final Map<String, String> SCOPES = new LinkedHashMap<>();

    static {
        SCOPES.put("scope.userLocation", "android.permission.ACCESS_FINE_LOCATION");
        SCOPES.put("scope.record", "android.permission.RECORD_AUDIO");
        SCOPES.put("scope.camera", "android.permission.CAMERA");
        SCOPES.put("scope.writePhotosAlbum", "android.permission.WRITE_EXTERNAL_STORAGE");
        SCOPES.put("scope.addPhoneContact", "android.permission.WRITE_CONTACTS");
        SCOPES.put("scope.bluetooth", "android.permission.BLUETOOTH_CONNECT");
    }

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(final Request2 request) throws Exception {
        switch (request.getAction()) {
            case "getSetting": {
                Context context = request.getSource().getContext();
                JSONObject authSetting = new JSONObject();
                for (Map.Entry<String, String> scope : SCOPES.entrySet()) {
                    authSetting.put(scope.getKey(), context.checkSelfPermission(scope.getValue())
                            == PackageManager.PERMISSION_GRANTED);
                }
                return new Response2(new JSONObject().put("authSetting", authSetting));
            }
            case "authorize": {
                String permission = SCOPES.get(request.getParams().optString(PARAM_SCOPE));
                if (TextUtils.isEmpty(permission)) {
                    return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "unknown scope");
                }
                PermissionManager.getInstance().requestPermissions(request.getHybridManager(),
                        new String[] {permission}, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                request.getCallback().callback(Response2.SUCCESS);
                            }

                            @Override
                            public void onRejected(int requestCode, boolean neverAskAgain) {
                                request.getCallback().callback(
                                        Response2.getUserDeniedResponse(neverAskAgain));
                            }
                        });
                return null;
            }
            default:
                return super.invokeInner(request);
        }
    }
}
