/*
 * Builds one express ad layout inside the base class's contentLayout. It has a fixed-size media
 * area (scale times 330 by scale times 187.5 dp), a row with the app icon, title, an optional
 * rating and the package text, and an action button. initDimens uses a video view for material
 * type 4 outside sandbox mode and an image view otherwise. It then overlays the ad label, an ad
 * mark and a top info row, plus a bottom info bar when the model is valid. Image readiness goes
 * through setImageLoaded: onImageLoaded reports the result of the load, and the video path reports
 * ready at once.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.ClickTrackingLayout;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;

public class MaterialAdView4 extends ExpressAdView {

    /**
     * Set only on the image path; it stays null when a video view is used.
     */
    private ImageView materialImage;

    public MaterialAdView4(Context context) {
        super(context);
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // A null bitmap reports failure and leaves the image view unchanged.
        if (bitmap != null) {
            materialImage.setImageBitmap(bitmap);
            setImageLoaded(true);
        } else {
            setImageLoaded(false);
        }
    }

    @Override
    protected void initDimens(AdItem2 adModel, AdParams adParams) {
        super.initDimens(adModel, adParams);

        // Falls back to an empty string only when adParams is null.
        String extraParams = "";
        if (adParams != null) {
            extraParams = adParams.getExtraParamsJSON();
        }

        ClickTrackingLayout imageWithLabel = new ClickTrackingLayout(context);
        // 判断素材类型
        if (AdInfoUtil.getMaterialType(adModel) == 4 && !GlobalConfig2.getInstance().isSandbox()) {
            videoView = createVideoView();
            imageWithLabel.addView(videoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            videoView.bind(adModel, extraParams, "4");
        } else {
            // 图像
            materialImage = createAdImageView(AdInfoUtil.getFirstImageUrl(adModel), getMaterialContainerWidth(), getMaterialContainerHeight());
            imageWithLabel.addView(materialImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // 使用固定宽高
        contentLayout.addView(imageWithLabel, new RelativeLayout.LayoutParams(getMaterialContainerWidth(), getMaterialContainerHeight()));

        // The mark view is created before the label is added but attached after it, so it is drawn
        // above the label.
        View extraView = createAdMarkView(adModel);

        if (!isLabelHidden()) {
            ViewBuilder.addLabelFromModel(
                    context,
                    imageWithLabel,
                    adModel,
                    8f, 9f,
                    labelPadding
            );
        }

        if (extraView != null) {
            imageWithLabel.addView(extraView);
        }

        // 顶部信息
        RelativeLayout.LayoutParams topRightLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Over video, the info row sits top-left with a left margin; over an image it sits
        // top-right. Both use the same top margin.
        if (AdInfoUtil.getMaterialType(adModel) == 4 && !GlobalConfig2.getInstance().isSandbox()) {
            topRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            topRightLayoutParams.leftMargin = size8_67Dp;
        } else {
            topRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        topRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topRightLayoutParams.topMargin = size8_67Dp;
        imageWithLabel.addView(createInfoRow(adModel, adParams, true), topRightLayoutParams);

        // 下面信息栏
        if (AdValidator.isValid(adModel)) {
            // The bottom info bar is added only when the validator accepts the model, and it is
            // centred on the bottom edge of the media area.
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomParams.bottomMargin = size5Dp;
            imageWithLabel.addView(createAdInfoBar(adModel, extraParams, size144Dp, size53Dp, -1, Boolean.TRUE), bottomParams);
        }

        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin scales with scale: 18dp at scale 1 and 9dp at scale 0.5.
        infoParams.topMargin = DisplayUtils.dpToPx(context, 18 * scale);
        infoParams.bottomMargin = size13Dp;
        contentLayout.addView(createInfoRow(extraParams), infoParams);

        Button cta_btn = createActionButton(AdInfoUtil.getAdDisplayText(getContext(), adModel));
        cta_btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size44Dp);
        contentLayout.addView(cta_btn, buttonParams);

        // With no image view, nothing will call onImageLoaded, so readiness is reported here.
        if (materialImage == null) setImageLoaded(true);
    }


    /**
     * Builds the row below the media area. It reads adItem from the base class rather than the
     * model passed to initDimens, and it does not read the extras argument.
     */
    private LinearLayout createInfoRow(String extras) {
        LinearLayout llBottom = new LinearLayout(context);
        llBottom.setOrientation(LinearLayout.HORIZONTAL);

        AdGifImageView applogo_iv = new AdGifImageView(context, DisplayUtils.dpToPx(context, 14));
        applogo_iv.setTag(8);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size60Dp, size60Dp);
        iconParams.rightMargin = size12Dp;
        applogo_iv.setLayoutParams(iconParams);
        // Taps on the icon record click area 1 and are forwarded with a report built from the
        // tapped view.
        applogo_iv.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View clickView, int downXInView, int downYInView, int upXInView, int upYInView,
                                      boolean isVideo, AdEventModel.ClickType clickType) {

                if (widgetClickListener != null) {
                    if (adItem != null) {
                        adItem.setClickArea(1);
                    }
                    widgetClickListener.onWidgetClickWithAd(clickView, downXInView, downYInView, upXInView, upYInView,
                            isVideo, clickType, createAdReport(clickView));
                }
            }
        });
        requestAdData(applogo_iv, AdInfoUtil.getActionText(adItem));
        llBottom.addView(applogo_iv);

        LinearLayout llRightColumn = new LinearLayout(context);
        llRightColumn.setOrientation(LinearLayout.VERTICAL);

        TextView title_tv = new TextView(context);
        title_tv.setTextColor(0xff333333);
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title_tv.setSingleLine();
        title_tv.setText(AdInfoUtil.getTitle(adItem));
        title_tv.setMaxWidth(size783Dp);
        title_tv.setEllipsize(TextUtils.TruncateAt.END);
        llRightColumn.addView(title_tv);

        // The rating row is added only when the validator says the ad has a score and app material
        // exists.
        if (AdValidator.hasScore(adItem) && adItem.getAppMaterial() != null) {
            LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingParams.topMargin = size3Dp;
            ratingParams.gravity = Gravity.CENTER_VERTICAL;
            llRightColumn.addView(createRatingRow(adItem.getAppMaterial()), ratingParams);
        }

        TextView desc_tv = new TextView(context);
        desc_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        desc_tv.setTextColor(0xff888888);
        desc_tv.setMaxWidth(size783Dp);
        desc_tv.setSingleLine();
        desc_tv.setEllipsize(TextUtils.TruncateAt.END);
        // The second text line shows the package name in grey, 10dip, on one line with an end
        // ellipsis.
        desc_tv.setText(AdInfoUtil.getAppPackageName(adItem));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = size3Dp;
        llRightColumn.addView(desc_tv, textParams);

        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        columnParams.gravity = Gravity.CENTER_VERTICAL;
        llBottom.addView(llRightColumn, columnParams);

        return llBottom;
    }

    @Override
    protected int[] getMinSize() {
        // The minimum size pair is {240, 210}, since 5 * 42 evaluates to 210.
        return new int[]{240, 5 * 42};
    }

    /**
     * For example, scale 1 gives 330dp and scale 0.8 gives 264dp, before conversion to pixels.
     */
    private int getMaterialContainerWidth() {
        return DisplayUtils.dpToPx(getContext(), scale * 330);
    }

    /**
     * Scale 1 gives 187.5dp, which keeps a 330:187.5 (about 1.76:1) ratio with the width at any
     * scale.
     */
    private int getMaterialContainerHeight() {
        return DisplayUtils.dpToPx(getContext(), scale * 187.5F);
    }

}
