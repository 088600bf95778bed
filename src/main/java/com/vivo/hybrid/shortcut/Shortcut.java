/*
 * Provides the app-facing shortcut feature. It checks whether a prompt may be shown, asks the user
 * with a dialog, and pins the shortcut off the UI thread when the user accepts. install turns away
 * preview packages before any of the base class's handling runs. The silence timestamp and the
 * daily call counter are stored in the app's own preferences. The timestamp is written when the
 * user declines with the checkbox ticked, and the counter is advanced by isCallLimitReached each
 * time it allows a call.
 */
package com.vivo.hybrid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.features.adapter.ShortcutAdapter;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.HapEngine;
import org.json.JSONException;

public class Shortcut extends ShortcutAdapter {

    /**
     * Holds the dialog from the most recent createInstallDialog call, and each new call replaces
     * it.
     */
    private VAlertDialog dialog;

    /**
     * The dialog cannot be dismissed by a tap outside it. Accepting pins the shortcut, and both
     * the Cancel button and a cancel event pass the checkbox state to onPromptRejected.
     */
    @Override
    protected Dialog createInstallDialog(final ActionRequest request,final Context context, final String packageName,final String name, String msg, final Uri iconUri,Drawable iconBitmap) {
        final VAlertDialogBuilder builder = new VAlertDialogBuilder(context,
                R.style.Custom_Vigour_VDialog_Alert_Mark)
                .setIcon(iconBitmap)
                .setTitle(R.string.remind_dlg_shortcut_title)
                .setVigourMessageFirst(msg)
                .setVigourCheckBoxMessage(R.string.vivo_features_dlg_shortcut_silent)
                .setCancelable(false);
        // This checkbox instance is captured by both listeners, which read it at the moment the
        // user responds.
        VCheckBox vigourCheckBox = (VCheckBox) builder.getVigourCheckBox();
        vigourCheckBox.showDrawableSize();

        builder.setPositiveButton(R.string.vivo_features_dlg_shortcut_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pinning runs on the AsyncTask thread pool so the dialog's click callback does
                // not block the UI thread.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        pinShortcut(request,context, packageName, name, iconUri);
                    }
                });
            }
        }).setNegativeButton(R.string.vivo_features_dlg_shortcut_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                boolean forbidden = vigourCheckBox.isChecked();
                if (forbidden) {
                    // Stores now as the start of a seven-day silence window checked by
                    // isPromptForbidden.
                    HapEngine.getInstance(packageName).getApplicationContext().preferences()
                            .edit().putLong("shortcut_interface_forbidden_time", System.currentTimeMillis()).apply();
                }else {
                    Logger.i("Shortcut", "forbidden: " + forbidden);
                }
                onPromptRejected(request, forbidden);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                boolean forbidden = vigourCheckBox.isChecked();
                // A cancel reports the checkbox state but, unlike the negative button, writes no
                // timestamp.
                onPromptRejected(request, forbidden);
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void install(ActionRequest request) throws JSONException {

        String packageName = request.installedAppContext().packageName();
        // A package name ending in ".__preview__" is answered with a generic error and never
        // reaches the base install.
        if (!TextUtils.isEmpty(packageName) && packageName.endsWith(".__preview__")) {
                ActionResponse response = new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "preview app is not allow to install shortcut");
                request.callback().answer(response);
                return;
        }

        super.install(request);
    }

    @Override
    protected boolean isPromptForbidden(Context context, String packageName) {
        long forbiddenTime = HapEngine.getInstance(packageName).getApplicationContext().preferences()
                .getLong("shortcut_interface_forbidden_time", 0);

        // 604800000 ms equals seven days. A timestamp saved at time T keeps prompts forbidden
        // until T plus seven days, and the default of 0 never falls inside that window.
        boolean isForbidden = forbiddenTime > System.currentTimeMillis() - 604800000L;
        return isForbidden;
    }

    @Override
    protected boolean isCallLimitReached(Context context, String packageName) {

        // The launcher is flagged on every call, before the limit is checked, so the flag is set
        // even when the call is refused.
        if (context instanceof LauncherActivity) {
            ((LauncherActivity) context).setShortcutInvoked(true);
        }

        int threshold = ConfigManager2.getInstance(context).getInt("shortcutCallFreqThreshold", 999);
        // The threshold defaults to 999 per day, and any value of zero or less refuses all calls.
        if(threshold <= 0) return true;
        SharedPreferences preferences = HapEngine.getInstance(packageName).getApplicationContext().preferences();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date(System.currentTimeMillis()));
        String lastCallDate = preferences.getString("shortcut_interface_call_date", "");
        // A date that differs from today, including the empty default, starts a new day with a
        // count of 1 and allows the call.
        if (!TextUtils.equals(today, lastCallDate)) {
            preferences.edit().putString("shortcut_interface_call_date", today).apply();
            preferences.edit().putInt("shortcut_interface_call_num_of_day", 1).apply();
            return false;
        } else {
            preferences.edit().putString("shortcut_interface_call_date", today).apply();
            int numOfDay = preferences.getInt("shortcut_interface_call_num_of_day", 0);
            // The count rises only while it is below the threshold. With a threshold of 2, the
            // first two calls of the day are allowed and the third returns true.
            if (numOfDay < threshold) {
                preferences.edit().putInt("shortcut_interface_call_num_of_day", ++numOfDay).apply();
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected String getPromptMessage(Context context, String name) {
        return context.getString(R.string.vivo_features_dlg_shortcut_message, name);
    }
}
