/*
 * Builds the text of a permission prompt from a HybridPermission entry (accept and reject labels,
 * description and message) and wraps its button listeners to run shared follow-up work. Each text
 * helper falls back to a default when the entry is null or lacks the resource it needs.
 */
package com.vivo.hybrid.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.main.storage.PermissionUsageModel;
import com.vivo.hybrid.platform.adapter.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.PackageCache;

public class PermissionDialogs {

    public static String getAcceptText(Activity activity, HybridPermission permission) {
        // The default is dialog_accept, and entries with button type 2 get notification_allow.
        // Example: CAMERA (type 1) keeps dialog_accept, while READ_CONTACTS (type 2) gets
        // notification_allow.
        String acceptText = activity.getResources().getString(R.string.dialog_accept);
        if (null != permission) {
            if (HybridPermission.BUTTON_TYPE_ALLOW == permission.mButtonType) {
                acceptText = activity.getResources().getString(R.string.notification_allow);
            } else if (HybridPermission.STEP_COUNTER.mPer.equals(permission.mPer)) {
                acceptText = activity.getResources().getString(R.string.health_service_dialog_btn_text_yes);
            }
        }
        return acceptText;
    }

    public static String getRejectText(Activity activity, HybridPermission permission) {
        // Only STEP_COUNTER, matched by permission string, gets the health-service "no" label.
        String rejectText = activity.getResources().getString(R.string.dialog_reject);
        if (null != permission) {
            if (HybridPermission.STEP_COUNTER.mPer.equals(permission.mPer)) {
                rejectText = activity.getResources().getString(R.string.health_service_dialog_btn_text_no);
            }
        }
        return rejectText;
    }

    public static String getDescriptionText(Activity activity, HybridPermission permission) {
        String desc = "";
        // Empty for a null entry or for entries with description id 0, such as NFC or SET_ALARM.
        if (null == permission || permission.mDesc == 0) {
            return desc;
        }
        return activity.getResources().getString(permission.mDesc);
    }

    public static CharSequence getDialogMessage(Activity activity, CharSequence alertMsg,
                                                CharSequence defAlertMsg, HybridPermission permission) {

        // Falls back to defAlertMsg when there is no entry, no name resource or no alert text.
        // Otherwise per_desc is formatted with the alert text and the permission's display name.
        if (null == permission || permission.mName == 0 || TextUtils.isEmpty(alertMsg)) {
            return defAlertMsg;
        }

        return activity.getString(R.string.per_desc, alertMsg,
                activity.getResources().getString(permission.mName));
    }

    /**
     * Wraps a dialog button listener. The delegate runs first, then the dialog is dismissed and
     * the request callback is passed to ConfigurationListeners.getRegistry().unregister(). Finally the choice is recorded and reported.
     */
    public static class PermissionClickListener implements DialogInterface.OnClickListener {

        /**
         * The activity is held weakly so that a dialog outliving it does not keep it alive.
         */
        private DialogInterface.OnClickListener delegate;
        private WeakReference<Activity> activityRef;
        private String packageName;
        private HybridPermission permissionInfo;
        /**
         * Removed from the ConfigurationListeners registry on any button click.
         */
        private org.brivirel.runtime.ConfigurationListeners.Listener requestCallback;


        public PermissionClickListener(Activity activity, DialogInterface.OnClickListener listener,
                                       String packageName, HybridPermission permissionInfo, org.brivirel.runtime.ConfigurationListeners.Listener requestCallback) {
            this.delegate = listener;
            this.activityRef = new WeakReference<>(activity);
            this.packageName = packageName;
            this.permissionInfo = permissionInfo;
            this.requestCallback = requestCallback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (delegate != null) {
                // The wrapped listener runs before dismissal, so it still sees the dialog open.
                delegate.onClick(dialog, which);
            }

            Activity activity = activityRef.get();
            dialog.dismiss();

            // Unregistered on every click, whichever button was pressed, before the package
            // checks.
            org.brivirel.runtime.ConfigurationListeners.getRegistry().unregister(requestCallback);

            if (packageName != null && permissionInfo != null) {
                String permission = permissionInfo.mPer;

                // Only these three hap-level permissions are persisted through
                // PermissionUsageModel. The positive button records a grant, and any other button
                // records a denial.
                if (HybridPermission.STEP_COUNTER.mPer.equals(permission)
                        || HybridPermission.SET_ALARM.mPer.equals(permission)
                        || HybridPermission.RINGTONE.mPer.equals(permission)) {
                    PermissionUsageModel.updatePermissionState(activity, packageName, new String[]{permission},
                            which == DialogInterface.BUTTON_POSITIVE);
                }

                // Package info comes from the package cache, and the report is sent only when app
                // info could be read.
                org.brivirel.cache.InstalledPackage cacheEntry = PackageCache.getInstance(activity).getCachedPackage(packageName);

                org.brivirel.model.BaseAppInfo appInfo = cacheEntry.readAppInfo();

                if (appInfo != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("rpk_package", appInfo.getPackage());
                    params.put("rpk_package_version", String.valueOf(appInfo.getVersionCode()));
                    params.put("permission_type", permissionInfo.mPer);
                    params.put("option_name", activity.getResources().getString(R.string.vdlg_permission_remind));

                    // Positive and negative clicks are reported under different event ids. Neutral
                    // or other clicks are not reported.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        StatisticsReporter.reportTrace(activity, 5, "002|006|01|022", params, true);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        StatisticsReporter.reportTrace(activity, 5, "002|005|01|022", params, true);
                    }
                }
            }
        }
    }

}
