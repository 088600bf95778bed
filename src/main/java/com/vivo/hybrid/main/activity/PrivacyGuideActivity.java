/*
 * Shows the privacy guide: a text block with highlighted data categories and a tappable policy
 * link, plus agree and cancel buttons. Agreeing, through the button or by returning from
 * PrivacyDetailActivity with result 10, runs handleAgreement(true), which stores consent, updates
 * the guide state and UEIP switch, and may start a deferred intent; cancelling returns result 11.
 * The fromUeip flag, set when the opener is VivoUEIPManager, changes the cancel label, skips the
 * secure setting and the deferred launch, and adds trace reports. Back presses are ignored, so the
 * page closes only through a button or the detail page's agree result.
 */
package com.vivo.hybrid.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.analytics.VivoDataReport;
import com.vivo.app.VivoBaseActivity;
import com.vivo.common.BbkTitleView;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.utils.PreferenceUtils;
import com.vivo.hybrid.common.util.ReflectUtils;
import com.vivo.hybrid.log.LogUtils;
import com.vivo.hybrid.main.ics.IcsHelper;
import com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager;

/**
 * Privacy guide.
 */
public class PrivacyGuideActivity extends NightModeBaseActivity implements View.OnClickListener {

    private Button agreeButton;
    private Button cancelButton;
    /**
     * True when VivoUEIPManager opened the page; it decides which agreement branch runs and
     * whether closing is reported.
     */
    private boolean fromUeip = false;
    private TextView ueipInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView to hide the title bar inherited from the base activity.
        hideTitleView();
        setContentView(R.layout.activity_privacy_guide);

        if (VivoUEIPManager.class.getSimpleName().equals(getIntent().getStringExtra("souece"))) {
            fromUeip = true;
        }

