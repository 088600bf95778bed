package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.view.AdGifImageView;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * App info column of an end card: icon, title, description, a score row, a row with the download
 * count and the app size, a tips line and the action button, centred one under another.
 */
public class AppDownloadInfoView extends LinearLayout {
    private AdGifImageView iconView;
    private TextView titleText;
    private TextView descText;
    private TextView scoreText;
    private LinearLayout installLayout;
    private TextView downloadCountText;
    private TextView appSizeText;
    private TextView tipsText;
    private TextView downloadButton;

    public AppDownloadInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        int iconSize = DisplayUtils.dpToPx(context, 66.67f);
        iconView = new AdGifImageView(context, DisplayUtils.dpToPx(context, 16f));
        addView(iconView, new LayoutParams(iconSize, iconSize));

        titleText = addText(context, 16, "#333333");
        descText = addText(context, 12, "#666666");
        scoreText = addText(context, 13, "#FFB400");

        installLayout = new LinearLayout(context);
        installLayout.setOrientation(HORIZONTAL);
        installLayout.setGravity(Gravity.CENTER);
        downloadCountText = new TextView(context);
        downloadCountText.setSingleLine();
        downloadCountText.setCompoundDrawablePadding(DisplayUtils.dpToPx(context, 3f));
        installLayout.addView(downloadCountText);
        appSizeText = new TextView(context);
        appSizeText.setSingleLine();
        appSizeText.setPadding(DisplayUtils.dpToPx(context, 10f), 0, 0, 0);
        installLayout.addView(appSizeText);
        addView(installLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tipsText = addText(context, 11, "#999999");
        tipsText.setVisibility(GONE);

        downloadButton = new TextView(context);
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        downloadButton.setBackground(DrawableUtils.createBackground(context, 20f, "#415FFF"));
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 40f));
        buttonParams.topMargin = DisplayUtils.dpToPx(context, 20f);
        addView(downloadButton, buttonParams);
    }

    private TextView addText(Context context, int sizeDp, String color) {
        TextView textView = new TextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        textView.setTextColor(Color.parseColor(color));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private static void setTopMargin(TextView view, int top) {
        ((LayoutParams) view.getLayoutParams()).topMargin = top;
        view.requestLayout();
    }

    public void setTitleTextSize(int sizeDp) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setTitleTextColor(String color) {
        titleText.setTextColor(Color.parseColor(color));
    }

    public void setTitleTop(int top) {
        setTopMargin(titleText, top);
    }

    public void setDescTextSize(int sizeDp) {
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setDescTextColor(String color) {
        descText.setTextColor(Color.parseColor(color));
    }

    public void setDescTop(int top) {
        setTopMargin(descText, top);
    }

    public void setDownloadCountTextSize(int sizeDp) {
        downloadCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setDownloadTextColor(String color) {
        downloadCountText.setTextColor(Color.parseColor(color));
    }

    public void setAppSizeTextColor(String color) {
        appSizeText.setTextColor(Color.parseColor(color));
    }

    /**
     * Drawn left of the download count, with the bounds the caller set.
     */
    public void setDownloadIcon(Drawable icon) {
        downloadCountText.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * Text sizes of the score row and of the app size.
     */
    public void setSubTextSizes(int scoreSizeDp, int appSizeSizeDp) {
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreSizeDp);
        appSizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, appSizeSizeDp);
    }

    public void setScoreTop(int top) {
        setTopMargin(scoreText, top);
    }

    public void setInstallTop(int top) {
        ((LayoutParams) installLayout.getLayoutParams()).topMargin = top;
        installLayout.requestLayout();
    }

    public void setDownloadButtonSize(int width, int height) {
        LayoutParams params = (LayoutParams) downloadButton.getLayoutParams();
        params.width = width;
        params.height = height;
        downloadButton.requestLayout();
    }

    /**
     * The size comes in KB and shows in whole MB: 20480 shows as 20MB. Zero or less hides it.
     */
    public void setAppSize(long size) {
        if (size <= 0) {
            appSizeText.setVisibility(GONE);
            return;
        }
        appSizeText.setVisibility(VISIBLE);
        appSizeText.setText(size / 1024L + "MB");
    }

    public void setBtnClick(OnClickListener listener) {
        downloadButton.setOnClickListener(listener);
    }

    public void setBtnText(String text) {
        downloadButton.setText(text);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setDesc(String desc) {
        descText.setText(desc);
    }

    public void setDownloadCount(String downloadCount) {
        downloadCountText.setText(downloadCount);
    }

    public void setIcon(ImageLoadResult result) {
        if (result != null) {
            iconView.setImageMaterial(result);
        }
    }

    public void setScore(float score) {
        scoreText.setText(String.valueOf(score));
    }

    public void setLlScoreState(boolean hasScore) {
        scoreText.setVisibility(hasScore ? VISIBLE : GONE);
    }

    /**
     * An empty text hides the tips line.
     */
    public void setTipsView(String tips) {
        tipsText.setText(tips);
        tipsText.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
    }
}
