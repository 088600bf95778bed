/*
 * Adds accessibility behavior to the base prompt feature when TalkBack is enabled. A shown
 * dialog's window gets a pane title from a string resource. A shown message is announced aloud,
 * and a loading hint is announced instead when the message is empty. With TalkBack off, both hooks
 * do nothing beyond a log line for messages.
 */
package com.vivo.hybrid;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;

/**
 * change fall action for {@link org.brivirel.features.Prompt}.
 */
public class Prompt extends org.brivirel.features.Prompt {
    @Override
    protected void onDialogShown(Context context, Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        if (dialog == null || dialogWindow == null || context == null) {
            return;
        }

        // Pane titles need API 28 (P) or later, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            boolean isEnableTalkback = SystemPropertiesUtils.isTalkBackEnabled(context.getApplicationContext());
            if (isEnableTalkback) {
                dialogWindow.getDecorView().setAccessibilityPaneTitle(context.getResources().
                        getString(org.brivirel.features.vivo.adapter.R.string.dialog_popup_broadcast_desc));
            }
        }
    }


    @Override
    protected void onMessageShown(Context context, View view, String message) {
        if (view == null || context == null) {
            return;
        }
        boolean isEnableTalkback = SystemPropertiesUtils.isTalkBackEnabled(context.getApplicationContext());
        if (!isEnableTalkback) {
            Logger.info("Prompt", "talkBack  disabled");
            return;
        }
        // Null or empty messages are replaced by the loading hint so the announcement is never
        // blank.
        if (TextUtils.isEmpty(message)) {
            message = context.getResources().
                    getString(org.brivirel.features.vivo.adapter.R.string.loading_hint);
        }
        view.announceForAccessibility(message);
    }

}
