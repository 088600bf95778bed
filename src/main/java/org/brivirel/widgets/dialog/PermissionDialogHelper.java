package org.brivirel.widgets.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vivo.hybrid.R;

/**
 * The dialog a video shows when it may not enter picture-in-picture: it asks the user to allow it,
 * and its settings button opens the system's picture-in-picture settings of this platform.
 */
public class PermissionDialogHelper {
    private static final String TAG = "PermissionDialogHelper";
    private static final String ACTION_PIP_SETTINGS = "android.settings.PICTURE_IN_PICTURE_SETTINGS";

    /** Asks the user of packageName's video to allow picture-in-picture in the system settings. */
    public static void showPermissionDialog(final Activity activity, String packageName) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Log.d(TAG, "PiP permission dialog for " + packageName);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pip_permission_title)
                .setMessage(R.string.pip_permission_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.pip_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ACTION_PIP_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "no picture-in-picture settings", e);
                        }
                    }
                })
                .show();
    }
}
