/*
 * Lays out an express ad with three images in a row, an app info row and a bottom row holding the
 * action and close buttons, then reports rendering success or failure. initDimens builds the whole
 * layout when it has at least three image URLs; otherwise it reports failure and builds nothing.
 * The three image views are stored in imageViews, and each onImageLoaded callback fills the next
 * free slot in arrival order. One bad result latches failure, and filling all three slots reports
 * success. The info row reads this.adItem, so the base class must set it before initDimens runs.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.vivo.ad.view.RoundImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;

import java.util.List;

public class TripleImageAdView extends ExpressAdView {
    /**
     * Slots for the three image views created in initDimens; onImageLoaded fills them in the order
     * the loads finish, not in URL order.
     */
    private ImageView[] imageViews = new ImageView[3];
    /**
     * Latch set by the first bad image; once it is true, every later load callback is ignored, so
     * failure is reported only once.
     */
    private boolean loadFailed = false;
    /**
     * Count of bitmaps placed so far, which also serves as the index of the next slot to fill.
     */
    private int loadedCount = 0;

    public TripleImageAdView(Context context) {
        this(context, null);
    }

    public TripleImageAdView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TripleImageAdView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * 82dp multiplied by the base factor scale, then converted to pixels; a scale of 0.5 gives
     * 41dp.
     */
    private int getMaterialContainerHeight() {
        return DisplayUtils.dpToPx(getContext(), 82.0f * scale);
    }

    /**
     * 105dp multiplied by scale; at a scale of 1.0 each image is 105 by 82 dp.
     */
    private int getMaterialContainerWidth() {
        return DisplayUtils.dpToPx(getContext(), 105.0f * scale);
    }

    /**
     * Builds the bottom row: a fixed-size close button pinned to the right and centred vertically,
     * and an action button 35dp tall with 13dp text that fills the width to the left of it.
     */
    private RelativeLayout showPrivacyDialog() {
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        int closeButtonSize = DisplayUtils.dpToPxByTypedValue(getContext(), 20.0f * scale);
        int closeMargin = ExpressAdView.size12Dp;
        RelativeLayout closeButton = createCloseButton(Boolean.FALSE.booleanValue());
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // A 12dp left margin keeps a gap between the action button and the close button.
        closeButtonParams.setMargins(closeMargin, 0, 0, 0);
        // The close button needs an id before the action button's LEFT_OF rule can point at it.
        closeButton.setId(AdMarkLogoInserter.generateViewId());
        relativeLayout.addView(closeButton, closeButtonParams);
        Button actionButton = createActionButton(AdInfoUtil.getAdDisplayText(getContext(), this.adItem));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        RelativeLayout.LayoutParams actionButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this.context, 35.0f));
        actionButtonParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
        relativeLayout.addView(actionButton, actionButtonParams);
        return relativeLayout;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // Trace: if loads A, B and C all succeed, slots 0, 1 and 2 fill, loadedCount reaches 3 and
        // success is reported. If B returns null, failure is reported once and C's callback is
        // skipped.
        if (!this.loadFailed) {
            // A null bitmap or an empty URL counts as a load failure for the whole ad.
            if (bitmap == null || TextUtils.isEmpty(url)) {
                this.loadFailed = true;
                notifyRenderResult(false);
            } else {
                int slot = this.loadedCount;
                ImageView[] imageViewArr = this.imageViews;
                // The bounds check keeps callbacks after the third from writing past the end of
                // the array.
                if (slot < imageViewArr.length) {
                    imageViewArr[slot].setImageBitmap(bitmap);
                    this.loadedCount++;
                }
            }
            // Checked on every callback that gets past the latch, so success is reported on the
            // call that fills the last slot.
            if (this.loadedCount == this.imageViews.length) {
                notifyRenderResult(true);
            }
        }
    }

    @Override
    protected int[] getMinSize() {
        return new int[]{240, 125};
    }

    @Override
    protected void initDimens(AdItem2 adItem2, AdParams adParams) {
        // The base dimensions are set first, and a null adParams becomes an empty extra-params
        // string.
        super.initDimens(adItem2, adParams);

        String extraParamsJson = adParams == null ? "" : adParams.getExtraParamsJSON();
        // Fewer than three URLs, or any null along the way, reports failure and returns before any
        // view is created; URLs after the third are ignored.
        if (adItem2 == null || adItem2.getMaterial() == null || adItem2.getMaterial().getImageUrls() == null
                || adItem2.getMaterial().getImageUrls().size() < 3) {
            notifyRenderResult(false);
            return;
        }
        
        List<String> imageUrls = adItem2.getMaterial().getImageUrls();
        // Each image view is sized from the scaled container dimensions and kept in its slot so
        // that onImageLoaded can fill it.
        RoundImageView firstImage = createAdImageView(imageUrls.get(0), getMaterialContainerWidth(), getMaterialContainerHeight());
        this.imageViews[0] = firstImage;
        RoundImageView secondImage = createAdImageView(imageUrls.get(1), getMaterialContainerWidth(), getMaterialContainerHeight());
        this.imageViews[1] = secondImage;
        RoundImageView thirdImage = createAdImageView(imageUrls.get(2), getMaterialContainerWidth(), getMaterialContainerHeight());
        this.imageViews[2] = thirdImage;
        
        RelativeLayout imageArea = new RelativeLayout(getContext());
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageArea.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // With no ad source name, the first image goes straight into the row; otherwise it is
        // wrapped in a frame that also carries the label built from the model.
        if (TextUtils.isEmpty(AdInfoUtil.getAdSourceName(adItem2))) {
            linearLayout.addView(firstImage, new LinearLayout.LayoutParams(getMaterialContainerWidth(), getMaterialContainerHeight()));
        } else {
            RelativeLayout firstImageFrame = new RelativeLayout(getContext());
            firstImageFrame.addView(firstImage, new LinearLayout.LayoutParams(getMaterialContainerWidth(), getMaterialContainerHeight()));
            ViewBuilder.addLabelFromModel(this.context, firstImageFrame, adItem2, 4.0f, 9.0f, this.labelPadding);
            linearLayout.addView(firstImageFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        
        // Zero-width spacers with weight 1 split the leftover width evenly: a 330dp row holding
        // three 105dp images leaves 15dp, which gives 7.5dp per gap.
        linearLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 10, 1.0f));
        linearLayout.addView(secondImage, new LinearLayout.LayoutParams(getMaterialContainerWidth(), getMaterialContainerHeight()));
        linearLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 10, 1.0f));
        linearLayout.addView(thirdImage, new LinearLayout.LayoutParams(getMaterialContainerWidth(), getMaterialContainerHeight()));
        
        this.contentLayout.addView(imageArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        float bottomCornerRadius = DisplayUtils.dpToPx(getContext(), 4.0f);
        float topCornerRadius = DisplayUtils.dpToPx(getContext(), 6.1f);
        // This base-class info row is added to the RelativeLayout after the image row, so it draws
        // on top of the images.
        imageArea.addView(createInfoRow(adItem2, adParams, Boolean.FALSE.booleanValue(), new float[]{topCornerRadius, topCornerRadius, 0.0f, 0.0f, bottomCornerRadius, bottomCornerRadius, 0.0f, 0.0f}));
        
        LinearLayout.LayoutParams infoRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoRowParams.topMargin = ExpressAdView.size8Dp;
        // The local info row, which takes the extra params JSON, sits 8dp below the image area.
        this.contentLayout.addView(createInfoRow(extraParamsJson), infoRowParams);
        
        LinearLayout.LayoutParams privacyRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        privacyRowParams.topMargin = ExpressAdView.size12Dp;
        // The action and close row goes last, 12dp below the info row.
        this.contentLayout.addView(showPrivacyDialog(), privacyRowParams);
    }

    private LinearLayout createInfoRow(String source) {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        AdGifImageView adGifImageView = new AdGifImageView(this.context, DisplayUtils.dpToPx(this.context, 14.0f));
        adGifImageView.setTag(8);
        
        // The icon is a 60dp square with a 12dp gap before the text column.
        int iconSize = ExpressAdView.size60Dp;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = ExpressAdView.size12Dp;
        adGifImageView.setLayoutParams(iconParams);
        
        // An icon click marks click source 1 on the ad item when one exists, then forwards the
        // click together with an ad report built for the clicked view.
        adGifImageView.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal, AdEventModel.ClickType clickType) {
                if (TripleImageAdView.this.widgetClickListener != null) {
                    if (TripleImageAdView.this.adItem != null) {
                        TripleImageAdView.this.adItem.setClickSource(1);
                    }
                    TripleImageAdView.this.widgetClickListener.onWidgetClickWithAd(view, rawX, rawY, localX, localY, isReal, clickType, TripleImageAdView.this.createAdReport(view));
                }
            }
        });
        requestAdData(adGifImageView, AdInfoUtil.getActionText(this.adItem));
        linearLayout.addView(adGifImageView);
        
        LinearLayout textColumn = new LinearLayout(this.context);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout titleRow = new LinearLayout(this.context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        
        TextView textView = new TextView(this.context);
        textView.setTextColor(-13421773);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        // adItem is used here without a null check. The title gets a narrower cap for app ads with
        // app info, leaving room for the rating row added beside it, while other ads get the wider
        // cap.
        textView.setMaxWidth(this.adItem.isAppAd() && this.adItem.getAppInfo() != null ? ExpressAdView.size98Dp : ExpressAdView.size783Dp);
        textView.setSingleLine();
        textView.setText(AdInfoUtil.getTitle(this.adItem));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        titleRow.addView(textView);
        
        if (this.adItem.isAppAd() && this.adItem.getAppInfo() != null) {
            LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingParams.leftMargin = ExpressAdView.size8Dp;
            ratingParams.gravity = Gravity.CENTER_VERTICAL;
            titleRow.addView(createRatingRow(this.adItem.getAppInfo()), ratingParams);
        }
        
        textColumn.addView(titleRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        TextView packageNameView = new TextView(this.context);
        packageNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        packageNameView.setTextColor(-7829368);
        // The package name line is capped at 252dp times scale and cut off with an ellipsis at the
        // end.
        packageNameView.setMaxWidth(DisplayUtils.dpToPx(this.context, 252.0f * scale));
        packageNameView.setSingleLine();
        packageNameView.setEllipsize(TextUtils.TruncateAt.END);
        packageNameView.setText(AdInfoUtil.getAppPackageName(this.adItem));
        
        LinearLayout.LayoutParams packageNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        packageNameParams.topMargin = ExpressAdView.size3Dp;
        textColumn.addView(packageNameView, packageNameParams);
        
        // The info bar appears only for ads that pass AdValidator.isValid. It carries the source
        // string passed in and uses the same text colour as the package line.
        if (AdValidator.isValid(this.adItem)) {
            LinearLayout.LayoutParams infoBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            infoBarParams.topMargin = ExpressAdView.size3Dp;
            textColumn.addView(createAdInfoBar(this.adItem, source, ExpressAdView.size100Dp, ExpressAdView.size50Dp, -7829368, Boolean.FALSE.booleanValue()), infoBarParams);
        }
        
        // The text column takes the remaining width beside the icon.
        linearLayout.addView(textColumn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }
}
