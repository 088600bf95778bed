/*
 * A dialog anchored to the bottom of the screen that asks the user to accept or reject a
 * permission. It shows a message, an optional hint and a do-not-remind checkbox whose state
 * isChecked reports. Views are bound once in the constructor, so the setters work any time after
 * that. Each button click calls the caller's listener and dismisses the dialog. It then reports a
 * trace of the pressed button and the checkbox state, but only when setPermissionInfo has supplied
 * both a package name and a permission type and that package is cached.
 */
package org.dornetor.vivo.permission;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.CacheStorage;
import org.brivirel.cache.CacheEntry;
import org.brivirel.runtime.CheckableDialog;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.platform.adapter.R;

public class PermissionDialog extends Dialog implements CheckableDialog {

    /**
     * Values sent as option_status: 1 when the checkbox is ticked at click time, 0 otherwise.
     */
    private static String STATUS_DENIED = "0";
    private static String STATUS_ALLOWED = "1";

    private Activity activity;
    private TextView titleView;
    private TextView messageView;
    private TextView hintView;
    private Button acceptButton;
    private Button rejectButton;
    private CheckBox noRemindCheckBox;

    private String packageName;
    private String permissionType;

    public PermissionDialog(Activity activity) {
        super(activity, R.style.HapTheme_PermissionDialog);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        // The views below are looked up in this layout, so it must be set before any findViewById.
        super.setContentView(R.layout.dornetor_vivo_permission_dialog);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomDialogWindowAnim);

        RelativeLayout rootLayout = findViewById(R.id.root_view);
        titleView = findViewById(R.id.title_text);
        messageView = findViewById(R.id.perm_message);
        hintView = findViewById(R.id.hint_message);
        acceptButton = findViewById(R.id.accept_button);
        rejectButton = findViewById(R.id.reject_button);
        noRemindCheckBox = findViewById(R.id.no_remind_checkbox);

        // When a navigation bar is present, its height is subtracted from the root's bottom
        // margin; e.g. a 24 px margin with a 48 px bar becomes -24 px. The cast requires the
        // root's layout params to be MarginLayoutParams.
        int navBarHeight = ScreenUtils.getNavigationBarHeight(activity);
        if (navBarHeight > 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
            params.bottomMargin -= navBarHeight;
            rootLayout.setLayoutParams(params);
        }
    }


    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Only the positive and negative buttons exist; any other id is logged and ignored.
     */
    public void setButtonText(int whichButton, CharSequence text) {
        if (whichButton == BUTTON_POSITIVE) {
            acceptButton.setText(text);
        } else if (whichButton == BUTTON_NEGATIVE) {
            rejectButton.setText(text);
        } else {
            SdkLogger.warn("HybridPermissionDialog", "unsupport button :" + whichButton);
        }
    }

    /**
     * A null listener is allowed: the click then skips the callback but still dismisses the dialog
     * and reports.
     */
    public void setButtonListener(int whichButton, CharSequence text, OnClickListener listener) {
        if (whichButton == BUTTON_POSITIVE) {
            acceptButton.setOnClickListener(new ButtonClickListener(listener, BUTTON_POSITIVE));
        } else if (whichButton == BUTTON_NEGATIVE) {
            rejectButton.setOnClickListener(new ButtonClickListener(listener, BUTTON_NEGATIVE));
        }
    }

    public void setPermissionInfo(String packageName, String permissionType) {
        this.packageName = packageName;
        this.permissionType = permissionType;
    }

    /**
     * Wraps the caller's listener so every click also dismisses and reports, passing the dialog
     * and the fixed button id to that listener.
     */
    private class ButtonClickListener implements View.OnClickListener {
        private int buttonId;
        private OnClickListener listener;

        public ButtonClickListener(OnClickListener listener, int buttonId) {
            this.listener = listener;
            this.buttonId = buttonId;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(PermissionDialog.this, buttonId);
            }
            dismiss();
            if (packageName != null && permissionType != null) {
                // Reporting needs the cached package entry for its name and version; when the
                // package is not cached, nothing is reported.
                CacheEntry cardPackage = CacheStorage.getInstance(getContext()).getCache(packageName);
                if (cardPackage != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("rpk_package", cardPackage.getPackageName());
                    params.put("rpk_package_version", String.valueOf(cardPackage.getAppInfo().getVersionCode()));
                    params.put("permission_type", permissionType);
                    params.put("option_status", isChecked()?STATUS_ALLOWED:STATUS_DENIED);
                    params.put("option_name", getContext().getResources().getString(R.string.dornetor_vdlg_permission_remind));
                    if (buttonId == BUTTON_POSITIVE) {
                        StatisticsReporter.reportTrace(getContext(), 5, "002|006|01|022", params, true);
                    } else if (buttonId == BUTTON_NEGATIVE) {
                        StatisticsReporter.reportTrace(getContext(), 5, "002|005|01|022", params, true);
                    }
                }
            }
        }
    }

    public void setHint(CharSequence hint) {
        // Setting a hint also makes the hint view visible.
        hintView.setText(hint);
        hintView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isChecked() {
        // Current state of the do-not-remind checkbox, exposed through CheckableDialog.
        return noRemindCheckBox.isChecked();
    }

    /**
     * GONE removes the checkbox from the layout; isChecked still returns its last state.
     */
    public void hideNoRemindCheckBox() {
        noRemindCheckBox.setVisibility(View.GONE);
    }
}
