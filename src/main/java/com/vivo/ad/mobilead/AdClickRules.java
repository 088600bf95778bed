package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdImageView;
import com.vivo.ad.view.AdTagView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * The view of an interactive splash ad: the ad's picture filling the screen, a skip button with
 * the seconds left at the top right, the ad's tag at the bottom left and, when the ad has a show
 * area, its interactive layer (click, slide, shake) over the picture. A click on the picture goes
 * to the click listener; slides and shakes go to the splash's interaction listener.
 */
public class AdClickRules extends LinearLayout {

    private final WidgetClickListener clickListener;
    private final View.OnClickListener skipListener;
    private final Runnable countdownTask;
    private AdTouchListener interactionListener;
    private com.vivo.ad.view.AdClickRules interactiveLayer;
    private TextView skipView;

    /**
     * @param adCount       the number of ads of the response; the view shows the first
     * @param countdownTask the splash's countdown, which the view stops when released
     */
    public AdClickRules(Context context, AdParams adParams, int adCount, WidgetClickListener clickListener,
                        View.OnClickListener skipListener, Runnable countdownTask) {
        super(context);
        setOrientation(VERTICAL);
        this.clickListener = clickListener;
        this.skipListener = skipListener;
        this.countdownTask = countdownTask;
    }

    public void setSplashInteractionListener(AdTouchListener listener) {
        this.interactionListener = listener;
    }

    /** Builds the view for the ad and its loaded picture (a GIF shows its first frame). */
    public void bindAd(AdItem2 adItem, ImageLoadResult image) {
        removeAllViews();
        Context context = getContext();
        RelativeLayout frame = new RelativeLayout(context);

        AdImageView pictureView = new AdImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap bitmap = image == null ? null : image.bitmap;
        if (bitmap == null && image != null && image.bytes != null) {
            bitmap = BitmapFactory.decodeByteArray(image.bytes, 0, image.bytes.length);
        }
        pictureView.setImageBitmap(bitmap);
        pictureView.setOnADWidgetClickListener(clickListener);
        frame.addView(pictureView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        interactiveLayer = new com.vivo.ad.view.AdClickRules(context, adItem, 1, clickListener, interactionListener);
        View layer = interactiveLayer.getLayerView();
        if (layer != null) {
            frame.addView(layer);
        }

        skipView = new TextView(context);
        skipView.setTextColor(Color.WHITE);
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        skipView.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(context, 10);
        skipView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable skipBackground = new GradientDrawable();
        skipBackground.setColor(0x66000000);
        skipBackground.setCornerRadius(DisplayUtils.dpToPx(context, 14));
        skipView.setBackground(skipBackground);
        skipView.setText("跳过");
        skipView.setOnClickListener(skipListener);
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipParams.topMargin = DisplayUtils.dpToPx(context, 30);
        skipParams.rightMargin = DisplayUtils.dpToPx(context, 16);
        frame.addView(skipView, skipParams);

        AdTagView tagView = new AdTagView(context);
        tagView.setTextStyle(10, Color.WHITE);
        float radius = DisplayUtils.dpToPx(context, 3);
        tagView.setRoundBackground(0x4D000000, new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        tagView.bindData(AdInfoParser.getInstance().getCachedImage(adItem.getAdLogo()), adItem.getAdMarkText(),
                adItem.getAdText(), false);
        RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tagParams.leftMargin = DisplayUtils.dpToPx(context, 16);
        tagParams.bottomMargin = DisplayUtils.dpToPx(context, 16);
        frame.addView(tagView, tagParams);

        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the seconds left on the skip button; 0 or less shows the bare label. */
    public void setCountdown(int seconds) {
        if (skipView != null) {
            skipView.setText(seconds > 0 ? "跳过 " + seconds : "跳过");
        }
    }

    /** Turns the interactive layer's clicks, slides and shakes on or off. */
    public void setInteractive(boolean interactive) {
        if (interactiveLayer != null) {
            interactiveLayer.setTouchDisabled(!interactive);
        }
    }

    /** Stops the countdown and takes the interactive layer down. */
    public void release() {
        removeCallbacks(countdownTask);
        if (interactiveLayer != null) {
            interactiveLayer.setTouchDisabled(true);
            interactiveLayer.release();
        }
    }
}
