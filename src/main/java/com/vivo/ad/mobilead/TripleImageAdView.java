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

/**
 * Express ad showing three images side by side. Rendering succeeds only once all three views hold
 * a bitmap, and fails on the first bad load.
 */
public class TripleImageAdView extends ExpressAdView {
    private ImageView[] imageViews = new ImageView[3];
    private boolean loadFailed = false;
    private int loadedCount = 0;

    public TripleImageAdView(Context context) {
        this(context, null);
    }

    public TripleImageAdView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TripleImageAdView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * 82dp scaled by scale, then converted to px. At scale 1 each image slot is 105x82 dp.
     */
    private int getMaterialContainerHeight() {
        return DisplayUtils.dpToPx(getContext(), 82.0f * scale);
    }

    private int getMaterialContainerWidth() {
        return DisplayUtils.dpToPx(getContext(), 105.0f * scale);
    }

    /**
     * Builds the bottom row: a square close button (20dp times scale) pinned right and vertically
     * centred, with the action button filling the width to its left.
     */
    private RelativeLayout showPrivacyDialog() {
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        int dpToPxByTypedValue = DisplayUtils.dpToPxByTypedValue(getContext(), 20.0f * scale);
        int i = ExpressAdView.size12Dp;
        RelativeLayout createCloseButton = createCloseButton(Boolean.FALSE.booleanValue());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPxByTypedValue, dpToPxByTypedValue);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(i, 0, 0, 0);
        // The id must be set before it is used in the LEFT_OF rule below. Otherwise the action
        // button has no anchor and overlaps the close button.
        createCloseButton.setId(AdMarkLogoInserter.generateViewId());
        relativeLayout.addView(createCloseButton, layoutParams);
        Button a = createActionButton(AdInfoUtil.getAdDisplayText(getContext(), this.adItem));
        a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this.context, 35.0f));
        layoutParams2.addRule(RelativeLayout.LEFT_OF, createCloseButton.getId());
        relativeLayout.addView(a, layoutParams2);
        return relativeLayout;
    }

    /**
     * Once loadFailed is set, every later callback is ignored, so failure is reported at most
     * once.
     */
    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (!this.loadFailed) {
            if (bitmap == null || TextUtils.isEmpty(url)) {
                this.loadFailed = true;
                notifyRenderResult(false);
            } else {
                // Slots fill in arrival order, so a bitmap goes into the next empty view,
                // whichever of the three URLs it came from.
                int i = this.loadedCount;
                ImageView[] imageViewArr = this.imageViews;
                if (i < imageViewArr.length) {
                    imageViewArr[i].setImageBitmap(bitmap);
                    this.loadedCount++;
                }
            }
            // This fires when the third valid bitmap arrives, e.g. loadedCount 3 == length 3.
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
        super.initDimens(adItem2, adParams);

        // Empty when no params are given; it is only passed on to the info row.
        String jSONString = adParams == null ? "" : adParams.getExtraParamsJSON();
        // At least three image URLs are required. With fewer, failure is reported and no views are
        // added. Extra URLs beyond the third are not used.
        if (adItem2 == null || adItem2.getMaterial() == null || adItem2.getMaterial().getImageUrls() == null
                || adItem2.getMaterial().getImageUrls().size() < 3) {
            notifyRenderResult(false);
            return;
        }
        
        List<String> imageUrls = adItem2.getMaterial().getImageUrls();
        RoundImageView createAdImageView = createAdImageView(imageUrls.get(0), getMaterialContainerWidth(), getMaterialContainerHeight());
        this.imageViews[0] = createAdImageView;
        RoundImageView createAdImageView2 = createAdImageView(imageUrls.get(1), getMaterialContainerWidth(), getMaterialContainerHeight());
        this.imageViews[1] = createAdImageView2;
        RoundImageView createAdImageView3 = createAdImageView(imageUrls.get(2), getMaterialContainerWidth(), getMaterialContainerHeight());
        this.imageViews[2] = createAdImageView3;
        
        RelativeLayout relativeLayout2 = new RelativeLayout(getContext());
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        relativeLayout2.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // With a source name, the first image is wrapped in a RelativeLayout so the label can
        // overlay it. Without one, the image goes straight into the row.
        if (TextUtils.isEmpty(AdInfoUtil.getAdSourceName(adItem2))) {
            linearLayout.addView(createAdImageView, new LinearLayout.LayoutParams(getMaterialContainerWidth(), getMaterialContainerHeight()));
        } else {
            RelativeLayout relativeLayout3 = new RelativeLayout(getContext());
            relativeLayout3.addView(createAdImageView, new LinearLayout.LayoutParams(getMaterialContainerWidth(), getMaterialContainerHeight()));
            ViewBuilder.addLabelFromModel(this.context, relativeLayout3, adItem2, 4.0f, 9.0f, this.labelPadding);
            linearLayout.addView(relativeLayout3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        
        // Zero-width, weight-1 spacers split the leftover row width equally between the gaps
        // around the middle image.
        linearLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 10, 1.0f));
        linearLayout.addView(createAdImageView2, new LinearLayout.LayoutParams(getMaterialContainerWidth(), getMaterialContainerHeight()));
        linearLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 10, 1.0f));
        linearLayout.addView(createAdImageView3, new LinearLayout.LayoutParams(getMaterialContainerWidth(), getMaterialContainerHeight()));
        
        this.contentLayout.addView(relativeLayout2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        float dpToPx = DisplayUtils.dpToPx(getContext(), 4.0f);
        float dpToPx2 = DisplayUtils.dpToPx(getContext(), 6.1f);
        relativeLayout2.addView(createInfoRow(adItem2, adParams, Boolean.FALSE.booleanValue(), new float[]{dpToPx2, dpToPx2, 0.0f, 0.0f, dpToPx, dpToPx, 0.0f, 0.0f}));
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ExpressAdView.size8Dp;
        this.contentLayout.addView(createInfoRow(jSONString), layoutParams);
        
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = ExpressAdView.size12Dp;
        this.contentLayout.addView(showPrivacyDialog(), layoutParams2);
    }

    /**
     * Icon, title (plus rating for app ads), package name and, for valid items, an info bar.
     * Expects adItem to be non-null, because it is dereferenced without a check.
     */
    private LinearLayout createInfoRow(String source) {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        AdGifImageView adGifImageView = new AdGifImageView(this.context, DisplayUtils.dpToPx(this.context, 14.0f));
        adGifImageView.setTag(8);
        
        int i = ExpressAdView.size60Dp;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(i, i);
        layoutParams.rightMargin = ExpressAdView.size12Dp;
        adGifImageView.setLayoutParams(layoutParams);
        
        // Marks the click source as 1 before forwarding. If no listener is set, the click is
        // dropped.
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
        
        LinearLayout linearLayout2 = new LinearLayout(this.context);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout linearLayout3 = new LinearLayout(this.context);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        
        TextView textView = new TextView(this.context);
        // 0xFF333333 as a signed ARGB int.
        textView.setTextColor(-13421773);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        // App ads with app info get a narrower title so the rating row fits beside it on the same
        // line.
        textView.setMaxWidth(this.adItem.isAppAd() && this.adItem.getAppInfo() != null ? ExpressAdView.size98Dp : ExpressAdView.size783Dp);
        textView.setSingleLine();
        textView.setText(AdInfoUtil.getTitle(this.adItem));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout3.addView(textView);
        
        if (this.adItem.isAppAd() && this.adItem.getAppInfo() != null) {
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.leftMargin = ExpressAdView.size8Dp;
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            linearLayout3.addView(createRatingRow(this.adItem.getAppInfo()), layoutParams2);
        }
        
        linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        TextView textView2 = new TextView(this.context);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        // 0xFF888888 as a signed ARGB int.
        textView2.setTextColor(-7829368);
        textView2.setMaxWidth(DisplayUtils.dpToPx(this.context, 252.0f * scale));
        textView2.setSingleLine();
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        textView2.setText(AdInfoUtil.getAppPackageName(this.adItem));
        
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.topMargin = ExpressAdView.size3Dp;
        linearLayout2.addView(textView2, layoutParams3);
        
        // The info bar is added only when AdValidator accepts the item. Otherwise the column ends
        // after the package name.
        if (AdValidator.isValid(this.adItem)) {
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams4.topMargin = ExpressAdView.size3Dp;
            linearLayout2.addView(createAdInfoBar(this.adItem, source, ExpressAdView.size100Dp, ExpressAdView.size50Dp, -7829368, Boolean.FALSE.booleanValue()), layoutParams4);
        }
        
        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }
}
