/*
 * Builds an ad card on top of a base insert-click layout. The card has a gradient background and a
 * header image 203dp tall with rounded top corners. Below it sits a column with the icon, title,
 * an optional rating and the description, placed 155dp from the top so that it overlaps the
 * header's lower 48dp. setBackgroundView does all the building and ends by calling renderAd. It
 * reads the stored adModel's material and content directly, so adModel must already be set when it
 * runs. Taps on the card and on the header image both record click area 1 on the model before
 * being passed to adWidgetClickListener.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.RoundImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.clickeye.BaseInsertClickRlView;
import com.vivo.mobilead.util.ColorUtil2;
import com.vivo.mobilead.util.DisplayUtils;

public class ClickEyeBanner extends BaseInsertClickRlView {

    /**
     * When false (the field default), the header shows a bundled placeholder image with a centred
     * 155 by 27dp badge; when true, it shows the ad image passed to setBackgroundView.
     */
    protected boolean useDefaultBackground;

    public ClickEyeBanner(Context context, View.OnClickListener adClickListener, WidgetClickListener adWidgetClickListener) {
        super(context, adClickListener, adWidgetClickListener);
    }

    /**
     * This override and bindAd only delegate to the base class.
     */
    @Override
    public void setTimeText(String time) {
        super.setTimeText(time);
    }

    @Override
    public void bindAd(AdItem2 adModel, AdParams adParams, Bitmap adImage) {
        super.bindAd(adModel, adParams, adImage);
    }

    @Override public void setBackgroundView(Bitmap adImage) {

        // A two-stop gradient from light blue #DDE5FF to white, set as the background of the whole
        // card.
        int[] defaultGradientColors = new int[2];
        defaultGradientColors[0] = Color.parseColor("#DDE5FF");
        defaultGradientColors[1] = Color.parseColor("#FFFFFF");
        // A 20dp radius, used only for the header's two top corners.
        float radio = DisplayUtils.dpToPx(getContext(), 20);
        // Taps on the card itself are tagged as area 1 before being forwarded; nothing is reported
        // when no widget listener is set.
        setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View clickView, int downXInView, int downYInView, int upXInView, int upYInView,
                                      boolean isVideo,  AdEventModel.ClickType clickType) {

                if (adWidgetClickListener != null) {
                    if (adModel != null) {
                        adModel.setClickArea(1);
                    }
                    adWidgetClickListener.onWidgetClick(clickView, downXInView, downYInView, upXInView, upYInView,
                            isVideo, clickType);
                }
            }
        });
        setBackground(DrawableUtils.createGradient(getContext(), 0, defaultGradientColors));


        RelativeLayout bgLayout = new RelativeLayout(getContext());

        Bitmap bitmap;
        if(!useDefaultBackground) {
            bitmap = com.vivo.mobilead.util.AssetsTool.getBitmap(getContext(), "vivo_module_clickeye_nullimg_top_bg.png");
        } else {
            bitmap = adImage;
        }
        // In Android's usual order of x/y pairs starting at top-left and going clockwise, the
        // first four values round the top corners and the zeros keep the bottom corners square.
        float[] radii = new float[]{
                radio, radio, radio, radio,
                0, 0, 0, 0
        };

        RoundImageView iv = new RoundImageView(getContext(), radii);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(lp);
        // The header image has its own listener, so taps on it are reported the same way as taps
        // on the card.
        iv.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View clickView, int downXInView, int downYInView, int upXInView, int upYInView,
                                      boolean isVideo,  AdEventModel.ClickType clickType) {

                if (adWidgetClickListener != null) {
                    if (adModel != null) {
                        adModel.setClickArea(1);
                    }
                    adWidgetClickListener.onWidgetClick(clickView, downXInView, downYInView, upXInView, upYInView,
                            isVideo, clickType);
                }
            }
        });

        // FIT_XY stretches the bitmap to fill the whole header whatever its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageBitmap(bitmap);
        bgLayout.addView(iv);

        if(!useDefaultBackground) {
            ImageView totalRecommend = new ImageView(getContext());

            Bitmap totalRecommendBitmap = com.vivo.mobilead.util.AssetsTool.getBitmap(getContext(), "vivo_module_insert_icon_today_recommend.png");
            totalRecommend.setImageBitmap(totalRecommendBitmap);
            RelativeLayout.LayoutParams totalLp = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 155), DisplayUtils.dpToPx(getContext(), 27));
            totalLp.addRule(RelativeLayout.CENTER_IN_PARENT);

            bgLayout.addView(totalRecommend, totalLp);
        }

        // The header is 203dp tall and the content column starts at 155dp, so the two overlap by
        // 48dp and the icon sits over the lower part of the header.
        ViewGroup.LayoutParams bgLp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 203));
        bgLayout.setLayoutParams(bgLp);
        addView(bgLayout);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView logoIv = getAvaterImageView();
        contentLayout.addView(logoIv);

        TextView titleTxtV = new TextView(getContext());
        titleTxtV.setSingleLine();
        titleTxtV.setTextColor(ColorUtil2.parseColor("#333333"));
        titleTxtV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.setMargins(0, DisplayUtils.dpToPxByTypedValue(getContext(), 12), 0, 0);
        titleTxtV.setLayoutParams(titleLp);
        contentLayout.addView(titleTxtV);

        // The rating row appears only when the ad carries app material, and it uses that
        // material's score.
        if(adModel.getAppMaterial() != null) {
            RatingView ratingBar = new RatingView(getContext());
            ratingBar.setRating(adModel.getAppMaterial().getScore());
            LinearLayout.LayoutParams ratingLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ratingLp.setMargins(0, DisplayUtils.dpToPxByTypedValue(getContext(), 8), 0,0);
            contentLayout.addView(ratingBar, ratingLp);
        }

        // The description wraps to at most two lines with an end ellipsis, and has 20dp side
        // margins that keep it clear of the card edges.
        TextView descTxtTv = new TextView(getContext());
        descTxtTv.setMaxLines(2);
        descTxtTv.setEllipsize(TextUtils.TruncateAt.END);
        descTxtTv.setTextColor(ColorUtil2.parseColor("#333333"));
        descTxtTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int horMar = DisplayUtils.dpToPxByTypedValue(getContext(), 20);
        descLp.gravity = Gravity.CENTER_HORIZONTAL;

        descLp.setMargins(horMar, DisplayUtils.dpToPxByTypedValue(getContext(), 12),
                horMar,0);
        contentLayout.addView(descTxtTv, descLp);

        titleTxtV.setText(adModel.getAdContent().getTitle());

        descTxtTv.setText(adModel.getAdContent().getDescription());

        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLp);
        // The margin is changed after setLayoutParams, but on the same object, so it still takes
        // effect when the view is added.
        contentLp.topMargin = DisplayUtils.dpToPx(getContext(), 155);
        addView(contentLayout);

        // Called last, once every child view exists, with the bound model.
        renderAd(adModel);

    }

    /**
     * Returns -1 as this view's render source code; getView returns the layout itself.
     */
    @Override public int getRenderFrom() {
        return -1;
    }

    @Override public View getView() {
        return this;
    }
}
