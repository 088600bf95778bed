/*
 * Detail page for the quick app service with one button that turns the QuickAppSwitch off or on
 * after a confirmation dialog. onCreate sets up a toolbar with a close button and a blank title.
 * attachBlurScrollListener then fills in the page title, the introduction text and the button. The
 * button label follows the switch state, and turning the service off also finishes the page. The
 * time between onResume and onPause is reported.
 */
package com.vivo.hybrid.main.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torviria.core.shape.RomVersionUtils;
import com.torviria.widget.button.VButton;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.FontUtils;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.main.QuickAppSwitch;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.view.QuickAppSwitchDialog;

import java.util.HashMap;
import java.util.Map;

public class LearnMoreActivity extends NightModeBaseActivity {

    private static final int FROM_JUMP_SETTING_ACTIVITY = 1;
    private String pageName;
    private long resumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_more_detail);
        // The navigation button just goes back. The toolbar title is a blank space and is hidden
        // from accessibility (2 is IMPORTANT_FOR_ACCESSIBILITY_NO), since the page shows its own
        // title view.
        setNavigationButton("", 3859, v -> onCloseClick(v));
        setTitle(" ");
        getTitleView().setImportantForAccessibility(2);
        attachBlurScrollListener();
    }


    private void onCloseClick(View v) {
        onBackPressed();
    }


    /**
     * Sets up the page content rather than a scroll listener: title, text, button, and theme and
     * tablet adjustments. It also sets pageName, which onPause reports.
     */
    private void attachBlurScrollListener() {
        final TextView titleTV = (TextView) findViewById(R.id.title);
        pageName = getResources().getString(R.string.quickapp_service);
        titleTV.setTypeface(FontUtils.getTypeface(this, 60, Typeface.NORMAL));
        titleTV.setText(pageName);

        VButton button = (VButton) findViewById(R.id.btn);
        ViewGroup btnArea = (ViewGroup) findViewById(R.id.btn_area);
        btnArea.setVisibility(View.VISIBLE);

        TextView contentTV = (TextView) findViewById(R.id.content);
        String title = getResources().getString(R.string.quickapp_close_introduction_2);
        String content = getResources().getString(R.string.quickapp_close_introduction_1);
        // The second string is appended and made bold. Example: a first part of 40 characters and
        // a second of 10 make characters 40 to 50 bold.
        content = content + title;
        SpannableString spannableString = new SpannableString(content);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, content.length() - title.length(), content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTV.setText(spannableString);
        // The label offers the opposite of the current state.
        button.setText(getString(QuickAppSwitch.getInstance(this).isEnabled() ? R.string.quickapp_close : R.string.quickapp_open));
        final View divideLine = findViewById(R.id.divide_line);
        // ROM 15 and above get their own text, button and divider colors and divider height.
        if (RomVersionUtils.getRomVersion(this) >= 15.0f) {
            contentTV.setTextColor(getColor(R.color.learn_more_content_rom15));
            button.setTextColor(getColor(R.color.settings_theme_color_rom15));
            divideLine.setBackgroundColor(getColor(R.color.torviria_vtoolbar_divider_color_rom15_0));
            ViewGroup.LayoutParams layoutParams = divideLine.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(
                    R.dimen.torviria_vtoolbar_horizontal_divider_height_rom15_0);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MiscUtils.isRapidClick()) {
                    return;
                }
                final QuickAppSwitch switcher = QuickAppSwitch.getInstance(LearnMoreActivity.this);
                final boolean enable = switcher.isEnabled();
                QuickAppSwitchDialog dialog = new QuickAppSwitchDialog(LearnMoreActivity.this);
                // Action 1 turns the service off and 2 turns it on; the change is applied only in
                // onConfirm.
                int action = enable ? 1 : 2;
                dialog.setup(action, 2, new QuickAppSwitchDialog.DialogActionListener() {
                    @Override
                    public void onConfirm() {
                        if (action == 1) {
                            switcher.setEnabled(false);
                            button.setText(getString(R.string.quickapp_open));
                            // Turning the service off also closes this page.
                            finish();
                        } else if (action == 2) {
                            switcher.setEnabled(true);
                            button.setText(getString(R.string.quickapp_close));
                        }
                    }

                    @Override
                    public void onCancel() { }
                });
                dialog.show();
                // Reported at click time with status -1, so the label is the one shown before any
                // confirmation.
                Map<String, String> params = new HashMap<>();
                params.put("class_name", LearnMoreActivity.class.getName());
                params.put("page", pageName);
                params.put("", String.valueOf(-1));
                params.put("sw_name", String.valueOf(button.getButtonTextView().getText()));
                ReportHelper2.reportTraceDelay("", 1, params);
            }
        });

        // On tablets the divider spans the full width and the button gets a tablet minimum height,
        // font weight 70 and text size.
        if (SystemPropertiesUtils.isTablet()) {
            divideLine.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            button.setMinHeight(getResources().getDimensionPixelSize(R.dimen.pad_learn_more_btn_min_height));
            button.setFontWeight(70);
            button.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.pad_learn_more_btn_text_size));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The duration runs from the most recent onResume.
        Map<String, String> params = new HashMap<>();
        params.put("class_name", LearnMoreActivity.class.getName());
        params.put("page", pageName);
        params.put("from", String.valueOf(FROM_JUMP_SETTING_ACTIVITY));
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - resumeTime));
        ReportHelper2.reportTraceDelay("", 1, params);
    }

    @Override
    protected boolean shouldUseTranslucentBackground() {
        return true;
    }

}
