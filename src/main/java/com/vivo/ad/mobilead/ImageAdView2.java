/*
 * Renders an ad card with a media area (an interactive video view or a single image) carrying a
 * label and an overlay, followed by a row with the package text and mark logo, optional app info
 * for five-element ads, and an action row. initDimens builds the tree and reports the render
 * result. With an image, success comes later from onImageLoaded; the video path reports success at
 * the end of initDimens. If no image view can be created, failure is reported and building stops.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.ClickTrackingLayout;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;

public class ImageAdView2 extends BaseAdView {
    /**
     * Stays null on the video path and when creation fails; initDimens uses that to decide whether
     * to report success itself.
     */
    private ImageView imageView;

    public ImageAdView2(Context ctx) {
        super(ctx);
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // A null bitmap from the loader counts as a render failure.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            notifyRenderResult(true);
        } else {
            notifyRenderResult(false);
        }
    }

    @Override
    protected int[] getMinSize() {
        // Fixed minimum-size pair of 240 and 210 handed back to the base class.
        return new int[]{240, 210};
    }

    @Override
    protected void initDimens(AdItem2 adItem, AdParams adParams) {
        RelativeLayout mainContentContainer = new ClickTrackingLayout(context);
        // 素材类型 4 且非沙盒环境时使用互动视图
        if (AdInfoUtil.getMaterialType(adItem) == 4
                && !GlobalConfig2.getInstance().isSandbox()) {
            videoView = createVideoView();
            // Each addView gets a fresh params copy of the child's own size, so the inner
            // container and the wrapper added to contentLayout never share one params object.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoView.getLayoutParams());
            mainContentContainer.addView(videoView, layoutParams);
            String extraParams = adParams == null ? "" : adParams.getExtraParamsJSON();
            // Bound with the extra params (an empty string when adParams is null) and the fixed
            // type string "4".
            videoView.bind(adItem, extraParams, "4");
            layoutParams = new RelativeLayout.LayoutParams(videoView.getLayoutParams());
            contentLayout.addView(mainContentContainer, layoutParams);
        } else {
            // The first image URL is passed with 330. A null result means no image can be shown,
            // so failure is reported and nothing else is built.
            imageView = createImageView(AdInfoUtil.getFirstImageUrl(adItem), 330);
            if (imageView == null) {
                notifyRenderResult(false);
                return;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
            mainContentContainer.addView(imageView, layoutParams);
            layoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
            contentLayout.addView(mainContentContainer, layoutParams);
        }
        overlayView = createOverlayView(adItem);
        // The label is added before the overlay, so the overlay, added later, draws above it.
        if (!isLabelHidden()) {
            ViewBuilder.addLabelFromModel(context, mainContentContainer,
                    adItem, 8.0F, 9.0F, labelPadding);
        }

        if (overlayView != null) {
            mainContentContainer.addView(overlayView);
        }

        RelativeLayout infoContainer = new RelativeLayout(getContext());
        RelativeLayout markLogoContainer = createMarkLogoLayout();
        // The id must exist before adTextView's LEFT_OF rule. The logo takes the top right, and
        // the package text fills the width to its left.
        markLogoContainer.setId(AdMarkLogoInserter.generateViewId());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        TextView adTextView = createTextView(2, AdInfoUtil.getAppPackageName(adItem));
        // Right padding of 10 dp times scale keeps the text off the logo; a scale of 1.5 gives 15
        // dp.
        int rightPadding = DisplayUtils.dpToPxByTypedValue(getContext(), scale * 10.0F);
        adTextView.setPadding(0, 0, rightPadding, 0);
        RelativeLayout.LayoutParams adTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adTextLayoutParams.addRule(RelativeLayout.LEFT_OF, markLogoContainer.getId());
        infoContainer.addView(markLogoContainer, containerParams);
        infoContainer.addView(adTextView, adTextLayoutParams);

        LinearLayout infoContentLayout = new LinearLayout(getContext());
        infoContentLayout.setOrientation(LinearLayout.VERTICAL);
        infoContentLayout.addView(infoContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // App info appears only for five-element ads, placed 7 dp times scale below the package
        // row.
        if (AdValidator.hasFiveElements(adItem)) {
            LinearLayout.LayoutParams descContainerLayoutParams = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            descContainerLayoutParams.setMargins(0, DisplayUtils.dpToPxByTypedValue(getContext(),
                    scale * 7.0F), 0, 0);
            View descContainer = createAppInfoView(adItem, adParams == null ? "" : adParams.getExtraParamsJSON(),
                    descContainerLayoutParams);
            infoContentLayout.addView(descContainer, descContainerLayoutParams);
        }

        LinearLayout.LayoutParams infoContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The gaps before the info block and the action row, 16 and 18.03 dp, grow with scale.
        infoContentLayoutParams.setMargins(0, DisplayUtils.dpToPx(getContext(), scale * 16.0F), 0, 0);
        contentLayout.addView(infoContentLayout, infoContentLayoutParams);

        LinearLayout.LayoutParams actionContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        actionContentLayoutParams.setMargins(0, DisplayUtils.dpToPxByTypedValue(getContext(),
                scale * 18.03F), 0, 0);
        View actionBar = createInfoRow(adItem, adParams, false);
        contentLayout.addView(actionBar, actionContentLayoutParams);

        // Only the video path reaches here with imageView null, so success is reported now; the
        // image path waits for onImageLoaded.
        if (imageView == null) {
            notifyRenderResult(true);
        }
    }
}
