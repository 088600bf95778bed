package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.RoundImageView;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.BitmapUtils;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * Base of the express material templates: a vertical content column inside the template's
 * FrameLayout, the shared dp sizes in pixels, and image loading into the template's views.
 */
public abstract class ExpressAdView extends BaseAdView {

    // The dp sizes named, in pixels for the display's density; set by the first template built.
    protected static int size3Dp;
    protected static int size5Dp;
    protected static int size8Dp;
    protected static int size8_67Dp;
    protected static int size10Dp;
    protected static int size12Dp;
    protected static int size13Dp;
    protected static int size37Dp;
    protected static int size44Dp;
    protected static int size50Dp;
    protected static int size53Dp;
    protected static int size60Dp;
    protected static int size66Dp;
    protected static int size71Dp;
    protected static int size98Dp;
    protected static int size100Dp;
    protected static int size144Dp;
    protected static int size212Dp;
    protected static int size783Dp;
    // The info bar's size in the templates that take it from here.
    protected static int infoBarWidth;
    protected static int infoBarTextSize;


    public ExpressAdView(Context context) {
        this(context, null, 0);
    }

    public ExpressAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        size3Dp = DisplayUtils.dpToPx(context, 3);
        size5Dp = DisplayUtils.dpToPx(context, 5);
        size8Dp = DisplayUtils.dpToPx(context, 8);
        size8_67Dp = DisplayUtils.dpToPx(context, 8.67f);
        size10Dp = DisplayUtils.dpToPx(context, 10);
        size12Dp = DisplayUtils.dpToPx(context, 12);
        size13Dp = DisplayUtils.dpToPx(context, 13);
        size37Dp = DisplayUtils.dpToPx(context, 37);
        size44Dp = DisplayUtils.dpToPx(context, 44);
        size50Dp = DisplayUtils.dpToPx(context, 50);
        size53Dp = DisplayUtils.dpToPx(context, 53);
        size60Dp = DisplayUtils.dpToPx(context, 60);
        size66Dp = DisplayUtils.dpToPx(context, 66);
        size71Dp = DisplayUtils.dpToPx(context, 71);
        size98Dp = DisplayUtils.dpToPx(context, 98);
        size100Dp = DisplayUtils.dpToPx(context, 100);
        size144Dp = DisplayUtils.dpToPx(context, 144);
        size212Dp = DisplayUtils.dpToPx(context, 212);
        size783Dp = DisplayUtils.dpToPx(context, 783);
        infoBarWidth = size100Dp;
        infoBarTextSize = size50Dp;
    }

    /** An image view of the given size; the image at url is loaded into onImageLoaded. */
    protected RoundImageView createAdImageView(final String url, int width, int height) {
        RoundImageView imageView = new RoundImageView(context, 0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        BitmapUtils.loadBitmapAsync(url, BitmapUtils.getSampleSize(url, width, height), this);
        return imageView;
    }

    /** An image view at the picture's own size; the image at url (the ad mark) is loaded into it. */
    protected AdGifImageView createAdImageView(String url) {
        AdGifImageView imageView = new AdGifImageView(context, 0);
        requestAdData(imageView, url);
        return imageView;
    }

    /** Loads the image at url (the app's icon) into the view. */
    protected void requestAdData(final AdGifImageView view, String url) {
        AdImageManager.getInstance().loadImage(url, new ImageCallback() {
            @Override
            public void onImageLoaded(ImageLoadResult result) {
                view.setImageMaterial(result);
            }
        });
    }

    /** The ad's action button; a click on it goes to the handler as a click of the ad. */
    protected Button createActionButton(String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xFF5C81FF);
        button.setAllCaps(false);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgetClickListener != null) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    widgetClickListener.onWidgetClickWithAd(v, location[0], location[1], 0, 0, false,
                            AdEventModel.ClickType.CLICK, createAdReport(v));
                }
            }
        });
        return button;
    }

    /**
     * The app's info bar (name, developer, version, permission and privacy links) at least width by
     * height; textColor is laid on its texts, light picks the bar's theme for a dark background.
     */
    protected AdInfoBar createAdInfoBar(AdItem2 adItem, String source, int width, int height, int textColor,
                                        boolean light) {
        AdInfoBar bar = new AdInfoBar(context);
        bar.setAdData(adItem, light, source);
        bar.setMinimumWidth(width);
        bar.setMinimumHeight(height);
        setTextColor(bar, textColor);
        return bar;
    }

    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    /**
     * The square close button, 20dp times scale: a cross, white on a dark background when dark is
     * true, grey otherwise; a tap goes to the handler's close listener.
     */
    protected RelativeLayout createCloseButton(boolean dark) {
        RelativeLayout button = new RelativeLayout(context);
        int side = DisplayUtils.dpToPx(context, 20.0f * scale);
        ImageView cross = new ImageView(context);
        cross.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        cross.setColorFilter(dark ? Color.WHITE : 0xFF888888);
        cross.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(side, side);
        crossParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        button.addView(cross, crossParams);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        return button;
    }

    /** The app's rating: five stars filled to its score, then the score's text. */
    protected LinearLayout createRatingRow(AdMaterial2 appInfo) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        RatingView stars = new RatingView(context);
        stars.setRating(appInfo == null ? 0 : appInfo.getScore());
        row.addView(stars);
        if (appInfo != null && appInfo.getScoreText() != null) {
            TextView score = new TextView(context);
            score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            score.setTextColor(0xFF888888);
            score.setText(appInfo.getScoreText());
            LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            scoreParams.leftMargin = size3Dp;
            row.addView(score, scoreParams);
        }
        return row;
    }
}
