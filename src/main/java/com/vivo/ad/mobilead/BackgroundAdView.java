/*
 * Builds an ad view whose backdrop comes from one bitmap. setBackgroundView stores the bitmap and
 * lays out the content with the original image straight away. It then starts a blur whose result
 * replaces only the root background. The layout stacks a framed copy of the image, a translucent
 * dark overlay and a click layer that holds an avatar, title, optional rating and summary. Both
 * click paths set the ad model's click flag before forwarding to the widget listener given at
 * construction.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdClickLayout;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.clickeye.BaseInsertClickRlView;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.BitmapBlurUtil;
import com.vivo.mobilead.util.ColorUtil2;
import com.vivo.mobilead.util.DisplayUtils;

public class BackgroundAdView extends BaseInsertClickRlView {

    /**
     * Image passed to setBackgroundView. It is used for the framed layer and kept so the blur
     * failure path can build from it.
     */
    private Bitmap backgroundBitmap;

    /**
     * Set at the very start of setView so the failure callback cannot add a second set of
     * children, since setView appends views on every call.
     */
    private boolean viewBuilt;

    public BackgroundAdView(Context context, View.OnClickListener onClickListener,
                            WidgetClickListener widgetClickListener) {
        super(context, onClickListener, widgetClickListener);
    }

    /**
     * Adds children from bottom to top, and later children draw above earlier ones. adModel must
     * be non-null here because getAppInfo is called on it without a check.
     */
    private void setView(Bitmap bitmap) {
        viewBuilt = true;
        // A click on this view sets the model's click flag to 1 and then forwards the click. When
        // no widget listener is set, the click is dropped and the flag stays unset.
        setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int clickXpos, int clickYpos, int width, int height,
                                      boolean isFiveEleClick, AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if (adModel != null) {
                        adModel.setClickFlag(1);
                    }
                    adWidgetClickListener.onWidgetClick(view, clickXpos, clickYpos, width, height,
                            isFiveEleClick, clickType);
                }
            }
        });
        // The root background starts as the unblurred image and is replaced later by the blur
        // callback.
        this.setBackground(new BitmapDrawable(bitmap));
        FrameLayout blurLayout = new FrameLayout(this.getContext());
        blurLayout.setBackground(new BitmapDrawable(backgroundBitmap));
        AdClickLayout fiveElementLayout = new AdClickLayout(this.getContext());
        fiveElementLayout.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int clickXpos, int clickYpos, int width, int height,
                                      boolean isFiveEleClick, AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if (adModel != null) {
                        adModel.setClickFlag(1);
                    }
                    adWidgetClickListener.onWidgetClick(view, clickXpos, clickYpos, width, height,
                            isFiveEleClick, clickType);
                }
            }
        });
        fiveElementLayout.setBackgroundColor(Color.TRANSPARENT);
        // The framed image layer and the click layer share this params object, so both are inset
        // by 90dp on each side and the root background shows in those side strips.
        LinearLayout.LayoutParams blurParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = DisplayUtils.dpToPx(this.getContext(), 90f);
        blurParams.setMargins(margin, 0, margin, 0);
        fiveElementLayout.setLayoutParams(blurParams);
        this.addView(blurLayout, blurParams);

        View translateView = new View(getContext());
        translateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Black with alpha 0x66 (about 40%) spread over the whole view, darkening both images
        // beneath the white text.
        translateView.setBackgroundColor(ColorUtil2.parseColor("#66000000"));
        this.addView(translateView);
        // Added after the overlay, so the text layer draws above the tint and gets touches first.
        this.addView(fiveElementLayout);

        LinearLayout centerContainer = new LinearLayout(getContext());
        centerContainer.setOrientation(LinearLayout.VERTICAL);
        centerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        centerContainer.addView(getAvaterImageView());

        TextView title = new TextView(getContext());
        title.setSingleLine();
        title.setTextColor(ColorUtil2.parseColor("#FFFFFF"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, DisplayUtils.dpToPxByTypedValue(getContext(), 12.33f), 0, 0);
        title.setLayoutParams(titleParams);
        centerContainer.addView(title);

        RatingView ratingView = null;
        // The rating row appears only when the model has app info, and its score comes from that
        // info.
        if (adModel.getAppInfo() != null) {
            ratingView = new RatingView(getContext());
            ratingView.setRating(adModel.getAppInfo().getScore());
            LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ratingParams.setMargins(0, DisplayUtils.dpToPxByTypedValue(getContext(), 8.66f), 0, 0);
            centerContainer.addView(ratingView, ratingParams);
        }

        TextView summary = new TextView(getContext());
        summary.setSingleLine();
        // The summary is cut with an ellipsis and given 20dp side margins, so a long description
        // stays inside the centred column.
        summary.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int textMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 20);
        summaryParams.gravity = Gravity.CENTER_HORIZONTAL;
        summaryParams.setMargins(textMargin, DisplayUtils.dpToPxByTypedValue(getContext(), 8.66f),
                textMargin, 0);

        summary.setTextColor(ColorUtil2.parseColor("#FFFFFF"));

        summary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        centerContainer.addView(summary, summaryParams);

        title.setText(adModel.getAdMaterial().getTitle());
        summary.setText(adModel.getAdMaterial().getDescription());
        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParam.topMargin = DisplayUtils.dpToPx(getContext(), 21);
        fiveElementLayout.addView(centerContainer, contentParam);
        // The base class's five-element and privacy texts are turned white to stay readable on the
        // dark overlay.
        setFiveElementTextColor("#FFFFFF");
        setPrivacyTextColor("#FFFFFF");
        // Style 6 matches the value returned by getRenderFrom. renderAd is called only after every
        // child exists.
        this.setInsertStyle(6);
        this.renderAd(adModel);

    }

    @Override
    public int getRenderFrom() {
        return 6;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTimeText(String text) {
        super.setTimeText(text);
    }


    @Override
    public void setBackgroundView(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        // The layout is built synchronously with the original image before blurring starts, so the
        // ad shows whether or not the blur succeeds.
        setView(backgroundBitmap);
        // 处理成功时用处理后的图片作为整体背景，失败时保留已用原图完成的布局
        BitmapBlurUtil.blur(bitmap, 0.4f, 20, new BitmapBlurUtil.BlurCallback() {
            @Override
            public void onBlurred(Bitmap bitmap) {
                // A blur result may arrive after the host is gone, so the update is skipped when
                // the context is destroyed.
                if (!AdMarkLogoInserter.isContextDestroyed(getContext())) {
                    // Only the root background changes, so the blurred copy shows in the 90dp side
                    // strips while the framed layer keeps the original image.
                    BackgroundAdView.this.setBackground(new BitmapDrawable(bitmap));
                }
            }

            @Override
            public void onFailed() {
                if (!AdMarkLogoInserter.isContextDestroyed(getContext()) && !viewBuilt) {
                    // On failure the layout is built with the unblurred image only if it does not
                    // exist yet.
                    setView(backgroundBitmap);
                }
            }
        });

    }

    @Override
    public void bindAd(AdItem2 ad, AdParams adParams, Bitmap bitmap) {
        super.bindAd(ad, adParams, bitmap);
    }
}
