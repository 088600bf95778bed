/*
 * Shows the error and incompatibility dialogs for one Activity, titled with the app name from
 * AppInfo2, and builds nothing once the activity is null or finishing. Error dialogs can stack:
 * each goes into a lazily created list that is pruned of already dismissed dialogs before the next
 * one is added. The incompatibility dialog is kept single by reusing the check on the previous
 * instance.
 */
package org.brivirel.webviewapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.brivirel.common.utils.ErrorDialogBuilder;
import org.brivirel.runtime.R;
import org.brivirel.webviewapp.info.AppInfo2;

/**
 * Dialog 管理器
 * 统一管理，防止重复弹窗
 */
public class PlatformDialogManager {
    private Dialog incompatibleDialog;
    private List<Dialog> errorDialogs;
    private Activity activity;
    private AppInfo2 pageInfo;

    public PlatformDialogManager(Activity activity, AppInfo2 pageInfo) {
        this.activity = activity;
        this.pageInfo = pageInfo;
    }

    /**
     * Each call opens a new dialog even if earlier ones are still visible; the list only tracks
     * them.
     */
    public void showError(Exception exception) {
        if (isActivityAlive()) {
            dismissClosedDialogs();
            Dialog dialog = new ErrorDialogBuilder(activity).setAppName(pageInfo.getName()).setException(exception).show();

            if (errorDialogs == null) {
                errorDialogs = new LinkedList<>();
            }
            errorDialogs.add(dialog);
        }
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    public void showIncompatibleDialog() {
        if (!isActivityAlive()) {
            return;
        }

        // A second request while the first incompatibility dialog is still visible is dropped;
        // once it is dismissed the next call builds a new one.
        if (incompatibleDialog != null && incompatibleDialog.isShowing()) {
            return;
        }

        incompatibleDialog =
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.platform_incompatible, pageInfo.getName()))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
    }

    /**
     * Removal goes through the iterator so the list can shrink while it is being walked without a
     * ConcurrentModificationException.
     */
    private void dismissClosedDialogs() {
        if (errorDialogs != null) {
            Iterator<Dialog> ite = errorDialogs.iterator();
            while (ite.hasNext()) {
                Dialog dialog = ite.next();
                if (!dialog.isShowing()) {
                    ite.remove();
                }
            }
        }
    }
}
