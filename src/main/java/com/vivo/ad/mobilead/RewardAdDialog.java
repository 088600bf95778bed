/*
 * Shows a fixed-layout dialog that offers a reward for acting on an ad: a two-color prompt, the
 * ad's icon, its title and description, an install button and a close text, stacked in one
 * vertical container built in the constructor. bindAd fills these views from an ad item and so
 * must follow construction. Touches on the container, icon and close text record the lift-off
 * point in shared fields, and the click handlers that follow pass those coordinates and an area
 * code to the click listener, then dismiss the dialog. No click has any effect until
 * setClickListener is called.
 */
package com.vivo.ad.mobilead;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.VideoInfo;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.mobilead.listener.AdWidgetListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdClickComplianceUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.DisplayUtils;

public class RewardAdDialog extends Dialog implements View.OnTouchListener, DialogHost<AdItem2> {

    private Context context;
    private LinearLayout container = null;
    private TextView titleView;
    private TextView descView;
    private TextView appNameView;
    private AdGifImageView iconView;
    private TextView closeButton;
    private DownloadButton installButton;
    private AdItem2 adModel = null;
    private AdWidgetListener clickListener;
    /**
     * Local and raw coordinates of the last ACTION_UP on a view that uses this touch listener;
     * read by the click handlers that fire after it.
     */
    private int touchX;
    private int touchY;
    private int touchRawX;
    private int touchRawY;
    /**
     * Fixed at construction; 1 selects the smaller icon and side margins on the prompt, any other
     * value the other sizes.
     */
    private int dialogType;
    private BackPressListener backListener;
    /**
     * initRewardText splits the colors at a substring of this text, so any replacement text must
     * contain it.
     */
    private String rewardText = "点击按钮，立刻获得奖励";
    private String installText = "点击安装";
    private String closeText = "残忍离开";

    public RewardAdDialog(Context context, int dialogType) {
        super(context);
        this.context = context;
        this.dialogType = dialogType;
        initViews();
    }

    @Override
    public void onBackPressed() {
        // The back listener is told first; the default handling then runs and can close the
        // dialog.
        if (backListener != null) {
            backListener.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the lift-off point is stored; returning false leaves the touch to the view, so its
        // click listener still fires and reads these values.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                touchRawX = (int) event.getRawX();
                touchRawY = (int) event.getRawY();
                break;
        }
        return false;
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void initAppNameView() {
        appNameView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dpToPx(context, 13.333333F);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        appNameView.setLayoutParams(layoutParams);
        appNameView.setTextColor(Color.parseColor("#333333"));
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        appNameView.setEllipsize(TextUtils.TruncateAt.END);
        // These margins still apply after setLayoutParams because the same params object is passed
        // to addView below.
        layoutParams.leftMargin = layoutParams.rightMargin = DisplayUtils.dpToPx(context, 40);
        // One line with an end ellipsis keeps a long title from growing the dialog.
        appNameView.setLines(1);
        appNameView.setTypeface(Typeface.DEFAULT_BOLD);
        container.addView(appNameView,layoutParams);
    }


    private void initCloseButton() {
        closeButton = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dpToPx(context, 15);
        layoutParams.bottomMargin = DisplayUtils.dpToPx(context, 20);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        closeButton.setLayoutParams(layoutParams);
        closeButton.setText(closeText);
        closeButton.setTextColor(Color.parseColor("#666666"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        closeButton.setTypeface(Typeface.DEFAULT_BOLD);
        // Added without explicit params, so it keeps the ones set above; its bottom margin closes
        // off the container.
        container.addView(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a click listener the close text does nothing and the dialog stays open;
                // with one, area 504 is reported and the dialog dismissed.
                if (clickListener != null) {
                    clickListener.onWidgetClick(v, touchRawX, touchRawY, touchX, touchY, 504, AdEventModel.ClickType.CLICK);
                    dismiss();
                }
            }
        });
        closeButton.setOnTouchListener(this);
    }

    private void initInstallButton() {

        installButton = new DownloadButton(context);
        installButton.init();
        installButton.setInstallText(installText);
        // Fixed 206.67 by 46 dp button, centered under the description.
        int width = DisplayUtils.dpToPxByTypedValue(context, 206.66667F);
        int height = DisplayUtils.dpToPxByTypedValue(context, 46.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.topMargin = DisplayUtils.dpToPx(context, 20);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(installButton,layoutParams);
    }

    private void initIconView() {
        iconView = new AdGifImageView(context, DisplayUtils.dpToPx(context, 12));
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        int size;
        // dialogType 1 gets a 57.14 dp icon, any other value 66.67 dp.
        if (dialogType == 1) {
            size = DisplayUtils.dpToPx(context, 57.142857F);
        } else {
            size = DisplayUtils.dpToPx(context, 66.666664F);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DisplayUtils.dpToPx(context, 15);
        container.addView(iconView,layoutParams);
        iconView.setOnTouchListener(this);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Icon taps count only when an ad is bound and passes
                // AdClickComplianceUtil.checkBit3; they report area 505, the same code as the
                // container.
                if (clickListener != null && adModel != null && AdClickComplianceUtil.checkBit3(adModel)) {
                    clickListener.onWidgetClick(v, touchRawX, touchRawY, touchX, touchY, 505, AdEventModel.ClickType.CLICK);
                    dismiss();
                }
            }
        });
    }

