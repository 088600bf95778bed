package org.brivirel.features;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.common.utils.ShortcutUtils2;
import org.brivirel.runtime.CheckableAlertDialog;

/**
 * The system.shortcut feature of the quick-app runtime, on the web-view runtime's base: the
 * prompt is a CheckableAlertDialog whose confirm installs (installShortcut) and whose reject
 * answers cancel (onRejected); an app whose shortcut is there already gets it updated
 * (updateShortcut). isShortcutEnabled says whether the app may ask at all.
 */
public class Shortcut extends org.brivirel.webviewfeature.Shortcut {

    @Override
    protected Dialog createInstallDialog(ActionRequest request, Context context, String packageName, String name, String msg,
            Uri iconUri, Drawable iconBitmap) {
        return createPromptDialog((Request2) request, context, name, packageName, null, iconUri,
                iconBitmap);
    }

    @Override
    protected boolean isPromptForbidden(Context context, String packageName) {
        return !isShortcutEnabled(context, packageName);
    }

    @Override
    protected boolean isCallLimitReached(Context context, String packageName) {
        return false;
    }

    @Override
    protected String getPromptMessage(Context context, String name) {
        return context.getString(R.string.features_dlg_shortcut_message, name);
    }

    @Override
    protected void onPromptRejected(ActionRequest request, boolean forbidden) {
        onRejected((Request2) request, forbidden);
    }

    @Override
    protected void onShortcutInstalled(ActionRequest request, Context context, String packageName,
            String name, Uri iconUri) {
        updateShortcut((Request2) request, context, name, packageName, iconUri);
    }

    /** Whether the app may ask for a shortcut. */
    protected boolean isShortcutEnabled(Context context, String pkg) {
        return true;
    }

    /** The prompt: the app's icon and name, confirm installs, cancel rejects. */
    protected Dialog createPromptDialog(final Request2 request, final Context context,
            final String name, final String pkg, final String path, final Uri iconUri,
            final Drawable icon) {
        CheckableAlertDialog dialog = new CheckableAlertDialog(context);
        dialog.setTitle(R.string.features_dlg_shortcut_title);
        dialog.setMessage(getPromptMessage(context, name));
        dialog.setIcon(iconUri);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.features_dlg_shortcut_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        installShortcut(request, (Activity) context, name, pkg, path, iconUri, icon);
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.features_dlg_shortcut_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        onRejected(request, false);
                    }
                });
        return dialog;
    }

    /** Pins the confirmed shortcut and answers whether the launcher took it. */
    protected void installShortcut(Request2 request, Activity activity, String name, String pkg,
            String path, Uri iconUri, Drawable icon) {
        super.pinShortcut(request, activity, pkg, name, iconUri);
    }

    /** Updates the label (and the icon, when the request gives one) of the app's shortcut. */
    protected void updateShortcut(Request2 request, Context context, String name, String pkg,
            Uri iconUri) {
        boolean updated = ShortcutUtils2.updateShortcut(context, pkg, null, name, iconUri,
                iconUri != null);
        request.callback().answer(updated ? ActionResponse.SUCCESS : ActionResponse.ERROR);
    }

    /** The user declined; checkedSilently when they asked not to be prompted again. */
    protected void onRejected(Request2 request, boolean checkedSilently) {
        super.onPromptRejected(request, checkedSilently);
    }
}
