/*
 * Builds an image ad card. Its media area holds either a video player or a single image, overlaid
 * with the ad label and mark. An optional app-info row and a description row follow, all added to
 * the inherited content layout. Video reports rendering success at once; an image reports it only
 * when onImageLoaded gets a bitmap, and a failure to create the image reports failure immediately.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.ClickTrackingLayout;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;

public class ImageAdView extends BaseAdView {

    /**
     * 广告内容图片
     */
    private ImageView imageView;

    public ImageAdView(Context context) {
        super(context);
    }

    @Override
    protected int[] getMinSize() {
        return new int[]{240, 175};
    }

    @Override
    protected void initDimens(AdItem2 adItem, AdParams adParams) {
        ClickTrackingLayout imageLayout = new ClickTrackingLayout(context);
        // Material type 4 shows a video, except in sandbox mode, where the image branch is used.
        // Both the wrapper and its slot in the content layout take the media view's own layout
        // size.
        if (AdInfoUtil.getMaterialType(adItem) == 4 && !GlobalConfig2.getInstance().isSandbox()) {
            videoView = createVideoView();
            imageLayout.addView(videoView, new RelativeLayout.LayoutParams(videoView.getLayoutParams()));
            videoView.bind(adItem, adParams == null ? "" : adParams.getExtraParamsJSON(), "4");
            contentLayout.addView(imageLayout, new RelativeLayout.LayoutParams(videoView.getLayoutParams()));
        } else {
            imageView = createImageView(AdInfoUtil.getFirstImageUrl(adItem), 330);
            // No image view could be made from the first image URL, so rendering fails and nothing
            // else is added.
            if (imageView == null) {
                notifyRenderResult(false);
                return;
            }
            imageLayout.addView(imageView, new RelativeLayout.LayoutParams(imageView.getLayoutParams()));
            contentLayout.addView(imageLayout, new RelativeLayout.LayoutParams(imageView.getLayoutParams()));
        }

        android.view.View adMarkView = createAdMarkView(adItem);
        // Unless hidden, the label is drawn onto the media wrapper; the mark view, if any, is then
        // added on top.
        if (!isLabelHidden()) {
            ViewBuilder.addLabelFromModel(context, imageLayout, adItem, 8f, 9f, labelPadding);
        }
        if (adMarkView != null) {
            imageLayout.addView(adMarkView);
        }

        //组装应用下载布局
        if (AdValidator.shouldShowAppInfo(adItem)) {
            LinearLayout.LayoutParams downloadParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            downloadParam.setMargins(0, DisplayUtils.dpToPxByTypedValue(getContext(), scale * 10), 0, 0);
            contentLayout.addView(createAppInfoView(adItem, adParams == null ? "" : adParams.getExtraParamsJSON(), downloadParam));
        }

        //组装描述布局
        LinearLayout.LayoutParams descParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descParam.setMargins(0, DisplayUtils.dpToPxByTypedValue(getContext(), scale * 15.83f), 0, 0);
        contentLayout.addView(createInfoRow(adItem, adParams, true), descParam);

        // A null imageView means no image load is pending, so success is reported now; the image
        // branch waits for onImageLoaded instead.
        if (imageView == null) {
            notifyRenderResult(true);
        }
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // A null bitmap counts as a failed render.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            notifyRenderResult(true);
        } else {
            notifyRenderResult(false);
        }
    }
}
