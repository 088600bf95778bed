/*
 * Shows a bottom-anchored confirmation dialog over its layout and closes when the dialog's confirm
 * button is tapped or when the activity stops. The dialog is created in onCreate, ignores touches
 * outside it, and is dismissed in onDestroy if it is still showing.
 */
package org.dornetor.vivo.main.activity;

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

import org.brivirel.webviewapp.view.refreshlayout.util.DensityUtil;
import org.dornetor.vivo.R;

public class ChimeraShutdownActivity extends AppCompatActivity {

    private static String TAG = "ChimeraShutdownActivity";

    private ShutdownDialog shutdownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dornetor_activity_chimera_shutdown);
        showDialog();
    }

    private class ShutdownDialog extends Dialog {
        private Button confirmButton;
        /**
         * Gap between the dialog and the bottom of the screen, in dp.
         */
        private float offsetDp = 22;

        public ShutdownDialog(Context context) {
            super(context);
            inflateDialogLayout(context);
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            // Lifts the dialog above the bottom edge by DensityUtil.dp2px applied to offsetDp.
            layoutParams.y = DensityUtil.dp2px(offsetDp);
            window.setAttributes(layoutParams);
            // The transparent window background lets the inflated layout draw its own shape in
            // place of the default dialog background.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // This only blocks outside touches; cancelability is left at the Dialog default, so
            // the back key is not blocked.
            setCanceledOnTouchOutside(false);
        }

        private void inflateDialogLayout(Context context) {
            setContentLayout(R.layout.dornetor_cmr_shutdown_confirm_dialog , context);
        }

        public void setContentLayout(int resourceId, Context context){
            View contentView = LayoutInflater.from(context).inflate(resourceId, null, false);
            confirmButton = contentView.findViewById(R.id.confirm_btn);
            confirmButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Dismisses before finishing so the dialog window is gone before the activity
                    // that owns it is torn down.
                    dismiss();
                    finish();
                }
            });
            super.setContentView(contentView);
        }

    }

    private void showDialog(){
        // Showing a dialog on a finishing or destroyed activity's window can throw, so that case
        // is skipped.
        if(!isDestroyed() && !isFinishing()){
            // An already showing dialog is kept instead of stacking a second one.
            if(shutdownDialog == null || !shutdownDialog.isShowing()){
                shutdownDialog = new ShutdownDialog(this);
                shutdownDialog.show();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the screen does not stay in the back stack once it is hidden.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the activity when it ends by
        // another path than the confirm button, such as onStop.
        if(shutdownDialog != null && shutdownDialog.isShowing()){
            shutdownDialog.dismiss();
            shutdownDialog = null;
        }
    }
}
