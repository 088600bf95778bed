/*
 * Builds the end card shown after a reward ad. It has a full-size cropped background image and a
 * 313dp right-hand panel holding the app info/download view and a bottom bar. A close control sits
 * in the top-right corner. The constructor's mode picks that control once: mode 1 uses a
 * RewardCloseView with a countdown and reward tip, and any other mode uses a plain text button.
 * The AdCardView2 setters mostly forward to the info view. The reward-tip and countdown methods do
 * nothing when the text button is in use.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.video.RewardCloseView;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DisplayUtils;

public class RewardEndCardView extends RelativeLayout implements AdCardView2 {
    private ImageView backgroundImage;
    private RelativeLayout rightPanel;
    private AppDownloadInfoView endCardInfoView;
    /**
     * Exactly one of rewardCloseView and closeText is non-null, decided by mode in initLayout.
     */
    private RewardCloseView rewardCloseView;
    private TextView closeText;
    private BottomBarView bottomBarView;

    public RewardEndCardView(Context context, int mode) {
        super(context, null, 0);
        initLayout(context, mode);
    }

    /**
     * Runs once from the constructor, so mode only takes effect here.
     */
    private void initLayout(Context context, int mode) {
        backgroundImage = new ImageView(context);
        LayoutParams bgImgLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundImage.setLayoutParams(bgImgLayoutParams);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        rightPanel = new RelativeLayout(context);

        endCardInfoView = new AppDownloadInfoView(context);
        // ARGB colour with cc alpha, a mostly opaque black over the background image.
        endCardInfoView.setBackgroundColor(Color.parseColor("#cc000000"));
        endCardInfoView.setTitleTextSize(20);
        endCardInfoView.setTitleTextColor("#ffffff");
        endCardInfoView.setTitleTop(DisplayUtils.dpToPx(context, 12f));
        endCardInfoView.setDescTextSize(14);
        endCardInfoView.setDescTextColor("#66ffffff");
        endCardInfoView.setDescTop(DisplayUtils.dpToPx(context, 4f));
        endCardInfoView.setDownloadCountTextSize(13);
        endCardInfoView.setDownloadTextColor("#ffffff");
        endCardInfoView.setAppSizeTextColor("#ffffff");
        Drawable downloadIcon = AssetsTool.getDrawable(context, "vivo_module_biz_ui_download_white.png");
        if (downloadIcon != null) {
            // The drawable's own minimum width and intrinsic height are passed through dpToPx, so
            // they are treated as dp values when setting the bounds.
            downloadIcon.setBounds(0,
                    0, DisplayUtils.dpToPx(context, downloadIcon.getMinimumWidth()),
                    DisplayUtils.dpToPx(context, downloadIcon.getIntrinsicHeight()));
            endCardInfoView.setDownloadIcon(downloadIcon);
        }

        endCardInfoView.setSubTextSizes(13, 14);
        endCardInfoView.setScoreTop(DisplayUtils.dpToPx(context, 27f));
        endCardInfoView.setInstallTop(DisplayUtils.dpToPx(context, 15f));
        endCardInfoView.setDownloadButtonSize(DisplayUtils.dpToPx(context, 167f), DisplayUtils.dpToPx(context, 33f));
        endCardInfoView.setPadding(DisplayUtils.dpToPx(context, 34f), 0, DisplayUtils.dpToPx(context, 34f), 0);

        // Same 313dp width as the right panel, so the info view fills the panel horizontally.
        LayoutParams appInfoViewParams = new LayoutParams(DisplayUtils.dpToPx(context, 313f), LayoutParams.MATCH_PARENT);

        rightPanel.addView(endCardInfoView, appInfoViewParams);

        // Mode 1 builds the countdown close view. Any other mode builds the text close button,
        // whose label is the Chinese word for close.
        if (mode == 1) {
            rewardCloseView = new RewardCloseView(context);
        } else {
            closeText = new TextView(getContext());
            closeText.setBackground(DrawableUtils.createBackground(context, 18f, "#80282828"));
            closeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            closeText.setPadding(DisplayUtils.dpToPx(context, 16f), DisplayUtils.dpToPx(context, 7f), DisplayUtils.dpToPx(context, 16f), DisplayUtils.dpToPx(context, 7f));
            closeText.setTextColor(Color.WHITE);
            closeText.setText("关闭");
        }

        // Children are added in drawing order: background first, then the right panel, then the
        // close control on top.
        addView(backgroundImage);
        bottomBarView = new BottomBarView(context);
        LayoutParams bottomLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.leftMargin = DisplayUtils.dpToPx(context, 37.33f);
        bottomLayoutParams.rightMargin = DisplayUtils.dpToPx(context, 37.33f);
        bottomLayoutParams.bottomMargin = DisplayUtils.dpToPx(context, 23f);
        // The bottom bar sits centred at the bottom of the right panel, 23dp up, with 37.33dp side
        // margins.
        bottomLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomLayoutParams.addRule(CENTER_HORIZONTAL);
        rightPanel.addView(bottomBarView, bottomLayoutParams);
        // The right panel is pinned to the right edge, 313dp wide and full height.
        LayoutParams rightPanelParams = new LayoutParams(DisplayUtils.dpToPx(context, 313f), LayoutParams.MATCH_PARENT);
        rightPanelParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightPanel, rightPanelParams);
        if (closeText != null) {
            LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            closeParams.addRule(ALIGN_PARENT_RIGHT);
            closeParams.addRule(ALIGN_PARENT_TOP);
            closeParams.rightMargin = DisplayUtils.dpToPx(context, 15f);
            // The top margin adds the ad mark logo height to the 15dp gap, so the button moves
            // down as that logo grows.
            closeParams.topMargin = DisplayUtils.dpToPx(context, 15f) + AdMarkLogoInserter.getLogoHeight(getContext());
            closeText.setLayoutParams(closeParams);
            addView(closeText);
        } else {
            LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            closeParams.rightMargin = DisplayUtils.dpToPx(getContext(), 15f);
            closeParams.topMargin = DisplayUtils.dpToPx(getContext(), 24f);
            rewardCloseView.setBackground(DrawableUtils.createBackground(getContext(), 20f, "#64000000", "#FFFFFF", 0.33f));
            rewardCloseView.setPadding(DisplayUtils.dpToPx(getContext(), 13f),
                    DisplayUtils.dpToPx(getContext(), 4f),
                    DisplayUtils.dpToPx(getContext(), 13f),
                    DisplayUtils.dpToPx(getContext(), 4f));
            closeParams.addRule(ALIGN_PARENT_RIGHT);
            closeParams.addRule(ALIGN_PARENT_TOP);
            rewardCloseView.setLayoutParams(closeParams);
            // The countdown stays stopped until show() starts it.
            rewardCloseView.stopCountdown();
            addView(rewardCloseView);
        }

    }


    @Override
    public void release() {
        if (rewardCloseView != null) {
            rewardCloseView.stopCountdown();
        }
    }

    @Override
    public View getCloseView() {
        // Returns whichever close control initLayout created.
        return rewardCloseView != null ? rewardCloseView : closeText;
    }

    @Override
    public void setAppSize(long size) {
        endCardInfoView.setAppSize(size);
    }

    @Override
    public void setBg(Bitmap bitmap) {
        // A null bitmap keeps whatever image is already shown.
        if (bitmap != null) {
            backgroundImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setBtnClick(OnClickListener onClickListener) {
        endCardInfoView.setBtnClick(onClickListener);
    }

    @Override
    public void setBtnText(String btnText) {
        endCardInfoView.setBtnText(btnText);
    }

    @Override
    public void setCloseClick(OnClickListener onClickListener) {
        if (closeText != null) {
            closeText.setOnClickListener(onClickListener);
        } else if (rewardCloseView != null) {
            rewardCloseView.setCloseListener(onClickListener);
        }
    }

    @Override
    public void setDesc(String desc) {
        endCardInfoView.setDesc(desc);
    }

    @Override
    public void setDownloadCount(String downloadCount) {
        endCardInfoView.setDownloadCount(downloadCount);
    }

    @Override
    public void setIcon(ImageLoadResult bitmap) {
        endCardInfoView.setIcon(bitmap);
    }

    @Override
    public void showRewardTip() {
        if (rewardCloseView != null) {
            rewardCloseView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideRewardTip() {
        if (rewardCloseView != null) {
            rewardCloseView.setVisibility(GONE);
        }
    }

    @Override
    public void setRewardText(String rewardText) {
        if (rewardCloseView != null) {
            rewardCloseView.setRewardText(rewardText);
        }
    }

    @Override
    public void setScore(float score) {
        endCardInfoView.setScore(score);
    }

    @Override
    public void setScoreState(boolean hasScore) {
        endCardInfoView.setLlScoreState(hasScore);
    }

    @Override
    public void setTipsText(String tipsText) {
        endCardInfoView.setTipsView(tipsText);
    }

    @Override
    public void setTitle(String title) {
        endCardInfoView.setTitle(title);
    }

    @Override
    public void bindAd(AdItem2 adItem2, boolean isPlaying, String duration) {
        if (bottomBarView != null) {
            bottomBarView.bindAd(adItem2, isPlaying, duration);
        }

    }

    @Override
    public void show() {
        if (rewardCloseView != null) {
            rewardCloseView.startCountdown();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