        initViews();
    }



    /**
     * Reads the private mVivoTitleImpl field of VivoBaseActivity, then its mBbkTitleView field, by
     * reflection and hides that view. If either field is null or reflection throws, it only logs
     * and the title stays visible.
     */
    private void hideTitleView() {
        try {
            Object titleImpl = ReflectUtils.getDeclaredFieldValue(VivoBaseActivity.class, PrivacyGuideActivity.this, "mVivoTitleImpl", null);
            if (titleImpl != null) {
                Object bbkTitleView = ReflectUtils.getDeclaredFieldValueByName("com.vivo.app.VivoTitleImpl", titleImpl, "mBbkTitleView",
                        null);
                if (bbkTitleView != null) {
                    ((BbkTitleView) bbkTitleView).setVisibility(View.GONE);
                } else {
                    LogUtils.warn("PrivacyGuideActivity", "null of mBbkTitleView");
                }
            } else {
                LogUtils.warn("PrivacyGuideActivity", "null of mVivoTitleImpl");
            }
        } catch (Exception e) {
            LogUtils.error("PrivacyGuideActivity", "hide title view", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the guide as shown (state 1) on each resume; agreement later moves it to state 2.
        PreferenceUtils.setPrivacyGuideState(PrivacyGuideActivity.this, 1);
        VivoUEIPManager.getInstance().sendBroadcast(false,
                1, "action.UPDATE_UEIP_SWITCH");
    }

    private void initViews() {
        agreeButton = (Button) findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btn_cancel);

        if (fromUeip) {
            cancelButton.setText(R.string.cancel);
        }

        cancelButton.setOnClickListener(this);

        ueipInfoView = (TextView) findViewById(R.id.ueip_info);
        ueipInfoView.setText(buildPrivacyText());
        // LinkMovementMethod makes the ClickableSpan respond to taps, and the transparent
        // highlight hides the tap background.
        ueipInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        ueipInfoView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Formats R.string.privacy_info with six parts and finds each part in the result with indexOf
     * to place its spans, so every span covers the first occurrence of its part's text.
     */
    private SpannableStringBuilder buildPrivacyText() {
        String networkInfo = getResources().getString(R.string.privacy_info_network);
        String storageInfo = getResources().getString(R.string.privacy_info_storage);
        String locationInfo = getResources().getString(R.string.privacy_info_location);
        String phoneNumberInfo =
                getResources().getString(R.string.privacy_info_phone_number);
        String behaviorInfo = getResources().getString(R.string.privacy_info_behavior);
        String privacyInfo = getResources().getString(R.string.quickapp_privacy_policy);

        String privacyDes = getString(R.string.privacy_info, networkInfo,
                storageInfo, locationInfo, phoneNumberInfo, behaviorInfo, privacyInfo);

        int networkPosition = privacyDes.indexOf(networkInfo);
        int storagePosition = privacyDes.indexOf(storageInfo);
        int locationPosition = privacyDes.indexOf(locationInfo);
        int phoneNumberPosition = privacyDes.indexOf(phoneNumberInfo);
        int behaviorPosition = privacyDes.indexOf(behaviorInfo);
        int privacyPosition = privacyDes.indexOf(privacyInfo);

        SpannableStringBuilder builder = new SpannableStringBuilder(privacyDes);
        // The five data categories are drawn in black, while the policy name gets the link color
        // and the click span below.
        ForegroundColorSpan networkSpan = new ForegroundColorSpan(Color.BLACK);
        builder.setSpan(networkSpan, networkPosition, networkPosition + networkInfo.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan storageSpan = new ForegroundColorSpan(Color.BLACK);
        builder.setSpan(storageSpan, storagePosition, storagePosition + storageInfo.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan locationSpan = new ForegroundColorSpan(Color.BLACK);
        builder.setSpan(locationSpan, locationPosition, locationPosition + locationInfo.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan phoneNumberSpan = new ForegroundColorSpan(Color.BLACK);
        builder.setSpan(phoneNumberSpan, phoneNumberPosition,
                phoneNumberPosition + phoneNumberInfo.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan behaviorSpan = new ForegroundColorSpan(Color.BLACK);
        builder.setSpan(behaviorSpan, behaviorPosition, behaviorPosition + behaviorInfo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan privacySpan = new ForegroundColorSpan(getResources().getColor(R.color.text_color_FF456FFF));
        builder.setSpan(privacySpan, privacyPosition, privacyPosition + privacyInfo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PrivacyGuideActivity.this, PrivacyDetailActivity.class);
                intent.putExtra("souece", PrivacyGuideActivity.class.getSimpleName());
                // Passes fromUeip on, so the detail page reports its own agree event in the same
                // case.
                intent.putExtra("isFromNavigation", fromUeip);
                // Request code 18887 pairs with onActivityResult, which treats result 10 as
                // agreement.
                startActivityForResult(intent, 18887);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(clickableSpan, privacyPosition, privacyPosition + privacyInfo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    @Override
    public void onClick(View v) {
        // Every click finishes the page after recording the answer, unknown ids included.
        switch (v.getId()) {
            case R.id.btn_agree:
                handleAgreement(true);
                break;
            case R.id.btn_cancel:
                handleAgreement(false);
                break;

            default:
                // pass
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail page's agree result counts; any other return leaves the guide open.
        if (requestCode == 18887 && resultCode == 10) {
            handleAgreement(true);
            setResult(10);
            finish();
            return;
        }
    }

    private void handleAgreement(boolean isAgreed) {
        if (isAgreed) {
            // UEIP openers get only a trace event; the secure setting, deferred launch, toast and
            // upload switch belong to the normal flow.
            if (fromUeip) {
                StatisticsReporter.reportTraceEvent(PrivacyGuideActivity.this, 1, "044|002|01|022", null, true);
            } else {
                // Writes the system-wide consent flag "hybrid_privacy_agreed" as 1.
                Settings.Secure.putInt(getContentResolver(), "hybrid_privacy_agreed", 1);

                Intent realIntent = getIntent().getParcelableExtra("realIntent");
                if (realIntent != null) {
                    // setFlags replaces any flags the intent had with NEW_TASK alone.
                    realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(realIntent);
                } else {
                    LogUtils.info("PrivacyGuideActivity", "start rpk intent is null");
                }
                String toastMsg = getIntent().getStringExtra("ToastMsg");

                if (!TextUtils.isEmpty(toastMsg)) {
                    Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
                }
                VivoDataReport.enableUpload(true);
            }

            // Both agreement branches store consent, set guide state 2, broadcast the switch
            // update and return result 10.
            PreferenceUtils.setPrivacyAgreed(PrivacyGuideActivity.this, true);
            PreferenceUtils.setPrivacyGuideState(PrivacyGuideActivity.this, 2);
            VivoUEIPManager.getInstance().sendBroadcast(true, 2, "action.UPDATE_UEIP_SWITCH");
            setResult(10);
        } else {
            // Declining returns 11 and stores nothing.
            setResult(11);
        }

        // IcsHelper is told the outcome in both cases.
        IcsHelper.onPrivacyResult(this, isAgreed, 2, null);
    }

    @Override
    public void finish() {
        super.finish();

        // Runs on every close path, so the exit animation and the UEIP report always happen.
        overridePendingTransition(0, R.anim.ueip_close_exit);

        if (fromUeip) {
            StatisticsReporter.reportTraceEvent(PrivacyGuideActivity.this, 1, "044|001|02|022", null, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored on this page.
    }

    /**
     * Overrides the base theme hook so this page always uses PublicForceDarkTheme.
     */
    @Override
    protected void applyPrivacyTheme() {
        setTheme(R.style.PublicForceDarkTheme);
    }
}
