/*
 * Shows a bottom-anchored feedback sheet for an exit-popup ad and reports what the user picks.
 * showDialog stores the request Builder and then shows the dialog; onCreate inflates the layout
 * and wires the listeners. Each listener reads the params field when the click happens. Every
 * reason row dismisses the dialog, shows a toast and reports its own label text as the feedback.
 * The settings row reports and then opens a settings screen, and cancel only dismisses. Without
 * showDialog, params stays null: the reports go out without request fields and the settings jump
 * does nothing.
 */
package com.vivo.hybrid.ad.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.exit.report.AdReporter;

import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.NightModes;

public class ExitPopupAdDialog extends Dialog {
    /**
     * Set by showDialog; may be null if the dialog is shown another way.
     */
    private AdParamsProvider.Builder params;

    /**
     * Full-width, content-height layout pinned to the bottom of the screen, changed on the
     * window's current attributes object.
     */
    public ExitPopupAdDialog(Context context) {
        super(context, R.style.VivoExitPopupAd_dialog);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            NightModes.disableForceDark(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }


    /**
     * The three reason rows share one pattern, and the visible label itself becomes the
     * feedback_type value, so changing a label string changes what is reported.
     */
    private void initViews() {
        setContentView(R.layout.exit_popup_ad_feedback_dialog);
        final TextView tvTooManyAd = findViewById(R.id.tv_too_many_ad);
        tvTooManyAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The toast is shown before the report is sent; both run after dismiss.
                showFeedbackToast();
                AdReporter.reportFeedback(getContext(), params, (String) tvTooManyAd.getText());
            }
        });
        final TextView tvExitDifficult = findViewById(R.id.tv_exit_difficult);
        tvExitDifficult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                showFeedbackToast();
                AdReporter.reportFeedback(getContext(), params, (String) tvExitDifficult.getText());
            }
        });
        final TextView tvDownloadAuto = findViewById(R.id.tv_download_auto);
        tvDownloadAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                showFeedbackToast();
                AdReporter.reportFeedback(getContext(), params, (String) tvDownloadAuto.getText());
            }
        });
        // The jump is reported first, so it is counted even when jumpToSetting returns early
        // because params is null.
        RelativeLayout rlJumpSetting = findViewById(R.id.rl_jump_setting);
        rlJumpSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AdReporter.reportJumpSetting(getContext(), params);
                jumpToSetting();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Opens a settings activity by explicit class name and passes the request fields in a Bundle.
     * startActivity throws ActivityNotFoundException if no such component is installed.
     */
    private void jumpToSetting() {
        if (params == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.vivo.hybrid", "com.vivo.hybrid.main.activity.SingleJumpSettingActivity");
        Bundle bundle = new Bundle();
        bundle.putString("pkg", params.getPackageName());
        bundle.putString("source_pkg", params.getFromId());
        bundle.putString("source_type", params.getFromType());
        bundle.putString("", params.getPosId());
        bundle.putString("page_path", params.getPagePath());
        // May be null when the runtime.session property is not set.
        bundle.putString("sessionID", System.getProperty("runtime.session"));
        // String concatenation turns the int into text, so an unset version is sent as "-1".
        bundle.putString("rpk_version", "" + params.getVersionCode());
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }


    /**
     * Uses the application context, so the toast does not depend on the window of the dialog that
     * was just dismissed.
     */
    private void showFeedbackToast() {
        Toast.makeText(getContext().getApplicationContext(), R.string.exit_ad_feedback_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the Builder before show(), so the listeners, which read the field at click time,
     * report this request.
     */
    public void showDialog(AdParamsProvider.Builder Builder) {
        this.params = Builder;
        show();
    }

}
