/*
 * Supplies native package decisions for the runtime: opening a store page to install an app, and
 * two checks on app-to-app jumps driven by JSON arrays in runtime settings. Both checks share one
 * entry format, an object whose rpk field names the source package and whose app array lists
 * target packages, where "all" in either place matches any package. The blacklist turns a match
 * into a block, and the dialog whitelist turns a match into skipping the dialog.
 */
package org.dornetor.vivo.main.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.PackageUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.common.utils.ReportUtils2;
import org.dornetor.nativepackage.NativePackageProvider;
import org.dornetor.runtime.QuickAppConfigManager;
import org.dornetor.sdk.util.SdkLogger;

public class VivoNativePackageProvider extends NativePackageProvider {

    @Override
    public boolean installPackage(Context context, String pkg, String source) {
        // Uses the market details URI; when the preferred store package is installed the intent is
        // pinned to it and tagged with the source, otherwise any activity that handles the URI may
        // open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (PackageUtils2.isPackageInstalled(context, "com.evmerel.appstore")) {
            intent.setPackage("com.evmerel.appstore");
            ReportUtils2.putSourceExtras(intent, "org.dornetor.vivo", source, "");
        }
        // Only a missing activity yields false; other exceptions from startActivity reach the
        // caller. True means an activity was started, not that the package got installed.
        boolean ret = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ret = false;
            SdkLogger.error("VivoNativePackageProviderImpl", "install package fail,", e);
        }
        return ret;
    }

    @Override
    public boolean isInRouterBlacklist(Context context, String sourcePkg, String targetPkg) {
        JSONArray routerBlackArray = null;
        try {
            String globalConfigJsonStr = QuickAppConfigManager.getInstance().getSetting("routerAppBlacklistNew");
            if (!TextUtils.isEmpty(globalConfigJsonStr)) {
                routerBlackArray = new JSONArray(globalConfigJsonStr);
            }
        } catch (JSONException e) {
            SdkLogger.error("VivoNativePackageProviderImpl", "inRouterForbiddenList e", e);
        }
        // An empty or unparsable setting, or a null package, means no block; the setting is still
        // read and parsed before the packages are checked.
        if (routerBlackArray == null || sourcePkg == null || targetPkg == null) {
            return false;
        }
        for (int i = 0; i < routerBlackArray.length(); i++) {
            // Each entry has its own try, so a malformed entry or a missing key is logged and
            // skipped while later entries are still checked.
            try {
                JSONObject routerBlackObject = routerBlackArray.getJSONObject(i);
                String vivoConfigRpk = routerBlackObject.getString("rpk");
                // "all" is compared case-insensitively but a package name must match exactly; e.g.
                // {"rpk":"ALL","app":["com.a"]} blocks any source jumping to com.a.
                if ("all".equals(vivoConfigRpk.toLowerCase()) || sourcePkg.equals(vivoConfigRpk)) {
                    JSONArray matchArray = routerBlackObject.getJSONArray("app");
                    for (int index = 0; index < matchArray.length(); index++) {
                        String matchName = matchArray.getString(index);
                        if (targetPkg.equals(matchName) || "all".equals(matchName.toLowerCase())) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                SdkLogger.error("VivoNativePackageProviderImpl", "get router app blacklist fail,", e);
            }
        }
        return false;
    }

    @Override
    public boolean needsOpenAppDialog(Context context, String sourcePkg, String targetPkg) {
        // This one fixed target never gets a dialog, whatever the setting holds.
        if ("com.vivo.hybrid".equals(targetPkg)) {
            return false;
        }

        JSONArray routerDialogArray = null;
        try {
            String globalConfigJsonStr = QuickAppConfigManager.getInstance().getSetting("openAppDialogWhitelistNew");
            if (!TextUtils.isEmpty(globalConfigJsonStr)) {
                routerDialogArray = new JSONArray(globalConfigJsonStr);
            }
        } catch (JSONException e) {
            SdkLogger.error("VivoNativePackageProviderImpl", "inRouterDialogList e", e);
        }
        // Unlike the blacklist, missing config or a null package falls back to showing the dialog.
        if (routerDialogArray == null || sourcePkg == null || targetPkg == null) {
            return true;
        }
        // Targets matched by the whitelist are opened without a dialog
        for (int i = 0; i < routerDialogArray.length(); i++) {
            try {
                JSONObject routerDialogObject = routerDialogArray.getJSONObject(i);
                String vivoConfigRpk = routerDialogObject.getString("rpk");
                if ("all".equals(vivoConfigRpk.toLowerCase()) || sourcePkg.equals(vivoConfigRpk)) {
                    JSONArray matchArray = routerDialogObject.getJSONArray("app");
                    for (int index = 0; index < matchArray.length(); index++) {
                        String matchName = matchArray.getString(index);
                        if (targetPkg.equals(matchName) || "all".equals(matchName.toLowerCase())) {
                            return false;
                        }
                    }
                }
            } catch (JSONException e) {
                SdkLogger.error("VivoNativePackageProviderImpl", "get router dialog whitelist fail,", e);
            }
        }

        // Reached when no entry matched; a malformed entry is skipped as in isInRouterBlacklist,
        // so it can only leave the dialog on.
        return true;
    }
}
