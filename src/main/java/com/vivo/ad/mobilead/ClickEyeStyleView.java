/*
 * Builds a horizontal ad card inside the insert-style base view. The left side is a rounded image
 * holding the supplied bitmap. The right side is a gradient panel with the avatar, a one-line
 * title and a two-line description taken from adModel's material. setBackgroundView builds the
 * whole tree, so it needs adModel already set, and it must run before addContainer, which appends
 * the base container into contentView. The outer layout, the image and the panel handle clicks the
 * same way: they set adModel's click source to 1 and then pass the event unchanged to
 * adWidgetClickListener.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdClickLayout;
import com.vivo.ad.view.ClickTrackingLayout;
import com.vivo.ad.view.RoundImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.clickeye.BaseInsertClickRlView;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.ColorUtil2;
import com.vivo.mobilead.util.DisplayUtils;

public class ClickEyeStyleView extends BaseInsertClickRlView {
    /**
     * Right-hand panel of the card. It stays null until setBackgroundView runs, and then holds
     * both the header block and the base container.
     */
    private ClickTrackingLayout contentView;

    public ClickEyeStyleView(Context context, View.OnClickListener onClickListener, WidgetClickListener widgetClickListener) {
        super(context, onClickListener, widgetClickListener);
    }

    @Override
    public void setBackgroundView(Bitmap bitmap) {
        // Outer row filling this view; the image and contentView are added to it in that order,
        // left to right.
        AdClickLayout adClickLayout = new AdClickLayout(getContext());
        adClickLayout.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal, AdEventModel.ClickType clickType) {
                // A click is dropped when no widget listener is set. The click source is set on
                // adModel before forwarding, and only if adModel exists.
                if (ClickEyeStyleView.this.adWidgetClickListener != null) {
                    if (ClickEyeStyleView.this.adModel != null) {
                        ClickEyeStyleView.this.adModel.setClickSource(1);
                    }
                    ClickEyeStyleView.this.adWidgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal, clickType);
                }
            }
        });
        adClickLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        adClickLayout.setOrientation(LinearLayout.HORIZONTAL);
        float cornerRadius = DisplayUtils.dpToPx(getContext(), 20.0f);
        // The two radius arrays mirror each other. The image puts cornerRadius in the first and
        // last pairs, and the panel background puts it in the middle two pairs. Read in the usual
        // top-left, top-right, bottom-right, bottom-left order, the two halves join into one card
        // rounded on its outer corners.
        RoundImageView roundImageView = new RoundImageView(getContext(), new float[]{cornerRadius, cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius});
        roundImageView.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal, AdEventModel.ClickType clickType) {
                // Same forwarding rule as the outer layout, for clicks that land on the image.
                if (ClickEyeStyleView.this.adWidgetClickListener != null) {
                    if (ClickEyeStyleView.this.adModel != null) {
                        ClickEyeStyleView.this.adModel.setClickSource(1);
                    }
                    ClickEyeStyleView.this.adWidgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal, clickType);
                }
            }
        });
        roundImageView.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 171.0f), RelativeLayout.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the bitmap to fill the 171dp by full-height box without keeping its
        // aspect ratio.
        roundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        roundImageView.setImageBitmap(bitmap);
        adClickLayout.addView(roundImageView);
        this.contentView = new ClickTrackingLayout(getContext());
        this.contentView.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal, AdEventModel.ClickType clickType) {
                // Same forwarding rule again, for clicks that land on the text panel.
                if (ClickEyeStyleView.this.adWidgetClickListener != null) {
                    if (ClickEyeStyleView.this.adModel != null) {
                        ClickEyeStyleView.this.adModel.setClickSource(1);
                    }
                    ClickEyeStyleView.this.adWidgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal, clickType);
                }
            }
        });
        this.contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The panel background runs between the two colours and is rounded only on the corners the
        // image leaves square.
        Drawable drawable = DrawableUtils.createGradientDrawable(new float[]{0.0f, 0.0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0.0f, 0.0f}, new int[]{Color.parseColor("#DDE5FF"), Color.parseColor("#FFFFFF")});
        this.contentView.setBackground(drawable);
        adClickLayout.addView(this.contentView);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        ImageView avaterImageView = getAvaterImageView();
        // Generated ids give the RelativeLayout rules below something to reference: the title is
        // placed RIGHT_OF the avatar, and the description aligns to and sits below the title.
        avaterImageView.setId(AdMarkLogoInserter.generateViewId());
        relativeLayout.addView(avaterImageView);
        TextView textView = new TextView(getContext());
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setId(AdMarkLogoInserter.generateViewId());
        textView.setTextColor(ColorUtil2.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 102dp right margin keeps the single-line title clear of the panel's right side; a
        // longer title is cut with an ellipsis instead of wrapping.
        layoutParams.setMargins(DisplayUtils.dpToPx(getContext(), 13.0f), 0, DisplayUtils.dpToPx(getContext(), 102.0f), DisplayUtils.dpToPx(getContext(), 10.0f));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, avaterImageView.getId());
        textView.setLayoutParams(layoutParams);
        relativeLayout.addView(textView);
        TextView descriptionView = new TextView(getContext());
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setTextColor(ColorUtil2.parseColor("#333333"));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only a right margin is set here; the description's left edge and vertical position come
        // from the title through the rules below.
        descriptionParams.rightMargin = DisplayUtils.dpToPx(getContext(), 17.0f);
        // The description lines up with the title's left edge and sits below it.
        descriptionParams.addRule(RelativeLayout.ALIGN_LEFT, textView.getId());
        descriptionParams.addRule(RelativeLayout.BELOW, textView.getId());
        relativeLayout.addView(descriptionView, descriptionParams);
        // adModel and its material are read without a null check, so both must be set before this
        // method runs.
        textView.setText(this.adModel.getMaterial().getTitle());
        descriptionView.setText(this.adModel.getMaterial().getDescription());
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The header block sits 20dp in from the panel's left and top edges; no right or bottom
        // margin is set.
        int headerMargin = DisplayUtils.dpToPx(getContext(), 20.0f);
        headerParams.leftMargin = headerMargin;
        headerParams.topMargin = headerMargin;
        addView(adClickLayout);
        this.contentView.addView(relativeLayout, headerParams);
        // Style and rendering run last, once contentView exists and the card is attached to this
        // view.
        setInsertStyle(4);
        renderAd(this.adModel);
    }

    @Override
    public void setTimeText(String text) {
        super.setTimeText(text);
    }

    @Override
    public void bindAd(AdItem2 adItem2, AdParams adParams, Bitmap bitmap) {
        super.bindAd(adItem2, adParams, bitmap);
    }

    /**
     * needLayout is ignored and false is always passed. contentView is only created in setBackgroundView,
     * so this must not run before it.
     */
    @Override
    protected void addContainer(boolean needLayout) {
        super.addContainer(false);
        // The container is added after the header block, so it becomes the panel's last child.
        this.contentView.addView(this.container);
    }

    @Override
    public int getRenderFrom() {
        // Returns the same value 4 that setBackgroundView passes to setInsertStyle.
        return 4;
    }

    @Override
    public View getView() {
        return this;
    }
}
