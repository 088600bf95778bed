/*
 * Lays out an icon-and-text ad card inside the base view's content area. A horizontal row holds
 * the icon made from the ad's first image URL, and beside it a column with the package-name text
 * and, for items that pass AdValidator, an app info view; an info row follows below. onImageLoaded
 * writes into the icon view that buildContent creates, so it relies on buildContent having run
 * first.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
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

public class IconTextAdView extends BaseAdView {
    private ImageView iconImage;

    public IconTextAdView(Context context) {
        this(context, null);
    }

    public IconTextAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing is built up front; every child view is created in buildContent.
     */
    @Override
    protected void initViews() {

    }

    @Override
    public void onImageLoaded(String url, Bitmap bm) {
        // A null bitmap leaves the icon empty and records the load as failed.
        if (bm != null) {
            iconImage.setImageBitmap(bm);
            setImageLoaded(true);
        } else {
            setImageLoaded(false);
        }
    }

    @Override
    protected void buildContent(AdItem2 item, AdParams params) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        iconImage = createImageView(AdInfoUtil.getFirstImageUrl(item), 106);
        // Without an ad source name the icon goes straight into the row; otherwise it shares a
        // RelativeLayout with the label that ViewBuilder adds.
        if (TextUtils.isEmpty(AdInfoUtil.getAdSourceName(item))) {
            // The icon's own params are copied into row params so its size carries over.
            linearLayout.addView(iconImage, new LinearLayout.LayoutParams(iconImage.getLayoutParams()));
        } else {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.addView(iconImage, new RelativeLayout.LayoutParams(iconImage.getLayoutParams()));
            ViewBuilder.addLabelFromModel(context, relativeLayout, item, 4, 9, labelPadding);
            linearLayout.addView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        TextView textView = createTextView(3, AdInfoUtil.getAppPackageName(item));
        // The left padding separates the text from the icon; density scales the dp value before it
        // is converted.
        textView.setPadding(DisplayUtils.dpToPxByTypedValue(getContext(), 15.27F * density), 0, 0, 0);

        LinearLayout textLayout = new LinearLayout(getContext());
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.addView(textView);

        if (AdValidator.isValid(item)) {
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.setMargins(DisplayUtils.dpToPxByTypedValue(getContext(), 15.27F * density), DisplayUtils.dpToPxByTypedValue(getContext(), 7 * density), 0, 0);
            textLayout.addView(createAppInfoView(item, params.getExtraParamsJSON(), textLayoutParams));
        }
        // Zero width with weight 1 lets the text column take all the width left after the icon.
        linearLayout.addView(textLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        contentLayout.addView(linearLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DisplayUtils.dpToPxByTypedValue(getContext(), 17.63F * density), 0, 0);
        // The info row spans the full width, with a top margin separating it from the icon row.
        contentLayout.addView(createInfoRow(item, params, true), layoutParams);
    }

    @Override
    protected int[] getMinSize() {
        // A new array on every call, so no caller can alter a shared value.
        return new int[]{240, 100};
    }
}
