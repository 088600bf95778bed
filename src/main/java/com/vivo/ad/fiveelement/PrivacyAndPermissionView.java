/*
 * A horizontal row of three tappable labels, privacy, permissions and introduction, that opens a
 * PrivacyDialog for the bound ad on the tab that matches the tapped label. Each tap records the
 * tab index, reports the click, and then shows the dialog only when valid ad data is set and the
 * view sits in an Activity that is not finishing. The listener from setDialogListener is given to
 * each new dialog. The styling methods change all three labels, and updatePrivacy also inserts
 * grey separator bars.
 */
package com.vivo.ad.fiveelement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * 隐私和权限布局
 */
public class PrivacyAndPermissionView extends LinearLayout {
    private TextView mTvPrivacy; //隐私
    private TextView mTvPermission; //权限
    private TextView mTvDescription; //介绍
    /**
     * Passed as given to the click report and the dialog; it starts empty and takes whatever
     * setAdItemData supplies.
     */
    private String mSourceAppend = "";
    /**
     * A new dialog is created on each tap that passes the checks.
     */
    private PrivacyDialog mDialog;
    /**
     * Tab index for PrivacyDialog.showTab: 0 for privacy, 1 for permissions, 2 for introduction,
     * set by the label just tapped.
     */
    private int mShowPermissionDefault;
    private AdItem2 mAdItemData;
    private PrivacyDialog.DialogListener mListener;
    /**
     * Set only by the three-argument setAdItemData; the two-argument form leaves it unchanged.
     */
    private boolean isSplashAd = false;

    public PrivacyAndPermissionView(Context context) {
        this(context, null);
    }

