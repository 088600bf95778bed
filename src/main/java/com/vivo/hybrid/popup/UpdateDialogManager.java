/*
 * Shows an update dialog for the running quick app when a broadcast lists that app's package as
 * updated. The receiver registered in the constructor matches the running package.
 * checkWhitelistAndShow then decides on a background thread whether that package is in the
 * forceUpgradeWhitelist config. The dialog is queued through PopupQueue before showUpdateDialog
 * builds it. A forced dialog cannot be cancelled and offers only the button that starts the
 * package through Hybrid and finishes this activity; a normal one can be cancelled. unregister
 * removes the receiver and dismisses any open dialog.
 */
package com.vivo.hybrid.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.platform.adapter.R;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.permission.PermissionUtils;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.RuntimeActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class UpdateDialogManager {
    private static final String TAG = "UpdateDialogManager";

    protected WeakReference<Activity> mActivityRef;
    private UpdateReceiver updateReceiver;
    /**
     * The dialog this manager built last; showUpdateDialog uses it to skip a second display while
     * it is showing.
     */
    private Dialog dialog;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 redoes the whitelist check for a dialog that is currently showing. The
            // dialog is dismissed first, so the isShowing guard in showUpdateDialog lets the
            // rebuilt dialog through.
            if (msg.what == 1) {
                Activity activity = mActivityRef.get();
                if (activity == null || !(activity instanceof RuntimeActivity)) {
                    Logger.error(TAG, "handler activity is invalid");
                    return;
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    checkWhitelistAndShow(activity,
                            ((RuntimeActivity) activity).getRunningPackage());
                }
            }
        }
    };

    public UpdateDialogManager(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.UPDATE_APP_LIST");
        // Registered with the broadcast permission from PermissionUtils, so only senders holding
        // it can deliver. The null handler makes onReceive run on the main thread.
        activity.registerReceiver(updateReceiver, intentFilter,
                PermissionUtils.getBroadcastPermission(activity), null);
    }

    public void unregister() {
        Activity activity = mActivityRef.get();
        // If the activity is already gone, the receiver is not unregistered and the dialog is not
        // dismissed.
        if (activity == null) {
            Logger.error(TAG, "unregister activity is null");
            return;
        }
        if (updateReceiver != null) {
            activity.unregisterReceiver(updateReceiver);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (TextUtils.equals(intent.getAction(), "action.UPDATE_APP_LIST")) {
                    ArrayList<String> updatePkgs = intent
                            .getStringArrayListExtra("EXTRA_UPDATE_APP_ARRAYS");
                    // A missing or empty package list, or no running package, ends handling
                    // without a dialog.
                    if (updatePkgs == null || updatePkgs.size() <= 0) {
                        return;
                    }
                    String pkg = getRunningPackage();
                    if (TextUtils.isEmpty(pkg)) {
                        return;
                    }
                    // Stops at the first match, so a package listed twice still triggers a single
                    // check.
                    for (String updatePkg : updatePkgs) {
                        if (TextUtils.equals(updatePkg, pkg)) {
                            checkWhitelistAndShow(context, pkg);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the intent is logged and not rethrown.
                Logger.warn(TAG, "Failed handle Update receiver.", e);
            }
        }

        private String getRunningPackage() {
            Activity activity = mActivityRef.get();
            if (activity == null || !(activity instanceof RuntimeActivity)) {
                return null;
            }
            return ((RuntimeActivity) activity).getRunningPackage();
        }
    }

    private void checkWhitelistAndShow(final Context context, final String pkg) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // An empty package, a missing or empty whitelist, or a JSON parse error all give
                // false, which means a normal rather than forced dialog. For a list of two
                // packages that includes pkg, the loop returns true.
                JSONArray whiteList = ConfigManager2.getInstance(context)
                        .getJSONArray("forceUpgradeWhitelist");
                if (TextUtils.isEmpty(pkg) || whiteList == null || whiteList.length() <= 0) {
                    Logger.warn(TAG, "null of upgrade list.");
                } else {
                    try {
                        for (int i = 0; i < whiteList.length(); i++) {
                            String whitePkg = whiteList.getString(i);
                            if (TextUtils.equals(pkg, whitePkg)) {
                                return true;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.warn(TAG, "Failed to parse upgrade list", e);
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isForceUpdate) {
                try {
                    showUpdateDialogAsync(pkg, isForceUpdate);
                } catch (Exception e) {
                    Logger.warn(TAG, "Failed to show update dialog.", e);
                }
            }
        }.execute();
    }

    private void showUpdateDialogAsync(String pkg, boolean isForceUpdate) {
        // onPostExecute calls this on the main thread, as enqueue requires; the dialog is built
        // only when PopupQueue runs the lambda.
        PopupQueue.getInstance().enqueue(() -> showUpdateDialogNow(pkg, isForceUpdate));
    }

    private void showUpdateDialogNow(String pkg, boolean isForceUpdate) {
        showUpdateDialog(pkg, isForceUpdate);
    }

    private void showUpdateDialog(final String pkg, final boolean isForceUpdate) {
        Activity activity = mActivityRef.get();
        if (activity == null || !(activity instanceof RuntimeActivity)) {
            Logger.error(TAG, "showUpdateDialog activity is null");
            return;
        }
        // The call is queued, so the activity can finish before it runs.
        if (activity.isFinishing() || activity.isDestroyed()) {
            Logger.error(TAG, "activity is finishing or destroyed.");
            return;
        }
        Logger.debug(TAG, "showUpdateDialog -- pkg: " + pkg + ", isForce: " + isForceUpdate);

        //重复展示
        if (dialog != null && dialog.isShowing()) {
            Logger.debug(TAG, "update dialog have shown.");
            return;
        }

        // The app name for the title, and the package and version code for the reports, come from
        // this AppInfo; without it no dialog is shown.
        AppInfo appInfo = ((RuntimeActivity) activity)
                .getHybridView().getHybridManager().getApplicationContext().getAppInfo();

        if (appInfo == null) {
            Logger.debug(TAG, "null of appInfo");
            return;
        }

        // Force mode changes the style, title and button text, makes the dialog non-cancelable and
        // leaves out the negative button, so the positive button is its only button.
        VAlertDialogBuilder builder = new VAlertDialogBuilder(activity,
                isForceUpdate ? R.style.Custom_Vigour_VDialog_Alert :
                        R.style.Custom_Vigour_VDialog_Alert_Mark);
        builder.setTitle(activity.getString(isForceUpdate ?
                R.string.update_msg_force : R.string.update_msg_normal, appInfo.getName()))
                .setCancelable(!isForceUpdate);
        builder.setPositiveButton(activity.getString(isForceUpdate ?
                R.string.update_restart_now : R.string.update_experience_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports button_type 1 with the AppInfo package, while the start request uses
                // pkg, the running package that matched the broadcast.
                reportDialogButton(isForceUpdate, appInfo.getPackage(), String.valueOf(appInfo.getVersionCode()), 1);

                startHybridApp(pkg);
            }
        });
        if (!isForceUpdate) {
            builder.setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportDialogButton(isForceUpdate, appInfo.getPackage(), String.valueOf(appInfo.getVersionCode()), 2);
                }
            });
        }

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!isForceUpdate);
        // Fires on a back press or outside touch when cancellation is allowed, and reports
        // button_type 2 just like the Cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportDialogButton(isForceUpdate, appInfo.getPackage(), String.valueOf(appInfo.getVersionCode()), 2);
            }
        });
        dialog.show();
        // The shown event is reported after show; pop_type is 2 for forced dialogs and 1 for
        // normal ones.
        reportDialogShown(isForceUpdate, appInfo.getPackage(), String.valueOf(appInfo.getVersionCode()));
    }

    private void startHybridApp(final String pkg) {
        Activity activity = mActivityRef.get();
        if (activity == null) {
            Logger.error(TAG, "startHybridApp activity is null");
            return;
        }
        // With a null callback, the outcome of the request is not observed; the current activity
        // finishes right after the request is issued.
        Request request = new Request("startHybridApp");
        request.addParam("packageName", pkg);
        request.addParam("appExtras", "from_update_dialog");
        Hybrid.execute(activity.getApplicationContext(), request, null);
        activity.finish();
    }

    private void reportDialogShown(boolean isForceUpdate, String pkg, String version) {
        Activity activity = mActivityRef.get();
        if (activity == null) {
            Logger.error(TAG, "startHybridApp activity is null");
            return;
        }
        Map<String, String> mapData = new HashMap<>();
        mapData.put("rpk_package", pkg);
        mapData.put("rpk_version", version);
        mapData.put("pop_type", String.valueOf(isForceUpdate ? 2 : 1));
        StatisticsReporter.reportTrace(activity.getApplicationContext(),
                1, "051|003|02|022", mapData, true);
    }

    /**
     * buttonType is 1 for the positive button and 2 for cancel or the negative button, as passed
     * by showUpdateDialog.
     */
    private void reportDialogButton(boolean isForceUpdate, String pkg, String version, int buttonType) {
        Activity activity = mActivityRef.get();
        if (activity == null) {
            Logger.error(TAG, "startHybridApp activity is null");
            return;
        }
        Map<String, String> mapData = new HashMap<>();
        mapData.put("rpk_package", pkg);
        mapData.put("rpk_version", version);
        mapData.put("pop_type", String.valueOf(isForceUpdate ? 2 : 1));
        mapData.put("button_type", String.valueOf(buttonType));
        StatisticsReporter.reportTrace(activity.getApplicationContext(),
                1, "051|003|01|022", mapData, true);
    }
}
