/*
 * Decides whether the installed payment plugin is too old and, if so, shows a dialog that can send
 * the user to the plugin's app store page. shouldUpdateSDKPlugin compares the plugin's version
 * code with a threshold. showUpdateDialog connects the dialog buttons to the caller's listener, to
 * updateSDKPlugin and to analytics events. updateSDKPlugin falls back to opening a web page in a
 * browser when the store intent cannot be started.
 */
package com.vivo.hybrid.game.feature.service.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.dialog.SdkPluginUpdateDialog;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;
import com.vivo.unionsdkold.i;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏支付相关工具类，检查支付插件版本并引导升级
 */
public class GamePayManager {

    private static final String TAG = "GamePayHelper";
    /**
     * The lowest plugin version code treated as current; shouldUpdateSDKPlugin returns false at or
     * above it.
     */
    private static final int UNION_PAY_SUPPORT_REALNAME_VERSION = 3300;
    /**
     * Public constants for the store intent: the package it is limited to, the parts of its market
     * URI, and the keys of its extra parameter map.
     */
    public static final String APPSTORE_PACKAGE = "com.evmerel.appstore";

    public static final String APPSTORE_SCHEME = "market";
    public static final String APPSTORE_AUTHORITY = "details";
    public static final String APPSTORE_PARAM_ID = "id";
    public static final String APPSTORE_PARAM_VERSION = "th_version";
    public static final String APPSTORE_PARAM_NAME = "th_name";
    public static final String APPSTORE_PARAM_AUTO_DOWN = "is_auto_down";
    public static final String APPSTORE_PARAM_EXTRA = "param";
    public static final String APPSTORE_PARAM_GAME = "th_game";

    /**
     * Tells the caller how the user left the update dialog; each method is called after the dialog
     * is dismissed and before any store jump or report.
     */
    public interface UpdateDlgListener {
        void onAccept();
        void onReject();
        void onBackPressed();
    }

    /**
     * Returns true whenever the reported version code is below 3300; for example, 3299 gives true,
     * while 3300 or 3301 give false.
     */
    public static boolean shouldUpdateSDKPlugin(Context context) {
        int versionCode = PackageUtils2.getVersionCode(context, "com.vivo.sdkplugin");
        if (versionCode >= UNION_PAY_SUPPORT_REALNAME_VERSION) {
            LogUtils.logInfo(TAG, "Union sdk plugin support real name register.");
            return false;
        }
        return true;
    }

    private static boolean updateSDKPlugin(Context context) {
        final Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = new Uri.Builder()
                .scheme(APPSTORE_SCHEME)
                .authority(APPSTORE_AUTHORITY)
                .appendQueryParameter(APPSTORE_PARAM_ID, "com.vivo.sdkplugin")
                .build();
        intent.setPackage(APPSTORE_PACKAGE);
        intent.setData(uri);

        HashMap<String, String> params = new HashMap<>();
        params.put(APPSTORE_PARAM_ID, String.valueOf(0));
        params.put(APPSTORE_PARAM_AUTO_DOWN, String.valueOf(false));
        params.put(APPSTORE_PARAM_NAME, "com.vivo.sdkplugin");
        params.put(APPSTORE_PARAM_VERSION, String.valueOf(976));
        params.put(APPSTORE_PARAM_GAME, context.getPackageName());
        // The HashMap travels as a Serializable extra under the "param" key.
        intent.putExtra(APPSTORE_PARAM_EXTRA, params);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.logError(TAG, "jump to appStore exception, pkg=" + context.getPackageName(), e);
            return openByBrowser(context, "https://appstore.example/detail/1873310");
        }
    }

    /**
     * Tries a specific browser package first, then any app that handles ACTION_VIEW for the URL.
     * Returns false for a null context, an empty URL, or when neither start finds an activity.
     */
    private static boolean openByBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setPackage("com.vivo.browser");
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // ignore
        }
        // Reached only after the package-limited attempt threw ActivityNotFoundException.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            i.a(TAG, "can't find Acme browser, open with default browser");
            return true;
        } catch (ActivityNotFoundException e) {
            i.d(TAG, "openByBrowser, can't find browser");
        }
        return false;
    }

    public static void showUpdateDialog(Activity activity, String pkgName, UpdateDlgListener listener) {

        // A null, finishing or destroyed activity cannot host the dialog, so the call does nothing
        // and no listener method runs.
        if (!isActive(activity)) {
            return;
        }

        final SdkPluginUpdateDialog dialog = new SdkPluginUpdateDialog(activity);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.makeToast(activity,
                        R.string.need_update_sdkplugin_and_pay, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                // The listener is optional; the dialog still works and still reports when it is
                // null.
                if (listener != null) {
                    listener.onAccept();
                }
                // The store jump runs after onAccept, and the report below is sent whether or not
                // a page opened.
                GamePayManager.updateSDKPlugin(activity);
                Map<String, String> map = new HashMap<>();
                map.put("package", pkgName);
                map.put("btn_name", activity.getResources().getString(R.string.pay_goto_upgrade));
                // Position "1" marks the confirm button and "0" marks the cancel button in the
                // shared click event.
                map.put("btn_position", "1");
                map.put("package", pkgName);
                GameReportHelper.reportSingle(activity, "00147|068", map, false);
            }
        });
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.makeToast(activity,
                        R.string.need_update_sdkplugin_goto_appstore, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                if (listener != null) {
                    listener.onReject();
                }
                Map<String, String> map = new HashMap<>();
                map.put("package", pkgName);
                map.put("btn_name", activity.getResources().getString(R.string.pay_upgrade_cancel));
                map.put("btn_position", "0");
                GameReportHelper.reportSingle(activity, "00147|068", map, false);
            }
        });
        // A back press shows the same toast as cancel, but reports a separate event and calls
        // onBackPressed instead of onReject.
        dialog.setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                ToastUtils.makeToast(activity,
                        R.string.need_update_sdkplugin_goto_appstore, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                if (listener != null) {
                    listener.onBackPressed();
                }
                Map<String, String> map = new HashMap<>();
                map.put("package", pkgName);
                GameReportHelper.reportSingle(activity, "00148|068", map, false);
            }
        });
        dialog.show();
        // The show event is sent after show(), once for each call that gets past the activity
        // check.
        Map<String, String> map = new HashMap<>();
        map.put("package", pkgName);
        GameReportHelper.reportSingle(activity, "00146|068", map, false);
    }

    private static boolean isActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

}
