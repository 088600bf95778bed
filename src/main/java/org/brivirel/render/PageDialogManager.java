/*
 * Shows page errors and a platform-incompatibility notice for one activity and app. In debug
 * engine mode, errors open dialogs that are tracked in a list, pruned of dismissed ones before
 * each new dialog, and closed together by dismissDialogs. Outside debug mode, errors become a
 * short toast. The incompatibility notice appears only in debug mode, and only one is shown at a
 * time.
 */
package org.brivirel.render;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Toast;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.brivirel.common.utils.DialogThemeUtils;
import org.brivirel.common.utils.ErrorDialogBuilder;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.R;

public class PageDialogManager {
    private Activity activity;
    private AppInfo appInfo;
    /**
     * Holds only the latest incompatibility dialog, which is replaced only once the previous one
     * is no longer showing.
     */
    private Dialog platformDialog;
    /**
     * Created lazily for the first debug error dialog and set back to null by dismissDialogs.
     */
    private List<Dialog> dialogs;

    public PageDialogManager(Activity activity, AppInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    public void showErrorDialog(Exception e) {

        // Errors are reported when the app has no config info at all or when its config enables
        // error reporting; otherwise the call does nothing.
        if (appInfo.getConfigInfo() == null || appInfo.getConfigInfo().isErrorReportEnabled()) {
            // No dialog or toast is shown for a finishing activity.
            if (activity.isFinishing()) {
                return;
            }

            if (isDebugMode()) {
                // Pruning first keeps only dialogs still on screen in the list, so repeated errors
                // do not make it grow without bound.
                removeDismissedDialogs();
                Dialog errorDlg =
                        new ErrorDialogBuilder(activity)
                                .setAppName(appInfo.getName())
                                .setException(e)
                                .show();
                if (dialogs == null) {
                    dialogs = new LinkedList<>();
                }
                dialogs.add(errorDlg);
            } else {
                // The toast carries only the app name inside the title string, not the exception
                // details.
                String msg = activity.getString(R.string.dlg_page_error_title, appInfo.getName());
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Follows the same flow as showErrorDialog, but the debug dialog shows a plain message instead
     * of an exception.
     */
    public void showErrorMessage(String message) {

        if (appInfo.getConfigInfo() == null || appInfo.getConfigInfo().isErrorReportEnabled()) {
            if (activity.isFinishing()) {
                return;
            }

            if (isDebugMode()) {
                removeDismissedDialogs();
                Dialog errorDlg =
                        new ErrorDialogBuilder(activity)
                                .setAppName(appInfo.getName())
                                .setMessage(message)
                                .show();
                if (dialogs == null) {
                    dialogs = new LinkedList<Dialog>();
                }
                dialogs.add(errorDlg);
            } else {
                String msg = activity.getString(R.string.dlg_page_error_title, appInfo.getName());
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Reads the engine mode for this app's package on every call, so a mode change applies from
     * the next error on.
     */
    private boolean isDebugMode() {
        return HapEngine.getInstance(
                appInfo.getPackage())
                .getMode()
                == HapEngine.EngineMode.DEBUG;
    }

    public void showPlatformIncompatibleDialog() {
        if (!activity.isFinishing() && isDebugMode()) {
            if (platformDialog != null && platformDialog.isShowing()) {
                return;
            }
            platformDialog =
                    new AlertDialog.Builder(activity, DialogThemeUtils.getAlertDialogTheme())
                            .setTitle(
                                    activity.getString(
                                            R.string.platform_incompatible, appInfo.getName()))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
        }
    }

    /**
     * Closes the incompatibility dialog and every tracked error dialog, then drops both references
     * so that later errors start a fresh list.
     */
    public void dismissDialogs() {
        if (platformDialog != null) {
            platformDialog.dismiss();
            platformDialog = null;
        }
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                dialog.dismiss();
            }
            dialogs = null;
        }
    }

    private void removeDismissedDialogs() {
        if (dialogs != null) {
            Iterator iterator = dialogs.iterator();
            while (iterator.hasNext()) {
                if (!((Dialog) iterator.next()).isShowing()) {
                    iterator.remove();
                }
            }
        }
    }
}
