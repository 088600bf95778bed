package org.brivirel.vcard.features.privately.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ShortcutHelper;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.common.utils.PackageUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageHandler {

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
        if (packageName.equals("com.vivo.hybrid.game.center")) {
            boolean hasGameCenterShortcut = ShortcutHelper.hasGameCenterShortcut(activity);
            context.getCallback().respond(new BridgeResponse(Boolean.valueOf(hasGameCenterShortcut)));

        } else {
            boolean ret = PackageUtils.isPackageInstalled(activity, packageName);
            context.getCallback().respond(new BridgeResponse(Boolean.valueOf(ret)));
        }
    }

}
