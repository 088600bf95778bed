/*
 * Builds a dialog shown when storage is too low for the fix; it rechecks storage whenever the game
 * resumes. show adds a lifecycle listener to GameRuntime at most once, and dismissal removes it.
 * On resume, the listener asks FixToolsManager whether storage is enough and, if so, switches the
 * message and positive button to their finished text. The positive button either continues via
 * handleStorageOperate(false) or launches a space manager activity; skip calls
 * handleStorageOperate(true).
 */
package com.vivo.hybrid.game.main.titlebar.fixtools.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class StorageLessDialog extends AbstractGameOsBuilder {

    /**
     * Set by getAndSet in show and cleared on dismiss, keeping add and remove of the listener in
     * step.
     */
    private AtomicBoolean lifecycleRegistered = new AtomicBoolean(false);

    public StorageLessDialog(Context context) {
        super(context, -7);
        setupDialog();
    }

    private void setupDialog() {
        setTitle(R.string.game_fix_storage_less_title);
        setVigourMessageCustom(R.string.game_fix_storage_less_content);

        setPositiveButton(R.string.game_fix_storage_less_btn_go, goClickListener);
        setNeutralButton(R.string.game_fix_stage_skip, (dialog, which) -> onSkipClick(dialog, which));
        setNegativeButton(R.string.dlg_cancel, null);
        setDismissListener(dialog -> onDismissed(dialog));

        FixToolsManager.getInstance().reportFixEvent00610(2900, null);
    }

    private static void onSkipClick(DialogInterface dialog, int which) {
        FixToolsManager.getInstance().handleStorageOperate(true);
        FixToolsManager.getInstance().reportFixEvent00610(2903, null);
    }

    private void onDismissed(DialogInterface dialog) {
        GameRuntime.getInstance().removeLifecycleListener(lifecycleListener);
        // Cleared so that a later show adds the listener again.
        lifecycleRegistered.set(false);
    }

    @Override
    public VAlertDialog show() {
        // getAndSet makes sure the listener is added at most once until the dialog is dismissed.
        if (!lifecycleRegistered.getAndSet(true)) {
            GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
        }
        return super.show();
    }

    private DialogInterface.OnClickListener goClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // mStorageEnough changes only in onResume, so before the first resume it is false and
            // the tap opens the space manager.
            if (mStorageEnough) {
                FixToolsManager.getInstance().handleStorageOperate(false);
                FixToolsManager.getInstance().reportFixEvent00610(2902, null);
            } else {
                Activity activity = GameRuntime.getInstance().getActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    VAlertDialog alertDialog = getDialog();
                    if (alertDialog != null) {
                        // Dismissal is held off while the external screen starts and restored by a
                        // main-looper post, keeping the dialog open through this click.
                        alertDialog.setDialogDismissible(false);
                    }
                    openSpaceManager(activity);
                    new Handler(Looper.getMainLooper()).post(() -> restoreDismissible(alertDialog));
                    FixToolsManager.getInstance().reportFixEvent00610(2901, null);
                }
            }
        }

        private static void restoreDismissible(VAlertDialog dialog) {
            if (dialog != null) {
                dialog.setDialogDismissible(true);
            }
        }
    };

    /**
     * Holds the result of the most recent onResume storage check; each resume overwrites it, true
     * or false.
     */
    private boolean mStorageEnough = false;

    private void openSpaceManager(Activity activity) {
        LogUtils.logInfo("GameStorageLessDialog", "toSpaceClear");
        try {
            // The intent uses an explicit action and is bound to a single package, so it cannot
            // resolve to any other app; extra_back_function is passed as 0.
            Intent intent = new Intent("com.iqoo.secure.action.SPACE_MANAGER");
            intent.setPackage("com.iqoo.secure");
            intent.putExtra("extra_back_function", 0);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ToastUtils.makeToast(
                    activity,
                    activity.getResources().getString(R.string.features_game_deeplinkjump_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onResume() {
            mStorageEnough = FixToolsManager.getInstance().isStorageEnough();
            LogUtils.logInfo("GameStorageLessDialog", "onResume " +
                    "mStorageEnough:" + mStorageEnough);
            // While storage is still low the dialog is left unchanged, and the button keeps
            // opening the space manager.
            if (!mStorageEnough) {
                return;
            }

            VAlertDialog dialog = getDialog();
            if (dialog == null) return;
            if (getCustomMessageTextView() != null) {
                getCustomMessageTextView().setText(R.string.game_fix_storage_less_content_finish);
            }
            // Index -1 is the positive button; its new label matches the continue behaviour that
            // mStorageEnough now selects.
            if (dialog.getButton(-1) != null) {
                dialog.getButton(-1).setText(getContext().getString(R.string.game_fix_storage_less_btn_finish));
            }
        }
    };

}
