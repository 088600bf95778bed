/*
 * Builds a dialog shown when the network blocks the fix; it watches connectivity while visible.
 * show registers a connectivity broadcast receiver on the application context, and dismissal
 * unregisters it, both guarded by receiverRegistered. The first broadcast whose connection type
 * differs from the tracked type sets netChanged. The message and positive button then switch to
 * their finished text, and that button resumes the flow via handleNetOperate(false) instead of
 * opening Wi-Fi settings. Skip calls handleNetOperate(true).
 */
package com.vivo.hybrid.game.main.titlebar.fixtools.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.nettip.NetTipStyleUtils;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetErrorDialog extends AbstractGameOsBuilder {

    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    /**
     * Set once when a change is seen and never reset in this class, so later broadcasts are
     * ignored.
     */
    private AtomicBoolean netChanged = new AtomicBoolean(false);

    public NetErrorDialog(Context context) {
        super(context, -7);
        setupDialog();
        // Set after setupDialog, but the receiver is registered only in show, so this baseline
        // exists before any broadcast compares against it.
        curNetType = NetUtils.getConnectionType(context);
    }

    private void setupDialog() {
        setTitle(R.string.game_fix_net_error_title);
        setVigourMessageCustom(R.string.game_fix_net_error_content);

        setPositiveButton(R.string.game_fix_net_error_btn_go, wifiClickListener);
        setNeutralButton(R.string.game_fix_stage_skip, (dialog, which) -> onNeutralClick(dialog, which));
        setNegativeButton(R.string.dlg_cancel, null);
        // Unregistering on dismiss keeps the application-context receiver from staying registered
        // after the dialog closes.
        setDismissListener(dialog -> onDismissed(dialog));

        FixToolsManager.getInstance().reportFixEvent00610(2800, null);
    }

    private static void onNeutralClick(DialogInterface dialog, int which) {
        FixToolsManager.getInstance().handleNetOperate(true);
        FixToolsManager.getInstance().reportFixEvent00610(2803, null);
    }

    private void onDismissed(DialogInterface dialog) {
        unregisterNetReceiver();
    }

    @Override
    public VAlertDialog show() {
        registerNetReceiver();
        return super.show();
    }

    private void registerNetReceiver() {
        // A repeated show while already registered returns here, so the receiver is not registered
        // twice.
        if (receiverRegistered.get()) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registration and unregistration both use the application context, so the pair matches
        // whichever context the dialog was built with.
        mContext.getApplicationContext().registerReceiver(netReceiver, filter);
        receiverRegistered.set(true);
    }

    private void unregisterNetReceiver() {
        if (!receiverRegistered.get()) {
            return;
        }

        mContext.getApplicationContext().unregisterReceiver(netReceiver);
        receiverRegistered.set(false);
    }

    private DialogInterface.OnClickListener wifiClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Once the network has changed, the same button means continue; before that it opens
            // Wi-Fi settings.
            if (netChanged.get()) {
                FixToolsManager.getInstance().handleNetOperate(false);
                FixToolsManager.getInstance().reportFixEvent00610(2802, null);
            } else {
                LogUtils.logInfo("GameNetErrorDialog", "gotoWifiSetting");

                Activity activity = GameRuntime.getInstance().getActivity();
                // With no live activity the tap does nothing, and no event is reported.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    VAlertDialog alertDialog = getDialog();
                    if (alertDialog != null) {
                        // Dismissal is turned off while settings open and turned back on by a
                        // main-looper post that runs after this click is handled, so the dialog
                        // stays open through the tap.
                        alertDialog.setDialogDismissible(false);
                    }
                    NetTipStyleUtils.openWifiSettings(activity);
                    new Handler(Looper.getMainLooper()).post(() -> restoreDismissible(alertDialog));
                    FixToolsManager.getInstance().reportFixEvent00610(2801, null);
                }
            }
        }

        private static void restoreDismissible(VAlertDialog dialog) {
            if (dialog != null) {
                dialog.setDialogDismissible(true);
            }
        }
    };

    private BroadcastReceiver netReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logInfo("GameNetErrorDialog", "receive net broadcast " + "mHasChangeNet:" + netChanged.get());
            if (netChanged.get()) {
                return;
            }

            // Compares the current type with the last recorded one. On the first difference, the
            // new type is stored, the flag is set, and the view update is posted through
            // MainThread.
            int connType = NetUtils.getConnectionType(mContext);
            LogUtils.logInfo("GameNetErrorDialog", "receive net broadcast " + "connType:" + connType +
                    " mCurNetType:" + curNetType);
            if (connType != curNetType) {
                curNetType = connType;
                netChanged.set(true);
                MainThread.post(() -> onNetRecovered());
            }
        }

        private void onNetRecovered() {
            VAlertDialog dialog = getDialog();
            // If the dialog no longer exists, the flag stays set but nothing is redrawn.
            if (dialog == null) return;

            if (getCustomMessageTextView() != null) {
                getCustomMessageTextView().setText(R.string.game_fix_net_error_content_finish);
            }
            if (dialog.getButton(-1) != null) {
                dialog.getButton(-1).setText(getContext().getString(R.string.game_fix_net_error_btn_finish));
            }
        }

    };

    /**
     * Written by the constructor and by the receiver when it records a new connection type.
     */
    private int curNetType;

}
