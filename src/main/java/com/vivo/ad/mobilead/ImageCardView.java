/*
 * Builds an ad card with a text column and a thumbnail side by side, and an info row beneath them.
 * buildContent creates the image view from the ad's image URL and lays out both rows into the
 * inherited contentLayout. The bitmap arrives later through onImageLoaded, which sets it on that
 * same image view and reports success or failure to the base class.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;

public class ImageCardView extends BaseAdView {
    /**
     * Assigned in buildContent and reused by onImageLoaded, so buildContent must run first.
     */
    private ImageView imageView;

    public ImageCardView(Context context) {
        this(context, null);
    }

    public ImageCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // A null bitmap leaves the view empty and records the load as failed.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            setImageLoaded(true);
        }else{
            setImageLoaded(false);
        }
    }

    @Override
    protected void buildContent(AdItem2 adItem, AdParams adParams) {
        String material = AdInfoUtil.getImageUrl(adItem);
        imageView = createImageView(material, 106);
        LinearLayout llContent = new LinearLayout(getContext());
        llContent.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvDetail = createTextView(3, AdInfoUtil.getDescription(adItem));
        // Right padding keeps the text away from the thumbnail; every dimension here is multiplied
        // by the inherited scale before dp conversion.
        tvDetail.setPadding(0, 0, DisplayUtils.dpToPx(getContext(), scale * 15.27f), 0);
        LinearLayout llLeft = new LinearLayout(getContext());
        llLeft.setOrientation(LinearLayout.VERTICAL);
        llLeft.addView(tvDetail);
        // The score view is added only when the ad carries a score, 7 scaled dp below the
        // description.
        if (AdValidator.hasScore(adItem)) {
            LinearLayout.LayoutParams star_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            star_params.setMargins(0, DisplayUtils.dpToPx(getContext(), scale * 7f), 0, 0);
            View scoreView = createAppInfoView(adItem, adParams.getExtraParamsJSON(), star_params);
            llLeft.addView(scoreView);
        }
        // Zero width with weight 1 gives the text column all the width the thumbnail leaves over.
        llContent.addView(llLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (TextUtils.isEmpty(AdInfoUtil.getAdSourceName(adItem))) {
            // Copies the width and height that createImageView assigned, so that call must have
            // set layout params.
            llContent.addView(imageView, new LinearLayout.LayoutParams(imageView.getLayoutParams()));
        } else {
            // Wrap the image so the ad mark can be laid over it
            RelativeLayout rlImage = new RelativeLayout(getContext());
            rlImage.addView(imageView, new RelativeLayout.LayoutParams(imageView.getLayoutParams()));
            ViewBuilder.addLabelFromModel(context, rlImage, adItem, 4.0f, 9.0f, labelPadding);
            // The wrapper wraps its content, so it takes the size of the image inside it.
            llContent.addView(rlImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        contentLayout.addView(llContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams infoRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoRowParams.setMargins(0, DisplayUtils.dpToPx(getContext(), scale * 17.63f), 0, 0);
        // The info row spans the full width, 17.63 scaled dp below the text and image row.
        contentLayout.addView(createInfoRow(adItem, adParams, true), infoRowParams);
    }

    @Override
    protected int[] getMinSize() {
        return new int[]{240, 100};
    }

    @Override
    protected void initViews() {

    }
}
