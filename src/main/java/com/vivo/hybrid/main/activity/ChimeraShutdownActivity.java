/*
 * Shows a bottom-anchored confirmation dialog over a static layout and closes the activity once it
 * is confirmed or leaves the foreground. onCreate shows the dialog, and its confirm button
 * dismisses it and finishes the activity. onStop also finishes the activity, so it does not stay
 * behind after the user leaves. onDestroy dismisses a dialog that is still showing.
 */
package com.vivo.hybrid.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.hybrid.R;

import org.brivirel.webviewapp.view.refreshlayout.util.DensityUtil;

public class ChimeraShutdownActivity extends AppCompatActivity {
    private ShutdownDialog shutdownDialog;
    private static String TAG = "ChimeraShutdownActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chimera_shutdown);
        showShutdownDialog();
    }

    private void showShutdownDialog() {
        // The dialog's window needs a live activity, so nothing is shown once it is finishing or
        // destroyed.
        if (isDestroyed() || isFinishing()){
            return;
        }
        // A new dialog is made only when none is showing, so repeated calls never stack dialogs.
        if (shutdownDialog == null || !shutdownDialog.isShowing()) {
            shutdownDialog = new ShutdownDialog(this);
            shutdownDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground ends the activity rather than keeping it in the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shutdownDialog != null && shutdownDialog.isShowing()){
            shutdownDialog.dismiss();
            shutdownDialog = null;
        }
    }

    private class ShutdownDialog extends Dialog {
        /**
         * Bottom offset in dp, converted to pixels for the window's y position.
         */
        private float offsetDp = 22;
        private Button confirmButton;

        public ShutdownDialog(Context context) {
            super(context);
            setupLayout(context);
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            // The dialog sits at the bottom, lifted by the value DensityUtil.dp2px returns for
            // offsetDp.
            lp.y = DensityUtil.dp2px(offsetDp);
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

            // Touches outside do not close the dialog, but the back key still can, because
            // setCancelable keeps its default.
            setCanceledOnTouchOutside(false);
        }

        private void setupLayout(Context context) {
            inflateContent(R.layout.cmr_shutdown_confirm_dialog, context);
        }

        public void inflateContent(int res, Context context) {
            // Inflated without a parent, so setContentView supplies the root's layout params.
            View root = LayoutInflater.from(context).inflate(res, null, false);
            confirmButton = root.findViewById(R.id.confirm_btn);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Calls the enclosing activity's finish, since ShutdownDialog is an inner
                    // class and Dialog has no finish method.
                    finish();
                }
            });
            setContentView(root);
        }

    }
}
