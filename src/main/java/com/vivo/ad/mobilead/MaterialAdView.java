/*
 * Lays out an express ad card: an app info row, an action button, and then a media box holding
 * either a video or a single image. The media box also carries an overlay, an info row and an
 * optional ad info bar on top. initDimens runs the base setup first and then appends these
 * children to the inherited contentLayout, so their vertical order follows the addView calls. The
 * image path reports its load result through onImageLoaded, while the video path marks loading as
 * done at once, since no image is awaited.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class MaterialAdView extends ExpressAdView {

    /**
     * Stays null when the video path is taken; initDimens checks this to decide the loaded state.
     */
    private ImageView materialImage;

    public MaterialAdView(Context context) {
        super(context);
    }

    /**
     * 187.5 dp scaled by the inherited density factor and converted to px. With a factor of 1 the
     * box is 330 × 187.5 dp, a ratio of about 1.76:1.
     */
    private int getMaterialContainerHeight() {
        return DisplayUtils.dpToPx(getContext(), 187.5f * density);
    }

    private int getMaterialContainerWidth() {
        return DisplayUtils.dpToPx(getContext(), 330 * density);
    }

    /**
     * Bitmap callback: a non-null bitmap is shown and marks the image loaded, while null marks it
     * not loaded. The url argument is ignored.
     */
    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (bitmap != null) {
            materialImage.setImageBitmap(bitmap);
            setImageLoaded(true);
        } else {
            setImageLoaded(false);
        }
    }

    @Override
    protected void initDimens(AdItem2 adItem, AdParams adParams) {
        super.initDimens(adItem, adParams);

        String extraParamsJSON = "";
        if (adParams != null) {
            extraParamsJSON = adParams.getExtraParamsJSON();
        }

        // app info
        LinearLayout.LayoutParams avLP = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The app info row is added before the button and the media box, so it sits at the top of
        // the card.
        contentLayout.addView(createAppInfoView(extraParamsJSON), avLP);

        //按钮
        Button actionBtn = createActionButton(AdInfoUtil.getAdDisplayText(getContext(), adItem));
        actionBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams adParams1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, size44Dp);
        // The 44 dp button gets 13 dp above and below it.
        adParams1.topMargin = adParams1.bottomMargin = size13Dp;
        contentLayout.addView(actionBtn, adParams1);
        // material image
        final RelativeLayout rl = new ClickTrackingLayout(context);
        // Video is used only for material type 4 outside the sandbox. The sandbox, or any other
        // type, falls back to the first image URL sized to the container.
        if (AdInfoUtil.getMaterialType(adItem) == 4 && !GlobalConfig2.getInstance().isSandbox()) {
            videoView = createVideoView();
            rl.addView(videoView,
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            videoView.bind(adItem, extraParamsJSON, "4");
        } else {
            materialImage = createAdImageView(AdInfoUtil.getFirstImageUrl(adItem),
                    getMaterialContainerWidth(), getMaterialContainerHeight());
            rl.addView(materialImage,
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        contentLayout.addView(rl, new RelativeLayout.LayoutParams(getMaterialContainerWidth(),
                getMaterialContainerHeight()));

        // Added after the media, so the overlay draws above it; skipped when createOverlayView
        // returns null.
        overlayView = createOverlayView(adItem);
        if (overlayView != null) {
            rl.addView(overlayView);
        }

        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Uses the same condition as the media choice above, so the info row sits top-left with an
        // 8.67 dp inset over video and top-right over an image.
        if (AdInfoUtil.getMaterialType(adItem) == 4 && !GlobalConfig2.getInstance().isSandbox()) {
            infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            infoLayoutParams.leftMargin = size8_67Dp;
        } else {
            infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoLayoutParams.topMargin = size8_67Dp;
        rl.addView(createInfoRow(adItem, adParams, true), infoLayoutParams);

        // The ad info bar is centred at the bottom with a 5 dp margin and is added only when
        // hasInfoBar is true.
        boolean hasAdLogo = AdValidator.hasInfoBar(adItem);
        if (hasAdLogo) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.bottomMargin = size5Dp;
            rl.addView(createAdInfoBar(adItem, extraParamsJSON, size144Dp, size53Dp, -1, true), lp);
        }

        // Video path: there is no image to wait for.
        if (materialImage == null) {
            setImageLoaded(true);
        }
    }

    /**
     * The same pair, 240 and 210, is returned for every ad.
     */
    @Override
    protected int[] getMinSize() {
        return new int[]{240, 210};
    }

    /**
     * Builds a horizontal row: a 60 dp icon with a 12 dp gap, then a vertical column holding the
     * source name, an optional ad mark image and the package name.
     */
    private LinearLayout createAppInfoView(String extraParams) {
        LinearLayout appView = new LinearLayout(context);
        appView.setOrientation(LinearLayout.HORIZONTAL);
        AdGifImageView icon = new AdGifImageView(context, DisplayUtils.dpToPx(context, 14));
        icon.setTag(8);
        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(size60Dp, size60Dp);
        iconLP.rightMargin = size12Dp;
        icon.setLayoutParams(iconLP);
        // Icon clicks set click source 1 and are forwarded with an ad report built from the view.
        // They are dropped when there is no widgetClickListener; a null adItem only skips setting
        // the source.
        icon.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int clickArea, int reportType, int adIndex, int subAdIndex,
                                      boolean isOnlineUrl, AdEventModel.ClickType clickType) {
                if (widgetClickListener != null) {
                    if (adItem != null) {
                        adItem.setClickSource(1);
                    }
                    widgetClickListener.onWidgetClickWithAd(view, clickArea, reportType, adIndex, subAdIndex,
                            isOnlineUrl, clickType, createAdReport(view));
                }
            }
        });
        requestAdData(icon, AdInfoUtil.getActionText(adItem));
        appView.addView(icon);

        LinearLayout nameAndVersion = new LinearLayout(context);
        nameAndVersion.setOrientation(LinearLayout.VERTICAL);

        TextView name = new TextView(context);
        name.setTextColor(0xFF333333);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        name.setSingleLine();
        name.setText(AdInfoUtil.getAdSourceName(adItem));
        // Both text lines are single-line, capped at size783Dp wide and end with an ellipsis.
        name.setMaxWidth(size783Dp);
        name.setEllipsize(TextUtils.TruncateAt.END);
        nameAndVersion.addView(name);

        // The ad mark is added only when the item is flagged as having one and the mark itself is
        // non-null.
        if (adItem.hasAdMark() && adItem.getAdMark() != null) {
            LinearLayout.LayoutParams adMarkImageViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            adMarkImageViewParams.topMargin = size3Dp;
            adMarkImageViewParams.gravity = Gravity.CENTER_VERTICAL;
            ImageView adMarkImageView = createAdImageView(adItem.getAdMark());
            nameAndVersion.addView(adMarkImageView, adMarkImageViewParams);
        }

        // This second line shows the app package name in 10 dp grey text.
        TextView version = new TextView(context);
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        version.setTextColor(Color.GRAY);
        version.setMaxWidth(size783Dp);
        version.setSingleLine();
        version.setEllipsize(TextUtils.TruncateAt.END);
        version.setText(AdInfoUtil.getAppPackageName(adItem));
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vlp.topMargin = size3Dp;
        nameAndVersion.addView(version, vlp);
        LinearLayout.LayoutParams nvlp
                = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nvlp.gravity = Gravity.CENTER_VERTICAL;
        appView.addView(nameAndVersion, nvlp);

        return appView;
    }
}
