/*
 * Lays out one app's details as a centered vertical column: a 60dp icon, a one-line title, a
 * description, a hidden action line and a score row of rating, download count and app size
 * separated by thin dividers. All children are built once in the constructor and kept as fields,
 * so the setters only change text, rating, image or visibility. AdCardView drives it while binding
 * an ad, and may swap the description for the spannable action line through setSpannableText.
 */
package com.vivo.ad.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.mobilead.RatingView;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DisplayUtils;

public class AppInfoView2 extends LinearLayout {
    private LinearLayout.LayoutParams buttonParams;
    private TextView actionView;
    private LinearLayout scoreLayout;
    private LinearLayout.LayoutParams scoreParams;
    private TextView appSizeView;
    private TextView descView;
    private LinearLayout.LayoutParams descParams;
    private RatingView ratingView;
    private TextView downloadCountView;
    private TextView titleView;
    private LinearLayout.LayoutParams titleParams;
    private AdGifImageView iconView;

    public AppInfoView2(Context context) {
        this(context, null);
    }

    public AppInfoView2(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * AdCardView uses this to narrow or widen the description for its bar layouts.
     */
    public TextView getDescView() {
        return this.descView;
    }

    public TextView getTvTitle() {
        return this.titleView;
    }

    /**
     * INVISIBLE rather than GONE keeps the row's height in the layout.
     */
    public void hideScoreLayout() {
        this.scoreLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The action line starts GONE. Only setSpannableText shows it, and it hides the
     * description at the same time.
     */
    private void initActionView() {
        this.actionView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 10.0f);
        this.actionView.setLayoutParams(layoutParams);
        this.actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        this.actionView.setLines(1);
        this.actionView.setEllipsize(TextUtils.TruncateAt.END);
        this.actionView.setTypeface(Typeface.DEFAULT_BOLD);
        this.actionView.setPadding(DisplayUtils.dpToPx(getContext(), 10.0f), 0, DisplayUtils.dpToPx(getContext(), 10.0f), 0);
        this.actionView.setVisibility(View.GONE);
        addView(this.actionView, layoutParams);
    }

    /**
     * The order of the addView calls sets the vertical order: icon, title, description, action
     * line (added inside initActionView), then the score row.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        this.iconView = new AdGifImageView(context, DisplayUtils.dpToPx(context, 16.0f));
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dpToPx(context, 60.0f), DisplayUtils.dpToPx(context, 60.0f));
        this.iconView.setLayoutParams(layoutParams);
        this.titleView = new TextView(context);
        this.titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.titleParams.topMargin = DisplayUtils.dpToPx(context, 17.0f);
        this.titleView.setLayoutParams(this.titleParams);
        // Titles wider than 181dp are cut to one line with a trailing ellipsis.
        this.titleView.setMaxWidth(DisplayUtils.dpToPx(context, 181.0f));
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setSingleLine();
        this.titleView.setIncludeFontPadding(false);
        this.titleView.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        this.titleView.setTextColor(Color.parseColor("#000000"));
        this.descView = new TextView(context);
        this.descParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.descParams.topMargin = DisplayUtils.dpToPx(context, 10.0f);
        this.descView.setLayoutParams(this.descParams);
        // The 15dp value is converted to pixels here, so unlike the title's dip
        // size it does not follow the user's font scale.
        this.descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(context, 15.0f));
        this.descView.setMaxLines(2);
        this.descView.setMaxWidth(DisplayUtils.dpToPx(context, 260.0f));
        this.descView.setAlpha(0.7f);
        this.descView.setGravity(Gravity.CENTER);
        this.descView.setIncludeFontPadding(false);
        this.descView.setTextColor(Color.parseColor("#999999"));
        this.scoreLayout = new LinearLayout(context);
        this.scoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.scoreLayout.setGravity(Gravity.CENTER_VERTICAL);
        this.scoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.scoreParams.topMargin = DisplayUtils.dpToPx(context, 10.0f);
        this.scoreLayout.setLayoutParams(this.scoreParams);
        this.ratingView = new RatingView(context);
        View view = new View(context);
        View secondDivider = new View(context);
        // Both dividers share this one params object: 1dp by 8dp with 8dp on each side.
        LayoutParams dividerParams = new LayoutParams(DisplayUtils.dpToPx(context, 1.0f), DisplayUtils.dpToPx(context, 8.0f));
        dividerParams.leftMargin = DisplayUtils.dpToPx(context, 8.0f);
        dividerParams.rightMargin = DisplayUtils.dpToPx(context, 8.0f);
        view.setLayoutParams(dividerParams);
        view.setBackgroundColor(Color.parseColor("#30000000"));
        secondDivider.setLayoutParams(dividerParams);
        secondDivider.setBackgroundColor(Color.parseColor("#30000000"));
        this.downloadCountView = new TextView(context);
        this.downloadCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(context, 15.0f));
        this.downloadCountView.setTextColor(Color.parseColor("#999999"));
        Drawable drawable = AssetsTool.getDrawable(context, "vivo_module_biz_ui_download_gray.png");
        if (drawable != null) {
            // The drawable's pixel size is treated as dp and scaled again, e.g. a 12px-wide image
            // at density 3 is drawn 36px wide.
            drawable.setBounds(0, 0, DisplayUtils.dpToPx(context, (float) drawable.getMinimumWidth()), DisplayUtils.dpToPx(context, (float) drawable.getIntrinsicHeight()));
            // The icon sits to the right of the count text; if the asset is missing the count is
            // shown as plain text.
            this.downloadCountView.setCompoundDrawables(null, null, drawable, null);
            this.downloadCountView.setCompoundDrawablePadding(DisplayUtils.dpToPx(context, 4.0f));
        }
        this.appSizeView = new TextView(context);
        this.appSizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(context, 15.0f));
        this.appSizeView.setTextColor(Color.parseColor("#999999"));
        this.scoreLayout.addView(this.ratingView);
        this.scoreLayout.addView(view);
        this.scoreLayout.addView(this.downloadCountView);
        this.scoreLayout.addView(secondDivider);
        this.scoreLayout.addView(this.appSizeView);
        this.buttonParams = new LayoutParams(DisplayUtils.dpToPx(context, 200.0f), DisplayUtils.dpToPx(context, 41.0f));
        this.buttonParams.topMargin = DisplayUtils.dpToPx(context, 20.0f);
        addView(this.iconView);
        addView(this.titleView);
        addView(this.descView);
        initActionView();
        addView(this.scoreLayout);
    }

    public void setAppSize(long appSize) {
        try {
            TextView textView = this.appSizeView;
            // Divides by 1024 with integer truncation before adding "MB": 2048 gives "2MB" and
            // 1500 gives "1MB".
            StringBuilder append = new StringBuilder().append(appSize / 1024);
            textView.setText(append.append("MB").toString());
        } catch (Exception e) {
        }
    }

    public void setDesc(String desc) {
        this.descView.setText(desc);
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCountView.setText(downloadCount);
    }

    /**
     * A null listener is ignored, leaving any earlier icon listener in place; the wrapper forwards
     * every argument unchanged.
     */
    public void setIconClick(final WidgetClickListener widgetClickListener) {
        if (widgetClickListener == null) {
            return;
        }
        if (this.iconView != null) {
            this.iconView.setOnADWidgetClickListener(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal, AdEventModel.ClickType clickType) {
                    widgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal, clickType);
                }
            });
        }
    }

    /**
     * Called from AdCardView's image-load callback once the icon image has loaded.
     */
    public void setIconGif(ImageLoadResult imageLoadResult) {
        this.iconView.setImageMaterial(imageLoadResult);
    }

    /**
     * false gives INVISIBLE, the same state as hideScoreLayout, so the row still takes up space.
     */
    public void setLlScoreState(boolean visible) {
        if (visible) {
            this.scoreLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            this.scoreLayout.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    public void setScore(float score) {
        this.ratingView.setRating(score);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public AppInfoView2(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(context);
    }

    /**
     * Showing the action line and making the description GONE means the two never appear together,
     * and the description's space goes away.
     */
    public void setSpannableText(SpannableStringBuilder spannableStringBuilder) {
        this.actionView.setText(spannableStringBuilder);
        this.actionView.setVisibility(VISIBLE);
        this.descView.setVisibility(GONE);
    }
}