    private void initRewardText() {
        titleView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DisplayUtils.dpToPx(context, 20);
        // Only dialogType 1 adds 20 dp side margins to the prompt.
        if (dialogType == 1) {
            layoutParams.leftMargin = layoutParams.rightMargin = DisplayUtils.dpToPx(context, 20);
        }
        titleView.setLayoutParams(layoutParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        SpannableStringBuilder spanString = new SpannableStringBuilder(rewardText);
        // Text before the substring is drawn #171616 and the rest, from the substring to the end,
        // #F3391C.
        int index = rewardText.indexOf("奖励");
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#171616")), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#F3391C")), index, rewardText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spanString);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        container.addView(titleView,layoutParams);
    }

    private void initViews() {
        // Must run before setContentView below, since Android refuses window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(DrawableUtils.createBackground(context, 13.33f, "#FFFFFF"));
            // The full-screen flag hides the status bar while the dialog is shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        container = new LinearLayout(context);
        // The container is 304 dp wide and as tall as its children.
        int width = DisplayUtils.dpToPx(context, 304);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(layoutParams);
        container.setOrientation(LinearLayout.VERTICAL);
        // Rounded background whose alpha is E6 over white, drawn on top of the window's own
        // rounded white background.
        container.setBackground(DrawableUtils.createRoundedBackground(getContext(), 30, "#E6FFFFFF"));

        // The FrameLayout wrapper becomes the content view, with the container as its only child.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(container);
        setContentView(frameLayout);

        // Outside taps do not close the dialog; back still can, through onBackPressed.
        this.setCanceledOnTouchOutside(false);
        // The call order sets the vertical order: prompt, icon, app name, description, install
        // button, close text.
        initRewardText();
        initIconView();
        initAppNameView();
        initDescView();
        initInstallButton();
        initCloseButton();
        // Taps on the container that no child takes report area 505 under the same compliance
        // check as the icon.
        container.setOnTouchListener(this);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && adModel != null && AdClickComplianceUtil.checkBit3(adModel)) {
                    clickListener.onWidgetClick(v, touchRawX, touchRawY, touchX, touchY, 505, AdEventModel.ClickType.CLICK);
                    dismiss();
                }
            }
        });
    }

    private void initDescView() {
        descView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dpToPx(context, 10);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.leftMargin = layoutParams.rightMargin = DisplayUtils.dpToPx(context, 25);
        descView.setLayoutParams(layoutParams);
        descView.setTextColor(Color.parseColor("#666666"));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // One line with an end ellipsis keeps a long description to a single row.
        descView.setLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        container.addView(descView,layoutParams);
    }

    @Override
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        // Both delegate to Dialog's own setters, so a later call replaces an earlier listener.
        this.setOnDismissListener(dismissListener);
    }

    @Override
    public void setShowListener(DialogInterface.OnShowListener showListener) {
        this.setOnShowListener(showListener);
    }

    @Override
    public void setClickListener(AdWidgetListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bindAd(AdItem2 adModel) {
        // A null item is ignored, leaving any earlier binding in place.
        if (adModel == null) {
            return;
        }
        this.adModel = adModel;
        if (iconView != null) {
            // The icon is loaded from the URL AdActionUtils.getDeepLinkUrl returns, and the result
            // is posted through the container so the icon is set on the UI thread.
            AdImageManager.getInstance().loadImage(AdActionUtils.getDeepLinkUrl(this.adModel
            ), new ImageCallback() {
                @Override
                public void onImageLoaded(final ImageLoadResult result) {
                    container.post(new SafeRunnable() {
                        @Override
                        public void safelyRun() {
                            if (result != null)
                                iconView.setImageMaterial(result);
                        }
                    });
                }

                // A failed load is ignored, and the icon stays empty.
                @Override
                public void onImageLoadFailed(VivoAdError error) {

                }
            });
        }
        String title = "";
        String desc = "";
        // Video info takes priority over material for title and description; with neither, both
        // stay empty, and an empty title then falls back to the app name when app info exists.
        VideoInfo videoInfo = adModel.getVideoInfo();
        if (videoInfo != null) {
            title = adModel.getVideoInfo().getTitle();
            desc = adModel.getVideoInfo().getDesc();
        } else {
            if (adModel.getMaterial() != null) {
                title = adModel.getMaterial().getTitle();
                desc = adModel.getMaterial().getDesc();
            }
        }
        if (TextUtils.isEmpty(title)) {
            if (adModel.getAppInfo() != null) {
                title = adModel.getAppInfo().getAppName();
            }
        }
        appNameView.setText(title);
        descView.setText(desc);
        // The button is filled from the item and refreshed before its text size and bold face are
        // applied.
        installButton.setText(adModel);
        installButton.refresh();
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        installButton.setTypeface(Typeface.DEFAULT_BOLD);
        installButton.setOnWidgetClickListener(new AdWidgetListener() {
            @Override
            public void onWidgetClick(View v, int rawX, int rawY, int x, int y, int clickArea, AdEventModel.ClickType clickType) {
                if (clickListener != null) {
                    // Area 2 from the button is reported as 503 and other areas pass through
                    // unchanged; the dialog is dismissed after reporting.
                    if (clickArea == 2) {
                        clickArea = 503;
                    }
                    clickListener.onWidgetClick(v, rawX, rawY, x, y, clickArea, clickType);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void setBackListener(BackPressListener backListener) {
        this.backListener = backListener;
    }
}
