/*
 * Defers a dialog until an Activity context is available. When the dispatcher's context is an
 * Activity, show() builds and shows the dialog at once. Otherwise it parks itself in a static map
 * keyed by dialog type and starts DispatcherActivity with that type as an extra. showPendingDialog
 * later removes the entry and builds the dialog on the activity it is given. Every created dialog
 * is also tracked weakly per type, so isDialogShowing and dismissDialog can reach it.
 */
package com.vivo.hybrid.main.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.main.DispatcherActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PendingDialog {

    /**
     * Holds at most one waiting dialog per type. A second registration for the same type replaces
     * the first.
     */
    private static HashMap<String, PendingDialog> pendingDialogs = new HashMap<>();
    /**
     * The references are weak, so a tracked dialog does not keep its activity alive. An entry
     * whose dialog has been collected reads as not showing.
     */
    private static HashMap<String, WeakReference<Dialog>> dialogRefs = new HashMap<>();

    public interface DialogCreator {
        Dialog createRealDialog(Context context);
    }

    StartUpOptions dispatcher;
    String dialogType;
    DialogCreator creator;
    WeakReference<Dialog> dialog;

    public PendingDialog(StartUpOptions dispatcher, String dialogType, DialogCreator creator) {
        this.dispatcher = dispatcher;
        this.dialogType = dialogType;
        this.creator = creator;
    }

    /**
     * show dialog
     * @return false if the dialog could not be created.
     */
    public boolean show() {
        Dialog d = null;
        if (dispatcher.getContext() instanceof Activity) {
            d = createDialog(dispatcher.getContext());
            if (d == null) {
                return false;
            }
            d.show();
        } else {
            // This path returns true even though nothing has been built yet; the dialog is only
            // created later, on the dispatcher activity.
            launchDispatcherActivity();
        }
        return true;
    }

    /**
     * Returns true whenever a pending entry existed for the intent's type, even if its creator
     * produced no dialog. The entry is removed either way, so a second call with the same intent
     * returns false.
     */
    public static boolean showPendingDialog(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null && intent.hasExtra("pending_dialog_type")) {
            String type = intent.getStringExtra("pending_dialog_type");
            if (TextUtils.isEmpty(type)) {
                return false;
            }
            PendingDialog pendingDialog = pendingDialogs.remove(type);
            if (pendingDialog != null) {
                Dialog dialog = pendingDialog.createDialog(activity);
                if (dialog != null) {
                    dialog.show();
                }
                return true;
            }
        }
        return false;
    }

    public static void clearPendingDialogs() {
        pendingDialogs.clear();
    }

    public static boolean isDialogShowing(String type) {
        WeakReference<Dialog> ref = dialogRefs.get(type);
        if (ref != null) {
            Dialog dialog = ref.get();
            if (dialog != null) {
                return dialog.isShowing();
            }
        }
        return false;
    }

    public static void dismissDialog(String type) {
        WeakReference<Dialog> ref = dialogRefs.remove(type);
        if (ref != null) {
            Dialog dialog = ref.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The launch listener is registered before the creator null check, so it is added even when no
     * dialog results. Each call adds another listener. A created dialog replaces any dialog of the
     * same type already tracked in dialogRefs.
     */
    private Dialog createDialog(Context context) {
        if (dispatcher != null) {
            dispatcher.addLaunchListener(() -> {
                PendingDialog.openDispatcher(context);
            });
        }

        if (creator == null) {
            return null;
        }

        Dialog dialog = creator.createRealDialog(context);
        if (dialog != null) {
            this.dialog = new WeakReference<>(dialog);
            dialogRefs.put(dialogType, this.dialog);
        }

        return dialog;
    }

    private static void openDispatcher(Context context) {
        DispatcherActivity.onAppLaunched(context);
    }

    // Shows the dialog later from DispatcherActivity when there is no activity context.
    private void launchDispatcherActivity() {
        Intent intent = new Intent(dispatcher.getContext(), DispatcherActivity.class);
        intent.putExtra("pending_dialog_type", dialogType);

        // The entry is registered before startActivity, so it already exists when the started
        // activity reads the type extra.
        pendingDialogs.put(dialogType, this);

        // NEW_TASK is required here because the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dispatcher.getContext().startActivity(intent);
    }
}
