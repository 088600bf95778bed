/*
 * Bottom-anchored dialog that shows a title, a version and an APK size, with a confirm button and
 * an exit button. The constructor inflates the layout into the view fields and then positions the
 * window; the setters fill those views afterwards. setButton wraps the caller's listener so that a
 * tap runs it and then dismisses the dialog. Outside touches and the back key do not close it.
 */
package org.dornetor.vivo.main.upgrade2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;

import org.brivirel.webviewapp.view.refreshlayout.util.DensityUtil;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;

public class UpgradeConfirmDialog extends Dialog {
    private Button confirmButton;
    private Button exitButton;
    private TextView titleView;
    private TextView messageView;
    private TextView versionView;
    private TextView apkSizeView;
    /**
     * Gap from the bottom screen edge in dp. Field initializers run before the constructor body,
     * so this value is set when the constructor converts it to pixels.
     */
    private float offsetDp = 22.0f;
    private Context context;


    public UpgradeConfirmDialog(Context context) {
        super(context);
        this.context = context;
        initView(context);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // With Gravity.BOTTOM, lp.y is an offset up from the bottom edge.
        lp.gravity = Gravity.BOTTOM;
        lp.y = DensityUtil.dp2px(offsetDp);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.bottomDialogWindowAnim);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
    }

    private void initView(Context context) {
        inflateLayout(R.layout.dornetor_download_confirm_dialog, context);
    }

    /**
     * Replaces the dialog's content and rebinds all six view fields. An id missing from the layout
     * leaves its field null, which the text setters check.
     */
    public void inflateLayout(int id, Context context) {
        View rootView = LayoutInflater.from(context).inflate(id, null, false);
        confirmButton = (Button) rootView.findViewById(R.id.confirm_btn);
        exitButton = (Button) rootView.findViewById(R.id.exit_btn);
        titleView = (TextView) rootView.findViewById(R.id.alertTitle);
        messageView = (TextView) rootView.findViewById(R.id.message);
        versionView = (TextView) rootView.findViewById(R.id.version);
        apkSizeView = (TextView) rootView.findViewById(R.id.apk_size);

        super.setContentView(rootView);
    }

    @Override
    public void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setApkSize(float size) {
        if (apkSizeView != null) {
            String apkSize = (context.getResources()).getString(R.string.dornetor_apk_size);
            // The size is divided by 1,000,000 and rounded half up to two decimals. For example,
            // 12,345,678 is shown as 12.35 MB and 5,000,000 as 5.0 MB.
            float apkSizeNum = new BigDecimal(size / 1000000.0f)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            apkSize += apkSizeNum;
            apkSize += " MB";
            apkSizeView.setText(apkSize);
        }
    }

    public void setVersion(String version) {
        if (versionView != null) {
            String versionString = (context.getResources()).getString(R.string.dornetor_version);
            versionString += version;
            versionView.setText(versionString);
        }
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        // Only the positive and negative ids are mapped, to the confirm and exit buttons
        // respectively; any other id is ignored.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                bindButton(confirmButton, whichButton, text, listener);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                bindButton(exitButton, whichButton, text, listener);
                break;
            default:
                break;
        }
    }

    public void setButtonByResId(int whichButton, int textResId, DialogInterface.OnClickListener listener) {
        setButton(whichButton, getContext().getString(textResId), listener);
    }

    private void bindButton(Button button, int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        button.setText(text);
        setButtonListener(button, whichButton, listener);
    }

    protected void setButtonListener(Button button, int whichButton, DialogInterface.OnClickListener listener) {
        button.setOnClickListener(new ButtonClickListener(listener, whichButton));
    }

    @Override
    public void onBackPressed() {
        // Because super is not called, the back key never cancels the dialog; the press is only
        // logged.
        SdkLogger.info("UpgradeConfirmDialog", "onBackPressed");
    }

    private class ButtonClickListener implements View.OnClickListener {
        private DialogInterface.OnClickListener listener;
        private int whichButton;

        public ButtonClickListener(DialogInterface.OnClickListener l, int button) {
            listener = l;
            whichButton = button;
        }

        @Override
        public void onClick(View v) {
            // A null listener is allowed, in which case the tap only dismisses the dialog. The
            // listener runs before dismiss, while the dialog is still showing.
            if (listener != null) {
                listener.onClick(UpgradeConfirmDialog.this, whichButton);
            }
            dismiss();
        }
    }

}
