/*
 * Builds a full-screen ad card over a supplied bitmap. setBackgroundView stores the bitmap and
 * calls setView, which lays out the card at once with the plain image as background. It then
 * starts an asynchronous blur: a result replaces the background, and a failure makes setView run
 * again with the stored bitmap. setView stacks a dark overlay, a header with avatar, title and
 * optional rating, and a 295dp image area, then hands the model to renderAd. Clicks on the card
 * and on the image area set the model's click source to 1 before forwarding to
 * adWidgetClickListener, so adModel must be bound before setBackgroundView.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdImageView;
import com.vivo.ad.view.RoundImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.clickeye.BaseInsertClickRlView;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.BlurUtils;
import com.vivo.mobilead.util.ColorUtil2;
import com.vivo.mobilead.util.DisplayUtils;

public class ClickEyeBlurView extends BaseInsertClickRlView {
    /**
     * Bitmap from the latest setBackgroundView call; it is reused for the cover image and for the
     * rebuild when blurring fails.
     */
    private Bitmap backgroundBitmap;

    public ClickEyeBlurView(Context context, View.OnClickListener onClickListener, WidgetClickListener widgetClickListener) {
        super(context, onClickListener, widgetClickListener);
    }

    /**
     * A null or recycled bitmap builds nothing: no listeners, children or background are set, and
     * the view stays as the base class left it.
     */
    private void setView(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // A click on the card reaches the outer listener only when one is set. The click
            // source is marked 1 first, and a missing adModel skips only that mark, not the
            // forwarding.
            setOnADWidgetClickListener(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal,
                        AdEventModel.ClickType clickType) {
                    if (ClickEyeBlurView.this.adWidgetClickListener != null) {
                        if (ClickEyeBlurView.this.adModel != null) {
                            ClickEyeBlurView.this.adModel.setClickSource(1);
                        }
                        ClickEyeBlurView.this.adWidgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal,
                                clickType);
                    }
                }
            });
            RoundImageView roundImageView = new RoundImageView(getContext(), DisplayUtils.dpToPxByTypedValue(getContext(), 20.0f));
            roundImageView.setOnADWidgetClickListener(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal,
                        AdEventModel.ClickType clickType) {
                    if (ClickEyeBlurView.this.adWidgetClickListener != null) {
                        if (ClickEyeBlurView.this.adModel != null) {
                            ClickEyeBlurView.this.adModel.setClickSource(1);
                        }
                        ClickEyeBlurView.this.adWidgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal,
                                clickType);
                    }
                }
            });
            roundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            roundImageView.setImageBitmap(bitmap);
            // The drawable built from the unblurred bitmap becomes this view's background right
            // away; if blurring succeeds, setBackgroundView later swaps in the blurred version.
            setBackground(roundImageView.getDrawable());
            View view = new View(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The overlay colour is in ARGB form with alpha 0x66 (102 of 255, about 40%). It is
            // added first, so every later child draws above it.
            view.setBackgroundColor(ColorUtil2.parseColor("#66000000"));
            addView(view);
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            // The generated id lets the image container be placed BELOW this header row.
            relativeLayout.setId(AdMarkLogoInserter.generateViewId());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 52.0f);
            layoutParams.leftMargin = DisplayUtils.dpToPx(getContext(), 20.0f);
            layoutParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 24.0f);
            // The avatar is resized through its existing layout params, so getAvaterImageView must
            // return a view that already has them; 42dp becomes 126px at a density of 3.
            ImageView avaterImageView = getAvaterImageView();
            int avatarSize = DisplayUtils.dpToPx(getContext(), 42.0f);
            avaterImageView.getLayoutParams().width = avatarSize;
            avaterImageView.getLayoutParams().height = avatarSize;
            avaterImageView.setId(AdMarkLogoInserter.generateViewId());
            relativeLayout.addView(avaterImageView);
            TextView textView = new TextView(getContext());
            textView.setSingleLine();
            textView.setId(AdMarkLogoInserter.generateViewId());
            textView.setTextColor(ColorUtil2.parseColor("#FFFFFF"));
            // adModel is dereferenced here without a null check, so a model must already be bound;
            // a missing material only leaves the title empty.
            if (this.adModel.getMaterial() != null) {
                textView.setText(this.adModel.getMaterial().getTitle());
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(DisplayUtils.dpToPxByTypedValue(getContext(), 13.0f), DisplayUtils.dpToPxByTypedValue(getContext(), 2.0f), 0, DisplayUtils.dpToPxByTypedValue(getContext(), 5.0f));
            titleParams.addRule(RelativeLayout.RIGHT_OF, avaterImageView.getId());
            relativeLayout.addView(textView, titleParams);
            // The rating appears only when app info exists. It sits under the title and is
            // left-aligned with the title rather than with the avatar.
            if (this.adModel.getAppInfo() != null) {
                RatingView ratingView = new RatingView(getContext());
                ratingView.setRating(this.adModel.getAppInfo().getScore());
                RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                ratingParams.addRule(RelativeLayout.BELOW, textView.getId());
                ratingParams.addRule(RelativeLayout.RIGHT_OF, avaterImageView.getId());
                ratingParams.addRule(RelativeLayout.ALIGN_LEFT, textView.getId());
                relativeLayout.addView(ratingView, ratingParams);
            }
            addView(relativeLayout, layoutParams);
            RelativeLayout imageContainer = new RelativeLayout(getContext());
            // The cover image area has a fixed height of 295dp and sits below the header through
            // the header's id.
            RelativeLayout.LayoutParams imageContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 295.0f));
            imageContainerParams.addRule(RelativeLayout.BELOW, relativeLayout.getId());
            imageContainer.setLayoutParams(imageContainerParams);
            AdImageView adImageView = new AdImageView(getContext());
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            adImageView.setLayoutParams(imageParams);
            adImageView.setOnADWidgetClickListener(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View clickedView, int rawX, int rawY, int localX, int localY, boolean isReal,
                    AdEventModel.ClickType clickType) {
                    if (ClickEyeBlurView.this.adWidgetClickListener != null) {
                        if (ClickEyeBlurView.this.adModel != null) {
                            ClickEyeBlurView.this.adModel.setClickSource(1);
                        }
                        ClickEyeBlurView.this.adWidgetClickListener.onWidgetClick(clickedView, rawX, rawY, localX, localY, isReal,
                                clickType);
                    }
                }
            });
            adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // This always draws backgroundBitmap, which setBackgroundView assigns before any
            // setView call, so the cover and the background show the same source image.
            // CENTER_CROP fills the 295dp box and trims whatever overflows.
            adImageView.setImageBitmap(this.backgroundBitmap);
            imageContainer.addView(adImageView);
            addView(imageContainer);
            // White five-element and privacy text keep contrast against the dark overlay, and
            // renderAd runs only after the custom layout is in place.
            setFiveElementTextColor("#FFFFFF");
            setPrivacyTextColor("#FFFFFF");
            setInsertStyle(0);
            renderAd(this.adModel);
        }
    }

    @Override
    public void setBackgroundView(Bitmap bitmap) {
        // Stored before setView so that both the first build and a rebuild after a failed blur use
        // this bitmap.
        this.backgroundBitmap = bitmap;
        setView(bitmap);
        BlurUtils.blur(bitmap, 0.4f, 20, new BlurUtils.BlurCallback() {
            @Override
            public void onBlurred(Bitmap blurredBitmap) {
                // The blur result can arrive after the hosting activity is gone, so the background
                // changes only while the activity is still alive; otherwise the blurred bitmap is
                // dropped.
                if (!AdMarkLogoInserter.isActivityDestroyed(ClickEyeBlurView.this.getContext())) {
                    ClickEyeBlurView.this.setBackground(new BitmapDrawable(blurredBitmap));
                }
            }

            @Override
            public void onFailed() {
                // Falls back to setView with the stored unblurred bitmap.
                ClickEyeBlurView.this.setView(ClickEyeBlurView.this.backgroundBitmap);
            }
        });
    }

    @Override
    public int getRenderFrom() {
        return 5;
    }

    @Override
    public void setTimeText(String text) {
        super.setTimeText(text);
    }

    @Override
    public void bindAd(AdItem2 adItem2, AdParams adParams, Bitmap bitmap) {
        super.bindAd(adItem2, adParams, bitmap);
    }

    @Override
    public View getView() {
        // The view itself is the ad content handed to callers.
        return this;
    }
}
