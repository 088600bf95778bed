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
import com.vivo.mobilead.util.DisplayUtils;

/**
 * Native-layout template of a video material: the video (the first picture in sandbox) with the
 * info row laid over its top left, the ad's description below.
 */
public class VideoAdView extends BaseAdView {

    private ImageView imageView;

    public VideoAdView(Context context) {
        super(context);
    }

    @Override
    protected void buildContent(AdItem2 adItem, AdParams adParams) {
        ClickTrackingLayout mediaLayout = new ClickTrackingLayout(context);
        ViewGroup.LayoutParams size;
        if (!GlobalConfig2.getInstance().isSandbox()) {
            videoView = createVideoView();
            size = videoView.getLayoutParams();
            mediaLayout.addView(videoView, new RelativeLayout.LayoutParams(size));
            videoView.bind(adItem, adParams == null ? "" : adParams.getExtraParamsJSON(), "4");
        } else {
            imageView = createImageView(AdInfoUtil.getFirstImageUrl(adItem), 330);
            if (imageView == null) {
                notifyRenderResult(false);
                return;
            }
            size = imageView.getLayoutParams();
            mediaLayout.addView(imageView, new RelativeLayout.LayoutParams(size));
        }
        overlayView = createOverlayView(adItem);
        if (overlayView != null) {
            mediaLayout.addView(overlayView);
        }
        float radius = DisplayUtils.dpToPx(context, 6 * scale);
        mediaLayout.addView(createInfoRow(adItem, adParams, true,
                new float[]{radius, radius, 0, 0, radius, radius, 0, 0}));
        contentLayout.addView(mediaLayout, new LinearLayout.LayoutParams(size.width, size.height));

        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = DisplayUtils.dpToPx(context, scale * 8f);
        contentLayout.addView(createTextView(2, AdInfoUtil.getDescription(adItem)), descParams);

        if (imageView == null) {
            setImageLoaded(true);
        }
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            setImageLoaded(true);
        } else {
            setImageLoaded(false);
        }
    }

    @Override
    protected int[] getMinSize() {
        return new int[]{240, 190};
    }
}
