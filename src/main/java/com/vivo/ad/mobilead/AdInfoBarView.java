/*
 * Builds a horizontal, centered strip that shows an ad's name followed by underlined privacy,
 * permission and introduction labels, separated by thin dividers, and opens a PrivacyDialog when
 * one of those labels is tapped. All constructors lead into the three-argument one, which creates
 * the child views once and wires their click handlers. bind must be called with a model before
 * taps do anything, because it stores the model and source that showPermissionDialog later hands
 * to the dialog. bind colors and fills the views only when AdValidator accepts the model. The
 * dialog listener set beforehand is passed to each dialog created.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.fiveelement.PrivacyDialog;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;

public class AdInfoBarView extends LinearLayout {
    private String adSource;
    private AdItem2 adModel;

    private TextView nameView;
    private TextView permissionView;
    private TextView privacyView;
    private TextView introView;
    private View dividerOne;
    private View dividerTwo;
    private View dividerThree;
    /**
     * Handed to every PrivacyDialog built on a tap; if it was never set, the dialog receives null.
     */
    private PrivacyDialog.DialogListener permissionDialogListener;

    public void setPermissionDialogListener(PrivacyDialog.DialogListener listener) {
        this.permissionDialogListener = listener;
    }

    public AdInfoBarView(Context context) {
        // Passes null attributes, so every constructor ends in the three-argument one and setup
        // runs once per instance.
        this(context, null);
    }

    private void initViews(Context context) {
        this.nameView = new TextView(context);
        this.permissionView = new TextView(context);
        this.privacyView = new TextView(context);
        this.introView = new TextView(context);
        this.nameView.setIncludeFontPadding(false);
        this.permissionView.setIncludeFontPadding(false);
        this.privacyView.setIncludeFontPadding(false);
        this.introView.setIncludeFontPadding(false);
        // The name stays on one line, at most 20 ems wide with a trailing ellipsis; bind narrows
        // this to 12 ems when isGdtVideo is false.
        this.nameView.setMaxLines(1);
        this.nameView.setMaxEms(20);
        this.nameView.setEllipsize(TextUtils.TruncateAt.END);
        // The text is 9dp.
        this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        this.permissionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        this.privacyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        this.introView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        // 8 is the value of Paint.UNDERLINE_TEXT_FLAG, so OR-ing it in underlines the three
        // tappable labels while keeping their other paint flags.
        this.permissionView.setPaintFlags(this.permissionView.getPaintFlags() | 8);
        this.privacyView.setPaintFlags(this.privacyView.getPaintFlags() | 8);
        this.introView.setPaintFlags(this.introView.getPaintFlags() | 8);
        this.permissionView.setText("权限");
        this.privacyView.setText("隐私");
        this.introView.setText("介绍");
        this.dividerOne = new View(context);
        this.dividerTwo = new View(context);
        this.dividerThree = new View(context);
        // WRAP_CONTENT is overridden by explicit dp sizes. One params object is shared by all
        // three dividers.
        LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dividerLayoutParams.height = DisplayUtils.dpToPx(context, 10.0f);
        dividerLayoutParams.width = DisplayUtils.dpToPx(context, 1.0f);
        dividerLayoutParams.leftMargin = DisplayUtils.dpToPx(context, 5.0f);
        dividerLayoutParams.rightMargin = DisplayUtils.dpToPx(context, 5.0f);
        // The order of the children fixes the order on screen: name, privacy, permission,
        // introduction, with a divider between each neighbouring pair.
        addView(this.nameView);
        addView(this.dividerOne, dividerLayoutParams);
        addView(this.privacyView);
        addView(this.dividerTwo, dividerLayoutParams);
        addView(this.permissionView);
        addView(this.dividerThree, dividerLayoutParams);
        addView(this.introView);
        // Runs last so that the label views it attaches handlers to already exist.
        bindClickListeners();
    }

    public AdInfoBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdInfoBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        initViews(context);
    }

    /**
     * Each label passes its own dialog type: privacy 0, permission 1, introduction 2.
     */
    private void bindClickListeners() {
        this.permissionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdInfoBarView.this.showPermissionDialog(1);
            }
        });
        this.privacyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdInfoBarView.this.showPermissionDialog(0);
            }
        });
        this.introView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdInfoBarView.this.showPermissionDialog(2);
            }
        });
    }

    /**
     * Model and source are stored before validation, so they are replaced even when the model is
     * rejected and the bar is hidden.
     */
    public void bind(AdItem2 adModel, boolean isGdtVideo, String adSource) {
        this.adModel = adModel;
        this.adSource = adSource;
        // Colors are set here rather than in initViews, so a view that was never bound keeps the
        // TextView default colors.
        if (AdValidator.isValid(adModel)) {
            setVisibility(View.VISIBLE);
            this.nameView.setTextColor(Color.parseColor("#888888"));
            this.permissionView.setTextColor(Color.parseColor("#888888"));
            this.privacyView.setTextColor(Color.parseColor("#888888"));
            this.introView.setTextColor(Color.parseColor("#888888"));
            this.dividerOne.setBackgroundColor(Color.parseColor("#33000000"));
            this.dividerTwo.setBackgroundColor(Color.parseColor("#33000000"));
            this.dividerThree.setBackgroundColor(Color.parseColor("#33000000"));
            // When isGdtVideo is true, the name keeps the 20-em cap set in initViews.
            if (!isGdtVideo) {
                this.nameView.setMaxEms(12);
            }
            setAppName(adModel, adSource);
            return;
        }
        // INVISIBLE keeps the layout space when the model is invalid.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves the previous name text in place when the model or its material is null, or when
     * reading the name throws.
     */
    private void setAppName(AdItem2 adModel, String adSource) {
        if (adModel == null || adModel.getAdMaterial() == null) {
            return;
        }
        try {
            AdMaterial2 material = adModel.getAdMaterial();
            this.nameView.setText(material.getName());
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing until bind has stored a model; otherwise it builds a new dialog on every tap
     * from the bound model, source and listener, then shows the requested type.
     */
    private void showPermissionDialog(int dialogType) {
        if (this.adModel == null) {
            return;
        }
        PrivacyDialog activityFactoryDialog = new PrivacyDialog(getContext(), this.adModel, this.adSource);
        activityFactoryDialog.setDialogListener(this.permissionDialogListener);
        if (!activityFactoryDialog.isShowing()) {
            activityFactoryDialog.show(dialogType);
        }
    }
}
