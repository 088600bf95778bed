package org.brivirel.vcard.features.privately.handler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ShortcutHelper;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.cache.CacheStorage;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.common.utils.IconUtils;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.common.shortcut.ShortcutResultHandler;
import org.brivirel.vcard.common.utils.PackageUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageHandler {

    /**
     * Accepts any request and never calls the callback, so a card invoking this action receives no
     * reply from it.
     */
    public static void noOp(final RequestContext context) throws JSONException {
        // do nothing
    }

    // 检查手机是否安装了某个应用
   public static void checkPackageInstalled(final RequestContext context) throws JSONException {
        final Activity activity = context.getNativeInterface().getActivity();
        JSONObject object = context.getJsonParams();
        if(object == null) {
            context.getCallback().respond(new BridgeResponse(202, "Invalid Argument"));
            return;
        }
        String packageName = object.optString("packageName");

        if (TextUtils.isEmpty(packageName)) {
            context.getCallback().respond(new BridgeResponse(202,
                "lack of packageName argument"));
            return;
        }
        // This one package name is answered by whether a game-center shortcut exists, via
        // ShortcutHelper, rather than by asking PackageUtils whether the package is installed;
        // every other name goes to PackageUtils.
        if (packageName.equals("com.vivo.hybrid.game.center")) {
            boolean hasGameCenterShortcut = ShortcutHelper.hasGameCenterShortcut(activity);
            context.getCallback().respond(new BridgeResponse(Boolean.valueOf(hasGameCenterShortcut)));

        } else {
            boolean ret = PackageUtils.isPackageInstalled(activity, packageName);
            context.getCallback().respond(new BridgeResponse(Boolean.valueOf(ret)));
        }
    }


    // 询问平台是否已有本应用的桌面图标
    public static void shortcutHasInstalled(final RequestContext context) throws JSONException {
        final Activity activity = context.getNativeInterface().getActivity();
        // The package asked about is the calling card's own, taken from its app info, not a value
        // supplied in the request parameters.
        final Request request = new Request("Shortcut");
        request.addParam("packageName", context.getAppInfo().getPackage());
        // The Hybrid call is issued from a task run by ThreadUtils2 instead of directly on the
        // calling thread.
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String response) {
                        // Starts as false so that a non-zero code, or code 0 with a body such as
                        // "{}" where getBoolean throws, still produces a boolean reply instead of
                        // an error.
                        boolean isShortcutExist = false;
                        if (code == 0) {
                            try {
                                isShortcutExist = new JSONObject(response).getBoolean("Response");
                            } catch (JSONException e) {
                                CardLogger.d("PackageHandler", "parsing error", e);
                            }
                        }
                        context.getCallback().respond(new BridgeResponse(Boolean.valueOf(isShortcutExist)));
                    }
                });
            }
        });
    }

    // 为已缓存的快应用创建桌面图标, 桌面确认后回调成功
    public static void installShortcut(final RequestContext context) throws JSONException {
        final Activity activity = context.getNativeInterface().getActivity();
        JSONObject object = context.getJsonParams();
        if (object == null) {
            context.getCallback().respond(new BridgeResponse(202, "Invalid Argument"));
            return;
        }
        final String packageName = object.optString("packageName");
        final String appName = object.optString("appName");
        // Both names are required; an empty appName is reported with the same "lack of packageName
        // argument" message as an empty packageName.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
            context.getCallback().respond(new BridgeResponse(202, "lack of packageName argument"));
            return;
        }
        // The icon is looked up in the local cache for the package; a null URI is reported as code
        // 201, and no shortcut is attempted.
        Uri iconUri = CacheStorage.getInstance(activity).getCache(packageName).getIconUri();
        if (iconUri == null) {
            context.getCallback().respond(new BridgeResponse(201, "package do not exist"));
            return;
        }
        IconUtils.getIconBitmapAsync(activity, iconUri, new IconUtils.OnIconLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/" + packageName));
                boolean requested = ShortcutResultHandler.getInstance().install(activity, packageName, appName,
                        bitmap, launchIntent, new ShortcutResultHandler.Callback() {
                            @Override
                            public void onResult(boolean success) {
                                context.getCallback().respond(success ? BridgeResponse.SUCCESS
                                        : new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "install fail"));
                            }
                        });
                // When install reports that no request was made, the failure is answered here;
                // when a request was made, the answer comes from onResult instead.
                if (!requested) {
                    context.getCallback().respond(new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "install fail"));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // An icon load failure ends the request with a generic error, and no shortcut is
                // requested.
                context.getCallback().respond(new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "get icon failed"));
            }
        });
    }
}
