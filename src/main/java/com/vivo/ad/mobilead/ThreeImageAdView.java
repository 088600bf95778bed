/*
 * Renders an ad with a title row, a row of three images and an info row, and reports whether
 * rendering worked. buildContent rejects items with fewer than three image URLs, then lays out the
 * views. onImageLoaded fills imageViews as bitmaps arrive, sharing loadedCount and loadFailed with
 * buildContent's setup. The first null bitmap or empty URL reports failure and makes every later
 * callback return early; the third good bitmap reports success.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;

import java.util.List;

public class ThreeImageAdView extends BaseAdView {
    /**
     * Three slots, filled by buildContent in URL order.
     */
    private ImageView[] imageViews;
    private boolean loadFailed;
    /**
     * Number of bitmaps set so far, which is also the index of the next slot to fill.
     */
    private int loadedCount;

    @Override
    protected void initViews() {
    }

    public ThreeImageAdView(Context context) {
        this(context, null);
    }

    public ThreeImageAdView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ThreeImageAdView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.imageViews = new ImageView[3];
        this.loadFailed = false;
        this.loadedCount = 0;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (this.loadFailed) {
            return;
        }
        if (bitmap == null || TextUtils.isEmpty(url)) {
            this.loadFailed = true;
            notifyRenderResult(false);
        } else {
            // The slot is chosen by arrival order, not by url: the first bitmap to arrive goes
            // into imageViews[0], whichever URL it came from.
            int i = this.loadedCount;
            ImageView[] imageViewArr = this.imageViews;
            if (i < imageViewArr.length) {
                imageViewArr[i].setImageBitmap(bitmap);
                this.loadedCount++;
            }
        }
        // rendering succeeds once all three images have arrived
        if (this.loadedCount == this.imageViews.length) {
            notifyRenderResult(true);
        }
    }

    @Override
    protected int[] getMinSize() {
        return new int[]{240, 125};
    }

    @Override
    protected void buildContent(AdItem2 adItem2, AdParams adParams) {
        // A missing item or material, or fewer than three URLs, fails the render before any view
        // is built. URLs past the third are not used.
        if (adItem2 == null || adItem2.getMaterial() == null || adItem2.getMaterial().getImageUrls() == null || adItem2.getMaterial().getImageUrls().size() < 3) {
            notifyRenderResult(false);
            return;
        }
        List<String> imageUrls = adItem2.getMaterial().getImageUrls();
        ImageView firstImage = createImageView(imageUrls.get(0), 105);
        this.imageViews[0] = firstImage;
        ImageView secondImage = createImageView(imageUrls.get(1), 105);
        this.imageViews[1] = secondImage;
        ImageView thirdImage = createImageView(imageUrls.get(2), 105);
        this.imageViews[2] = thirdImage;
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The title has width 0 and weight 1, so it takes whatever width the ad view beside it
        // leaves.
        linearLayout.addView(createTextView(2, AdInfoUtil.getTitle(adItem2)), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are multiplied by scale before the dp conversion; for example, scale 1.5 gives a
        // 15dp left margin.
        layoutParams.leftMargin = DisplayUtils.dpToPx(getContext(), this.scale * 10.0f);
        layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), this.scale * 4.0f);
        linearLayout.addView(createAdView(adItem2, adParams), layoutParams);
        LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleRowParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(getContext(), this.scale * 15.73f));
        // Inserted at index 0 so the title row sits above anything already in contentLayout.
        this.contentLayout.addView(linearLayout, 0, titleRowParams);
        LinearLayout imageRow = new LinearLayout(getContext());
        imageRow.setOrientation(LinearLayout.HORIZONTAL);
        // With a non-empty source name, the first image is wrapped in a RelativeLayout, and that
        // layout is passed to ViewBuilder.addLabelFromModel. Without a source name, the image goes
        // straight into the row.
        if (!TextUtils.isEmpty(AdInfoUtil.getAdSourceName(adItem2))) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.addView(firstImage, new LinearLayout.LayoutParams(firstImage.getLayoutParams()));
            ViewBuilder.addLabelFromModel(this.context, relativeLayout, adItem2, 4.0f, 9.0f, this.labelPadding);
            imageRow.addView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            imageRow.addView(firstImage, new LinearLayout.LayoutParams(firstImage.getLayoutParams()));
        }
        View view = new View(getContext());
        // Two zero-width spacers with weight 1 split the leftover width equally, which places the
        // images at the left edge, the centre and the right edge of the row.
        imageRow.addView(view, new LinearLayout.LayoutParams(0, 10, 1.0f));
        imageRow.addView(secondImage, new LinearLayout.LayoutParams(secondImage.getLayoutParams()));
        View secondSpacer = new View(getContext());
        imageRow.addView(secondSpacer, new LinearLayout.LayoutParams(0, 10, 1.0f));
        imageRow.addView(thirdImage, new LinearLayout.LayoutParams(thirdImage.getLayoutParams()));
        this.contentLayout.addView(imageRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The app info block is added only when AdValidator.needsAppInfo returns true, 10dp times
        // scale below the images.
        if (AdValidator.needsAppInfo(adItem2)) {
            LinearLayout.LayoutParams appInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            appInfoParams.setMargins(0, DisplayUtils.dpToPx(getContext(), this.scale * 10.0f), 0, 0);
            this.contentLayout.addView(createAppInfoView(adItem2, adParams.getExtraParamsJSON(), appInfoParams));
        }
        LinearLayout.LayoutParams infoRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoRowParams.setMargins(0, DisplayUtils.dpToPx(getContext(), this.scale * 16.63f), 0, 0);
        // The info row is always added last, 16.63dp times scale below the view before it.
        this.contentLayout.addView(createInfoRow(adItem2, adParams, false), infoRowParams);
    }
}
