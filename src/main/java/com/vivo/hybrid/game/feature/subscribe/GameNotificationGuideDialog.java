/*
 * Shows a dialog that guides the user to the system notification settings. Its confirm button
 * starts the notification settings activity for the host app, and its cancel listener does nothing
 * of its own. The target package depends on the SDK level, and the intent extras carry the app's
 * package name, display label and uid.
 */
package com.vivo.hybrid.game.feature.subscribe;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

public class GameNotificationGuideDialog extends AbstractGameOsBuilder {

    public static final String INTENT_EXTRA_LABEL = "label";
    public static final String INTENT_EXTRA_PKG = "pkg";
    public static final String INTENT_EXTRA_UID = "uid";
    public static final String SYS_NOTIFY_MANAGER_ACTION =
            "com.android.systemui.settings.NotificationSettingsActivity";
    /**
     * Devices above S_V2 (API 32) send the action to the plugin package and older ones to
     * com.android.systemui; the choice is fixed when the class loads.
     */
    private static final String SYS_NOTIFY_PKG = Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ? "com.vivo.systemuiplugin" :
            "com.android.systemui";

    private String mPkgName;
    private Activity mActivity;

    public GameNotificationGuideDialog(Activity context, String pkgName) {
        super(context);
        mActivity = context;
        mPkgName = pkgName;
        initBuilder();
    }

    private void initBuilder() {
        setTitle(R.string.game_notification_guide_dialog_title);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.game_notification_guide_dialog, null);
        setView(mView);

        setPositiveButton(R.string.game_pwd_login_enter_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the activity kept from the constructor; the package argument is null
                // because the extras are built from the activity itself.
                intentToSysNotificationActivity(mActivity, null);
            }
        });

        setNegativeButton(R.string.game_pwd_login_cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    public void intentToSysNotificationActivity(Activity activity, String pkg) {
        // A null activity returns without starting anything, since both the extras and
        // startActivity need it.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(SYS_NOTIFY_MANAGER_ACTION);
        intent.setPackage(SYS_NOTIFY_PKG);
        intent.putExtra(INTENT_EXTRA_PKG, activity.getPackageName());
        intent.putExtra(INTENT_EXTRA_LABEL, activity.getString(R.string.hybrid_app_name));
        intent.putExtra(INTENT_EXTRA_UID, activity.getApplicationInfo().uid);
        activity.startActivity(intent);
    }
}
