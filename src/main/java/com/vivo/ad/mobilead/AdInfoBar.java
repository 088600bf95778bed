/*
 * Builds one horizontal row of small text items for an app ad: name, developer and version, then
 * privacy, permission and intro links, with thin divider views between them. setAdData stores the
 * model and source, then hides the row when the validator rejects the model. Otherwise it colours
 * every label and divider through one of two themes, and bindData fills in name, developer and
 * version. The three underlined links open a PrivacyDialog built from the stored model and source,
 * and pass on the listener given through setDialogListener. setNarrowLayout and setWideLayout only
 * tighten the width caps of the text items.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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

public class AdInfoBar extends LinearLayout {

    /**
     * showDialog does nothing while this is null, so the links stay inert until setAdData has been
     * called with a non-null model.
     */
    private AdItem2 adModel;
    private TextView appNameView;
    private TextView developerView;
    private TextView versionView;
    private TextView permissionView;
    private TextView privacyView;
    private TextView introView;
    private View divider1;
    private View divider2;
    private View divider3;
    private View divider4;
    private View divider5;
    /**
     * Forwarded as is to every dialog the links open; it stays null if setDialogListener was never
     * called.
     */
    private PrivacyDialog.DialogListener dialogListener;
    private String source;

    public void setDialogListener(PrivacyDialog.DialogListener listener) {
        this.dialogListener = listener;
    }

    public AdInfoBar(Context context) {
        this(context, null);
    }

    public AdInfoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so every child view exists before any setter can run;
     * children are laid out left to right and centred.
     */
    public AdInfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        initViews(context);
    }

    private void initViews(Context context) {
        appNameView = new TextView(context);
        developerView = new TextView(context);
        versionView = new TextView(context);
        permissionView = new TextView(context);
        privacyView = new TextView(context);
        introView = new TextView(context);
        // 关闭字体额外的padding
        appNameView.setIncludeFontPadding(false);
        developerView.setIncludeFontPadding(false);
        versionView.setIncludeFontPadding(false);
        permissionView.setIncludeFontPadding(false);
        privacyView.setIncludeFontPadding(false);
        introView.setIncludeFontPadding(false);

        // The app name is capped at 5 ems and the developer at 10, each on one line and cut with
        // an ellipsis at the end; the narrow and wide layouts lower these caps.
        appNameView.setMaxLines(1);
        appNameView.setMaxEms(5);
        appNameView.setEllipsize(TextUtils.TruncateAt.END);
        developerView.setMaxLines(1);
        developerView.setMaxEms(10);
        developerView.setEllipsize(TextUtils.TruncateAt.END);
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        developerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        versionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        permissionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        privacyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        introView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        // Only the three link items are underlined, which marks them as the tappable parts of the
        // row.
        permissionView.setPaintFlags(permissionView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        introView.setPaintFlags(introView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        permissionView.setText("权限");
        privacyView.setText("隐私");
        introView.setText("介绍");

        divider1 = new View(context);
        divider2 = new View(context);
        divider3 = new View(context);
        divider4 = new View(context);
        divider5 = new View(context);
        // One params object is shared by all five dividers: each is 1dp wide and 10dp tall with
        // 5dp on each side, so every gap between two items takes 11dp.
        LayoutParams dividerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dividerParams.height = DisplayUtils.dpToPx(context, 10);
        dividerParams.width = DisplayUtils.dpToPx(context, 1);
        dividerParams.leftMargin = DisplayUtils.dpToPx(context, 5);
        dividerParams.rightMargin = DisplayUtils.dpToPx(context, 5);

        // The order of addView calls sets the visible order: name, developer and version, then
        // privacy before permission before intro, with a divider between each pair.
        addView(appNameView);
        addView(divider1, dividerParams);
        addView(developerView);
        addView(divider2, dividerParams);
        addView(versionView);
        addView(divider3, dividerParams);
        addView(privacyView);
        addView(divider4, dividerParams);
        addView(permissionView);
        addView(divider5, dividerParams);
        addView(introView);

        bindClickListeners();
    }

    private void bindClickListeners() {
        // Dialog type codes: permission passes 1, privacy passes 0 and intro passes 2; showDialog
        // hands the code to PrivacyDialog.show.
        permissionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });
        privacyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(0);
            }
        });
        introView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(2);
            }
        });
    }

    private void showDialog(int type) {
        if (adModel == null) {
            return;
        }
        // A new dialog is built on each tap from the current model and source, so a later
        // setAdData call is reflected on the next tap.
        PrivacyDialog dialog = new PrivacyDialog(getContext(), adModel, source);
        if (!dialog.isShowing()) {
            dialog.setDialogListener(dialogListener);
            dialog.show(type);
        }
    }

    /**
     * The constructor leaves the version item without a width limit; this variant caps it at 52dp
     * on a single line with an end ellipsis. It also sets the developer to 8 ems and the name to
     * 4.
     */
    public void setNarrowLayout() {
        developerView.setMaxEms(8);
        appNameView.setMaxEms(4);
        versionView.setMaxWidth(DisplayUtils.dpToPx(getContext(), 52));
        versionView.setEllipsize(TextUtils.TruncateAt.END);
        versionView.setSingleLine();
    }

    /**
     * Wide variant: the developer drops to 6 ems and the name to 4 ems, and the version item is
     * capped as well. If both layout methods are called, the values from the later call remain.
     */
    public void setWideLayout() {
        developerView.setMaxEms(6);
        appNameView.setMaxEms(4);
        versionView.setMaxWidth(DisplayUtils.dpToPx(getContext(), 27));
        versionView.setMaxEms(9);
        versionView.setEllipsize(TextUtils.TruncateAt.END);
        versionView.setSingleLine();
    }

    // 文字颜色变浅
    private void applyLightTheme(AdItem2 model, String adSource) {
        // Labels use white at alpha 0x60 (96 of 255, about 38%) and dividers use white at 0x30
        // (about 19%). With a null model or null material nothing changes, not even the text.
        if (model != null && model.getAppMaterial() != null) {
            appNameView.setTextColor(Color.parseColor("#60FFFFFF"));
            developerView.setTextColor(Color.parseColor("#60FFFFFF"));
            versionView.setTextColor(Color.parseColor("#60FFFFFF"));
            permissionView.setTextColor(Color.parseColor("#60FFFFFF"));
            privacyView.setTextColor(Color.parseColor("#60FFFFFF"));
            introView.setTextColor(Color.parseColor("#60FFFFFF"));
            divider1.setBackgroundColor(Color.parseColor("#30FFFFFF"));
            divider2.setBackgroundColor(Color.parseColor("#30FFFFFF"));
            divider3.setBackgroundColor(Color.parseColor("#30FFFFFF"));
            divider4.setBackgroundColor(Color.parseColor("#30FFFFFF"));
            divider5.setBackgroundColor(Color.parseColor("#30FFFFFF"));
            bindData(model, adSource);
        }
    }

    // 文字颜色变暗
    private void applyDarkTheme(AdItem2 model, String adSource) {
        // Unlike the light theme, this applies the colours without checking the model; bindData
        // still skips a null model or material and leaves the old text. Dividers are black at
        // alpha 0x33 (51 of 255, 20%).
        appNameView.setTextColor(Color.parseColor("#888888"));
        developerView.setTextColor(Color.parseColor("#888888"));
        versionView.setTextColor(Color.parseColor("#888888"));
        permissionView.setTextColor(Color.parseColor("#888888"));
        privacyView.setTextColor(Color.parseColor("#888888"));
        introView.setTextColor(Color.parseColor("#888888"));
        divider1.setBackgroundColor(Color.parseColor("#33000000"));
        divider2.setBackgroundColor(Color.parseColor("#33000000"));
        divider3.setBackgroundColor(Color.parseColor("#33000000"));
        divider4.setBackgroundColor(Color.parseColor("#33000000"));
        divider5.setBackgroundColor(Color.parseColor("#33000000"));
        bindData(model, adSource);
    }

    /**
     * Model and source are stored before validation, so link taps can open the dialog even when
     * the bar is hidden. forceLight true applies the #888888 grey text. An invalid model sets
     * GONE, and a valid model makes the bar visible again.
     */
    public void setAdData(AdItem2 model, boolean forceLight, String adSource) {
        this.adModel = model;
        this.source = adSource;
        // Each call applies a theme again, so a later call with a different forceLight recolours
        // every item.
        if (AdValidator.isValid(model)) {
            setVisibility(VISIBLE);
            if (forceLight) {
                applyDarkTheme(model, adSource);
            } else {
                applyLightTheme(model, adSource);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Only name, developer and version are filled here; the three link labels keep the fixed text
     * set in initViews.
     */
    private void bindData(AdItem2 model, String adSource) {
        if (model != null && model.getAppMaterial() != null) {
            // If a getter throws partway through, the fields already set keep their new text and
            // the remaining ones keep their old text.
            try {
                AdMaterial2 material = model.getAppMaterial();

                String name = material.getAppName();
                appNameView.setText(name);

                String dev = material.getDeveloper();
                developerView.setText(dev);


                String editionName = material.getVersionName();
                // The version is shown with a V prefix; for example 2.3.1 becomes V2.3.1.
                versionView.setText("V" + editionName);
            } catch (Exception e) {

            }
        }
    }


}
