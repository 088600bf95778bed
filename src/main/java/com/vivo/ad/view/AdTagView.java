package com.vivo.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * The ad's tag: the ad logo, the mark text and the label ("广告" when the ad has none) in one row,
 * and, when the ad has feedback reasons, an arrow that shows whether the feedback dialog is open.
 */
public class AdTagView extends LinearLayout {
    private final ImageView logoView;
    private final TextView textView;
    private final ImageView indicatorView;

    public AdTagView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int logoSize = DisplayUtils.dpToPx(context, 12);
        logoView = new ImageView(context);
        logoView.setVisibility(GONE);
        LayoutParams logoParams = new LayoutParams(logoSize, logoSize);
        logoParams.rightMargin = DisplayUtils.dpToPx(context, 2);
        addView(logoView, logoParams);
        textView = new TextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int indicatorSize = DisplayUtils.dpToPx(context, 8);
        indicatorView = new ImageView(context);
        indicatorView.setVisibility(GONE);
        LayoutParams indicatorParams = new LayoutParams(indicatorSize, indicatorSize);
        indicatorParams.leftMargin = DisplayUtils.dpToPx(context, 3);
        addView(indicatorView, indicatorParams);
    }

    /** Text size in dp and text colour. */
    public void setTextStyle(int sizeDp, int color) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        textView.setTextColor(color);
    }

    /** A box of the given colour with eight corner radii (x and y of each corner from the top left). */
    public void setRoundBackground(int color, float[] radii) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(radii);
        setBackground(background);
    }

    public void setBackgroundStyle(int color, float[] radii) {
        setRoundBackground(color, radii);
    }

    /** Shows the arrow read from the SDK's assets under the given name. */
    public void setFeedbackIndicator(String assetName) {
        indicatorView.setImageDrawable(AssetsTool.getDrawable(getContext(), assetName));
    }

    /**
     * Shows the logo (none when null), the mark text and the label; with feedback the arrow starts
     * pointing down, as the dialog is closed.
     */
    public void bindData(Bitmap logo, String markText, String label, boolean hasFeedback) {
        logoView.setImageBitmap(logo);
        logoView.setVisibility(logo == null ? GONE : VISIBLE);
        String text = TextUtils.isEmpty(label) ? "广告" : label;
        if (!TextUtils.isEmpty(markText)) {
            text = markText + " " + text;
        }
        textView.setText(text);
        indicatorView.setVisibility(hasFeedback ? VISIBLE : GONE);
        if (hasFeedback) {
            setFeedbackIndicator("vivo_module_feedback_arrow_down.png");
        }
    }

    public void setTagData(Bitmap logo, String adText, String markText, boolean hasFeedback) {
        bindData(logo, markText, adText, hasFeedback);
    }

    public void bindAdInfo(Bitmap logo, String markText, String sourceText, boolean hasFeedback) {
        bindData(logo, markText, sourceText, hasFeedback);
    }
}
