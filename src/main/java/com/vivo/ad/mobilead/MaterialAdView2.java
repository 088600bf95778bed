/*
 * Builds an express ad whose media area is 330 by 187.5 dp scaled by the view's scale. The area
 * holds a video view for material type 4 outside the sandbox, and an image otherwise. Label, ad
 * mark, info row and an optional info bar are layered over the media. Below it come a row with the
 * source name and optional tag button, then a full-width action button. An image load marks the
 * view loaded when its bitmap arrives, while the video variant is marked loaded as soon as layout
 * is built.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.ClickTrackingLayout;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;

public class MaterialAdView2 extends ExpressAdView {
    private ImageView imageView;

    public MaterialAdView2(Context context) {
        super(context);
    }

    /**
     * With scale 1 this is 187.5dp, and with scale 0.8 it is 150dp. The width below scales the
     * same way from 330dp.
     */
    private int getMaterialContainerHeight() {
        return DisplayUtils.dpToPx(getContext(), scale * 187.5F);
    }

    private int getMaterialContainerWidth() {
        return DisplayUtils.dpToPx(getContext(), scale * 330.0F);
    }

    @Override
    public void onImageLoaded(String imageUrl, Bitmap bitmap) {
        // A null bitmap leaves the image empty and marks the view not loaded.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            setImageLoaded(true);
        } else {
            setImageLoaded(false);
        }
    }

    @Override
    protected void initDimens(AdItem2 adItem, AdParams adParams) {
        super.initDimens(adItem, adParams);

        // Holds the request's extra-params JSON, or an empty string without params. It is passed
        // to the video bind and to the info bar.
        String posId = adParams == null ? "" : adParams.getExtraParamsJSON();

        // Relative layer that holds the media with every overlay drawn on top. Views added later
        // draw above earlier ones.
        ClickTrackingLayout imageLayer = new ClickTrackingLayout(context);
        // material type 4 is shown in the interactive view unless the sandbox is on
        if (AdInfoUtil.getMaterialType(adItem) == 4 && !GlobalConfig2.getInstance().isSandbox()) {
            videoView = createVideoView();
            imageLayer.addView(videoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoView.bind(adItem, posId, "4");
        } else {
            imageView = createAdImageView(AdInfoUtil.getFirstImageUrl(adItem),
                    getMaterialContainerWidth(), getMaterialContainerHeight());
            imageLayer.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The layer gets the same fixed size used to size the image, so the decoded image and its
        // container match.
        contentLayout.addView(imageLayer, new RelativeLayout.LayoutParams(getMaterialContainerWidth(), getMaterialContainerHeight()));

        android.view.View adMark = createAdMarkView(adItem);
        //广告标签
        if (!isLabelHidden()) {
            // The label is added before the ad mark, so the mark is drawn above it.
            ViewBuilder.addLabelFromModel(context, imageLayer, adItem, 8.0F, 9.0F, labelPadding);
        }
        if (null != adMark) {
            imageLayer.addView(adMark);
        }

        // info layer
        RelativeLayout.LayoutParams logoLayoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This must stay in step with the media condition above. The info row goes top-left with a
        // margin over video and top-right over an image.
        if (AdInfoUtil.getMaterialType(adItem) == 4 && !GlobalConfig2.getInstance().isSandbox()) {
            logoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            logoLayoutParam.leftMargin = size8_67Dp;
        } else {
            logoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        logoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoLayoutParam.topMargin = size8_67Dp;
        imageLayer.addView(createInfoRow(adItem, adParams, true), logoLayoutParam);

        // The info bar appears only when the model has one. It is centered at the bottom of the
        // media.
        if (AdValidator.hasInfoBar(adItem)) {
            RelativeLayout.LayoutParams versionInfoLayoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            versionInfoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            versionInfoLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            versionInfoLayoutParam.bottomMargin = size5Dp;
            imageLayer.addView(createAdInfoBar(adItem, posId, size144Dp, size53Dp, Color.WHITE, true), versionInfoLayoutParam);
        }

        // The source row and action button sit below the media layer in the content layout.
        contentLayout.addView(showPrivacyDialog(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // no image to wait for, so the view counts as loaded right away
        if (imageView == null) {
            setImageLoaded(true);
        }

    }

    @Override
    protected int[] getMinSize() {
        // Fixed minimum size pair handed to the base class, width first, then height.
        int width = 240;
        int height = 173;
        return new int[]{width, height};
    }

    /**
     * Returns a vertical layout, not a dialog. The first row holds the ad source name, scaled to
     * 14dp, one line, ellipsized past 180dp, both scaled. The second holds a 40.33dp-high action
     * button showing the ad's display text.
     */
    private LinearLayout showPrivacyDialog(){
        LinearLayout privacyLayout = new LinearLayout(context);
        privacyLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout skipLayout = new LinearLayout(context);
        skipLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView textView = new TextView(context);
        textView.setTextColor(0xff333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scale * 14);
        textView.setSingleLine();
        textView.setMaxWidth(DisplayUtils.dpToPx(context, scale * 180));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        String text = AdInfoUtil.getAdSourceName(adItem);
        textView.setText(text);
        skipLayout.addView(textView);
        // The tag button is added only when the model asks for a tag and has tag text.
        if (adItem.isShowTag() && adItem.getTagText() != null) {
            LinearLayout.LayoutParams pLayoutSkip = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pLayoutSkip.leftMargin = size8Dp;
            pLayoutSkip.gravity = Gravity.CENTER_VERTICAL;
            Button btn = createActionButton(adItem.getTagText());
            skipLayout.addView(btn, pLayoutSkip);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = size10Dp;
        params.bottomMargin = size10Dp;
        privacyLayout.addView(skipLayout, params);
        String displayText = AdInfoUtil.getAdDisplayText(getContext(), adItem);
        Button btn = createActionButton(displayText);
        // The action button's text stays at 14dp and does not follow the scale.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams binder = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 40.33f));
        privacyLayout.addView(btn, binder);
        return privacyLayout;
    }

}