    public PrivacyAndPermissionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyAndPermissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Children are added in the order privacy, permissions, introduction; updatePrivacy
        // depends on these positions when it inserts separators.
        setOrientation(HORIZONTAL);
        mTvPrivacy = new TextView(getContext());
        mTvPermission = new TextView(getContext());
        mTvDescription = new TextView(getContext());
        mTvPrivacy.setTextColor(Color.parseColor("#5c81ff"));
        mTvPrivacy.setText("隐私");
        mTvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        mTvPermission.setTextColor(Color.parseColor("#5c81ff"));
        mTvPermission.setText("权限");
        mTvPermission.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        mTvDescription.setTextColor(Color.parseColor("#5c81ff"));
        mTvDescription.setText("介绍");
        mTvDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        LayoutParams privacyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        privacyParams.gravity = Gravity.CENTER_VERTICAL;
        // Privacy gets 7dp on both sides and permissions 7dp on its right only, which gives a 7dp
        // leading gap and 7dp between adjacent labels.
        privacyParams.leftMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 7);
        privacyParams.rightMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 7);
        LayoutParams permissionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        permissionParams.gravity = Gravity.CENTER_VERTICAL;
        permissionParams.rightMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 7);
        addView(mTvPrivacy, privacyParams);
        addView(mTvPermission, permissionParams);
        addView(mTvDescription);
        mTvPrivacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowPermissionDefault = 0;
                // The report runs on every tap, before the checks in showPrivacyDialog, so a click
                // is reported even when no dialog opens.
                AdReportUtil.reportPrivacyClick(mAdItemData, mSourceAppend);
                showPrivacyDialog();
            }
        });
        mTvPermission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowPermissionDefault = 1;
                AdReportUtil.reportPrivacyClick(mAdItemData, mSourceAppend);
                showPrivacyDialog();
            }
        });
        mTvDescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowPermissionDefault = 2;
                AdReportUtil.reportPrivacyClick(mAdItemData, mSourceAppend);
                showPrivacyDialog();
            }
        });
    }

    /**
     * @Description 展示信息
     */
    private void showPrivacyDialog() {
        if (mAdItemData != null && AdValidator.isValid(mAdItemData)) {
            Activity activity = null;
            Context context = getContext();
            // A dialog needs an Activity; a view created with any other context, such as the
            // application context, never opens one.
            if (context != null && context instanceof Activity) {
                activity = (Activity) context;
            }
            // A finishing Activity is skipped so that no dialog window is attached to a screen
            // that is closing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            mDialog = new PrivacyDialog(activity, mAdItemData, mSourceAppend, isSplashAd);
            mDialog.setListener(mListener);
            if (null != mDialog && !mDialog.isShowing()) {
                // Opens the dialog directly on the tab picked by the tapped label.
                mDialog.showTab(mShowPermissionDefault);
            }
        }
    }

    /**
     * Keeps the current splash flag, which starts as false.
     */
    public void setAdItemData(AdItem2 adItem, String sourceAppend) {
        this.mAdItemData = adItem;
        this.mSourceAppend = sourceAppend;
    }

    public void setDialogListener(PrivacyDialog.DialogListener listener) {
        this.mListener = listener;
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        if (null != mTvPrivacy) {
            mTvPrivacy.setShadowLayer(radius, dx, dy, color);
        }
        if (null != mTvPermission) {
            mTvPermission.setShadowLayer(radius, dx, dy, color);
        }
        if (null != mTvDescription) {
            mTvDescription.setShadowLayer(radius, dx, dy, color);
        }
    }

    /**
     * Replaces the default blue on all three labels; a later updatePrivacy call replaces it again.
     */
    public void setTextColor(int color) {
        if (null != mTvPrivacy) {
            mTvPrivacy.setTextColor(color);
        }
        if (null != mTvPermission) {
            mTvPermission.setTextColor(color);
        }
        if (null != mTvDescription) {
            mTvDescription.setTextColor(color);
        }
    }

    /**
     * Restyles the row into underlined labels with no margins, each in the given color and dip
     * size, separated by 1x8dp grey bars with 4dp on each side. Each call inserts two more bars.
     */
    public void updatePrivacy(int color, int textSize) {
        if (null != mTvPrivacy) {
            mTvPrivacy.setTextColor(color);
            mTvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            TextPaint paint = mTvPrivacy.getPaint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setUnderlineText(true);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            mTvPrivacy.setLayoutParams(layoutParams);
        }
        Context context = getContext();
        View line1 = new View(context);
        LayoutParams lineLayoutParams1 = new LayoutParams(DisplayUtils.dpToPx(context, 1f), DisplayUtils.dpToPx(context, 8f));
        lineLayoutParams1.leftMargin = DisplayUtils.dpToPx(context, 4f);
        lineLayoutParams1.rightMargin = DisplayUtils.dpToPx(context, 4f);
        lineLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
        line1.setBackgroundColor(Color.parseColor("#CCCCCC"));
        // Index 1 places the bar after privacy at index 0, which pushes permissions to index 2.
        addView(line1, 1, lineLayoutParams1);

        if (null != mTvPermission) {
            mTvPermission.setTextColor(color);
            mTvPermission.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            TextPaint paint = mTvPermission.getPaint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setUnderlineText(true);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            mTvPermission.setLayoutParams(layoutParams);
        }

        View line2 = new View(context);
        LayoutParams lineLayoutParams2 = new LayoutParams(DisplayUtils.dpToPx(context, 1f), DisplayUtils.dpToPx(context, 8f));
        lineLayoutParams2.leftMargin = DisplayUtils.dpToPx(context, 4f);
        lineLayoutParams2.rightMargin = DisplayUtils.dpToPx(context, 4f);
        lineLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
        line2.setBackgroundColor(Color.parseColor("#CCCCCC"));
        // After the first bar, index 3 falls between permissions and introduction, giving the
        // order privacy 0, bar 1, permissions 2, bar 3, introduction 4.
        addView(line2, 3, lineLayoutParams2);

        if (null != mTvDescription) {
            mTvDescription.setTextColor(color);
            mTvDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            TextPaint paint = mTvDescription.getPaint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setUnderlineText(true);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            mTvDescription.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same as the two-argument form, but also records whether the ad is a splash ad; that flag
     * goes to each new PrivacyDialog.
     */
    public void setAdItemData(AdItem2 adItem, String sourceAppend, boolean isSplashAd) {
        this.mAdItemData = adItem;
        this.mSourceAppend = sourceAppend;
        this.isSplashAd = isSplashAd;
    }
}
