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

/**
 * Card template: the ad's title and description above its picture (its video for material type 4
 * outside sandbox), the app's info and the info row below.
 */
public class CardAdView extends BaseAdView {

    private ImageView imageView;

    public CardAdView(Context context) {
        super(context);
    }

    /** Whether the texts stand above the picture; the second card puts them below. */
    protected boolean isTextFirst() {
        return true;
    }

    @Override
    protected void buildContent(AdItem2 adItem, AdParams adParams) {
        String extraParams = adParams == null ? "" : adParams.getExtraParamsJSON();
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(createTextView(1, AdInfoUtil.getTitle(adItem)));
        texts.addView(createTextView(2, AdInfoUtil.getDescription(adItem)));
        int gap = DisplayUtils.dpToPx(context, scale * 8f);

        ClickTrackingLayout mediaLayout = new ClickTrackingLayout(context);
        RelativeLayout.LayoutParams mediaParams;
        if (AdInfoUtil.getMaterialType(adItem) == 4 && !GlobalConfig2.getInstance().isSandbox()) {
            videoView = createVideoView();
            mediaParams = new RelativeLayout.LayoutParams(videoView.getLayoutParams());
            mediaLayout.addView(videoView, mediaParams);
            videoView.bind(adItem, extraParams, "4");
        } else {
            imageView = createImageView(AdInfoUtil.getFirstImageUrl(adItem), 330);
            if (imageView == null) {
                notifyRenderResult(false);
                return;
            }
            mediaParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
            mediaLayout.addView(imageView, mediaParams);
        }
        overlayView = createOverlayView(adItem);
        if (overlayView != null) {
            mediaLayout.addView(overlayView);
        }

        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams mediaRowParams = new LinearLayout.LayoutParams(mediaParams.width, mediaParams.height);
        if (isTextFirst()) {
            textsParams.bottomMargin = gap;
            contentLayout.addView(texts, textsParams);
            contentLayout.addView(mediaLayout, mediaRowParams);
        } else {
            contentLayout.addView(mediaLayout, mediaRowParams);
            textsParams.topMargin = gap;
            contentLayout.addView(texts, textsParams);
        }

        if (AdValidator.shouldShowAppInfo(adItem)) {
            LinearLayout.LayoutParams appParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            appParams.topMargin = gap;
            contentLayout.addView(createAppInfoView(adItem, extraParams, appParams));
        }
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.topMargin = gap;
        contentLayout.addView(createInfoRow(adItem, adParams, true), infoParams);

        // A video has no picture to wait for: the render is done once the views stand.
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
        return new int[]{240, 210};
    }
}
