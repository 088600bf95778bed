/*
 * Shows a non-cancelable progress dialog for a backup or restore run, chosen by bizType. Callers
 * drive it through showAsync, updateProgress, updateResult and dismissAsync. Each of these posts
 * its work to a main-looper Handler, so view changes happen on the UI thread in call order. A
 * cancel button is set only for backup; it opens a CancelFixDialog whose confirmation is forwarded
 * to this builder's onCancelListener. Events 2700 and 2701 carry the package and bizType.
 */
package com.vivo.hybrid.game.main.titlebar.fixtools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.logging.LogUtils;

import java.util.HashMap;

public class FixProgressDialog extends AbstractGameOsBuilder {

    private String packageName;
    private String bizType;
    /**
     * Bound to the main looper, so every post below runs on the UI thread in the order it was
     * posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Tracks the open cancel confirmation so a new tap can replace it and updateResult can close
     * it when the run ends.
     */
    private CancelFixDialog cancelDialog;
    private VProgressBar progressBar;
    private TextView progressText;

    public FixProgressDialog(Context context, String pkg, String bizType) {
        super(context, -1);
        this.packageName = pkg;
        this.bizType = bizType;
        setupDialog();
    }

    private void setupDialog() {
        // Any bizType other than "backup", null included, takes the restore titles.
        boolean isBackup = "backup".equals(bizType);

        int title = isBackup ? R.string.game_fix_progress_title : R.string.game_fix_progress_restore_title;
        setTitle(title);
        setVigourProgressLayout();
        // Back-press cancel is turned off; doShow also turns off dismissal once the dialog exists.
        setCancelable(false);

        Resources resources = getContext().getResources();
        progressBar = (VProgressBar) getVigourProgressBar();
        // Fixed colors are applied and system color following is switched off, so the bar keeps
        // these colors.
        progressBar.setProgressDrawableAlternative(
                resources.getColor(R.color.game_background_color_E5E5E5),
                resources.getColor(R.color.text_color_FBC200),
                resources.getColor(R.color.text_color_FBC200));
        progressBar.enableFollowSystemColor(false);
        progressText = getProgressTextView();

        HashMap<String, String> params = new HashMap<>();
        params.put("package", packageName);
        params.put("bizType", bizType);

        if (isBackup) {
            setPositiveButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closes any earlier confirmation before opening a new one, so repeated taps
                    // leave a single prompt on screen.
                    if (cancelDialog != null) {
                        cancelDialog.dismissDialog();
                    }
                    cancelDialog = new CancelFixDialog(getContext(), packageName);
                    cancelDialog.setOnConfirmListener(view -> onConfirmClick(view));
                    cancelDialog.show();
                    FixToolsManager.getInstance().reportFixEvent00610(2701, params);
                }

                private void onConfirmClick(View view) {
                    // Forwards the confirmed stop to this dialog's own cancel listener, passing
                    // its negative button (index -2) as the view.
                    if (onCancelListener != null) {
                        onCancelListener.onClick(getDialog().getButton(-2));
                    }
                }
            });
        }

        FixToolsManager.getInstance().reportFixEvent00610(2700, params);
    }

    public void showAsync() {
        // Lets show be requested from any thread; the Handler runs it on the main thread.
        handler.post(() -> doShow());
    }

    private void doShow() {
        VAlertDialog dialog = show();
        if (dialog != null) {
            // Applied after show because the VAlertDialog exists only from then on.
            dialog.setDialogDismissible(false);
        }
    }

    private void doDismiss() {
        dismissDialog();
    }

    public void dismissAsync() {
        handler.post(() -> doDismiss());
    }

    public void updateProgress(float target) {
        LogUtils.logInfo("GameFixProgressDialog", "updateProgress target:" + target);
        // Updates are posted, so a burst of them is applied in order. Each value is truncated to
        // an int in setProgressValue, so 42.9 shows as 42.
        handler.post(() -> setProgressValue(target));
    }

    private void setProgressValue(float target) {
        applyProgress((int) target);
    }

    /**
     * On the main thread, this closes any open cancel prompt, disables the positive (cancel)
     * button so a finished run cannot be cancelled, and then picks the title. Success forces the
     * bar to 100. On failure, cancel true shows the cancel title whatever bizType is; otherwise
     * the backup or restore error title is shown.
     */
    public void updateResult(boolean success, boolean cancel) {
        LogUtils.logInfo("GameFixProgressDialog", "updateResult success:" + success + " cancel:" + cancel);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelDialog != null) {
                    cancelDialog.dismissDialog();
                }

                VAlertDialog dialog = getDialog();
                // Returns early, leaving the title and progress unchanged, if the dialog or its
                // title view does not exist yet.
                if (dialog == null) return;
                TextView titleView = dialog.getTitleView();
                if (titleView == null) return;

                // The positive button exists only for backup, so the null check covers the restore
                // variant.
                if (dialog.getButton(-1) != null) {
                    dialog.getButton(-1).setEnabled(false);
                }
                if (success) {
                    applyProgress(100);
                    titleView.setText(R.string.game_fix_progress_success_title);
                } else {
                    int errorTitle = "backup".equals(bizType) ?
                            R.string.game_fix_progress_error_title : R.string.game_fix_progress_restore_error_title;
                    titleView.setText(cancel ? R.string.game_fix_progress_cancel_title : errorTitle);
                }
            }
        });
    }

    private void applyProgress(int progress) {
        if (progressBar != null) {
            // The animated overload is used from API level N; older levels set the value directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
        }
        if (progressText != null) {
            // The text shows the bare integer; no percent sign is added here.
            progressText.setText(String.valueOf(progress));
        }
    }

    @Override
    protected boolean forceDialogSystemLevel() {
        return true;
    }

}
