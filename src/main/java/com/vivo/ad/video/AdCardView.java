/*
 * Builds an ad card: an AppInfoView2 with icon, title, description and score row above a download
 * button, optionally followed by an AdInfoBar in one of three styles. The constructors build the
 * column, then a caller picks one of addNarrowInfoBar, addWideInfoBar or addExtraBottomView, wires
 * listeners and calls bindAd to fill the views, after which highlightReward may swap the
 * description for a colored reward hint. dispatchTouchEvent records where the finger lifted so
 * onClick can pass those coordinates on, while onTouchEvent drops a release that moved vertically.
 * The info bar must be added before bindAd or setDialogListener, because both skip a bar that is
 * still null.
 */
package com.vivo.ad.video;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.fiveelement.PrivacyDialog;
import com.vivo.ad.mobilead.AdImageManager;
import com.vivo.ad.mobilead.AdInfoBar;
import com.vivo.ad.mobilead.ImageCallback;
import com.vivo.ad.mobilead.DownloadButton;
import com.vivo.ad.mobilead.DrawableUtils;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.StoreAwardConfig;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.listener.AdWidgetListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;

import java.util.List;

public class AdCardView extends LinearLayout implements View.OnClickListener {
    private AdItem2 adData;
    private String adTitle;
    private AppInfoView2 infoView;
    private LinearLayout contentLayout;
    /**
     * Screen (raw) and view-relative (local) coordinates of the most recent ACTION_UP, truncated
     * to int; they stay 0 until the first release reaches this view.
     */
    private int localX = 0;
    private int localY = 0;
    private int rawX = 0;
    private int rawY = 0;
    private DownloadButton downloadBtn;
    private AdInfoBar bottomView;
    private WidgetClickListener clickListener;
    /**
     * Y of the last ACTION_DOWN in view coordinates, compared with the release Y in onTouchEvent.
     */
    private float touchDownY;
    private AdInfoBar extraBottomView;
    /**
     * Word that highlightReward searches for and appends; the span code colors exactly two
     * characters from where it starts, matching this word's length.
     */
    private String rewardText = "奖励";
    /**
     * Only stored and returned through setClickArea and getClickArea; nothing else in this class
     * reads it.
     */
    private int clickArea = 0;

    public AdCardView(Context context) {
        this(context, null);
    }

    public AdCardView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Sets the default margins of 21.3dp above and 18dp below the button; addNarrowInfoBar later
     * edits these same LayoutParams in place.
     */
    private void addDownloadBtn(LinearLayout linearLayout) {
        this.downloadBtn = new DownloadButton(getContext());
        this.downloadBtn.initStyle();
        this.downloadBtn.setScrollClcikEnable(false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 21.3f);
        layoutParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 18.0f);
        linearLayout.addView(this.downloadBtn, layoutParams);
    }

    /**
     * Runs once from the three-argument constructor, so infoView and downloadBtn exist before any
     * public method is called.
     */
    private void initViews() {
        setId(AdMarkLogoInserter.generateViewId());
        // A click anywhere on the card that no child consumes reaches onClick and is reported to
        // the background listener.
        setOnClickListener(this);
        this.contentLayout = new LinearLayout(getContext());
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.contentLayout.setLayoutParams(layoutParams);
        this.contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(this.contentLayout);
        this.infoView = new AppInfoView2(getContext());
        RelativeLayout.LayoutParams infoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.contentLayout.addView(this.infoView, infoViewParams);
        addDownloadBtn(this.contentLayout);
    }

    /**
     * Stores the bar in extraBottomView, not bottomView, uses a card background and 46.3dp side,
     * 29.6dp top and 16dp bottom padding, and unlike the other two variants sets no layout mode on
     * the bar and leaves the description untouched.
     */
    public void addExtraBottomView() {
        this.extraBottomView = new AdInfoBar(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.contentLayout.addView(this.extraBottomView, layoutParams);
        // Replaces the CENTER_HORIZONTAL gravity from initViews, so the column's children are
        // pushed to the bottom of the card.
        this.contentLayout.setGravity(Gravity.BOTTOM);
        setBackground(DrawableUtils.createCardBackground(getContext(), 16.0f, "#FFFFFF"));
        int horizontalPadding = DisplayUtils.dpToPx(getContext(), 46.3f);
        int topPadding = DisplayUtils.dpToPx(getContext(), 29.6f);
        int bottomPadding = DisplayUtils.dpToPx(getContext(), 16.0f);
        this.contentLayout.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
    }

    /**
     * Compact variant: zero top padding, 30dp sides, tighter button margins and a one-line
     * description, with the bar switched to its narrow layout.
     */
    public void addNarrowInfoBar() {
        this.bottomView = new AdInfoBar(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.contentLayout.addView(this.bottomView, layoutParams);
        this.contentLayout.setGravity(Gravity.BOTTOM);
        setBackground(DrawableUtils.createCardBackground(getContext(), 16.0f, "#FFFFFF"));
        int horizontalPadding = DisplayUtils.dpToPx(getContext(), 30.0f);
        int bottomPadding = DisplayUtils.dpToPx(getContext(), 18.0f);
        this.contentLayout.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
        // This is the same params object created in addDownloadBtn, so the margins change from
        // 21.3dp/18dp to 17dp/14dp.
        LinearLayout.LayoutParams downloadBtnParams = (LinearLayout.LayoutParams) this.downloadBtn.getLayoutParams();
        downloadBtnParams.topMargin = DisplayUtils.dpToPx(getContext(), 17.0f);
        downloadBtnParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 14.0f);
        TextView descView = this.infoView.getDescView();
        if (descView != null) {
            // Overrides the two-line limit AppInfoView2 sets, cutting longer text with a trailing
            // ellipsis.
            descView.setMaxLines(1);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            descView.setSingleLine();
        }
        this.bottomView.setNarrowLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // On ACTION_UP, coordinates are captured here, before children or onTouchEvent
        // run, so onClick reports where the finger lifted.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.rawX = (int) motionEvent.getRawX();
            this.rawY = (int) motionEvent.getRawY();
            this.localX = (int) motionEvent.getX();
            this.localY = (int) motionEvent.getY();
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public int getClickArea() {
        return this.clickArea;
    }

    @Override
    public void onClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onWidgetClick(view, this.rawX, this.rawY, this.localX, this.localY, false, AdEventModel.ClickType.CLICK);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Worked case: down at y=100 and up at y=101.5 differ by 1.5, which is more than 1px, so
        // the release is consumed and no click fires; an up at y=100.8 goes on to super and can
        // click.
        switch (motionEvent.getAction()) {
            // The start height is kept so the release can be compared against
            // it.
            case MotionEvent.ACTION_DOWN:
                this.touchDownY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release after vertical movement is swallowed instead of counting as a click
                if (Math.abs(motionEvent.getY() - this.touchDownY) > 1.0f) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * One listener serves both the card background and the icon; icon clicks arrive through the
     * wrapper AppInfoView2 installs.
     */
    public void setBgClick(WidgetClickListener widgetClickListener) {
        this.clickListener = widgetClickListener;
        if (this.infoView != null) {
            this.infoView.setIconClick(widgetClickListener);
        }
    }

    public void setBtnClick(AdWidgetListener listener) {
        if (this.downloadBtn != null) {
            this.downloadBtn.setOnWidgetClickListener(listener);
        }
    }

    public void setClickArea(int clickArea) {
        this.clickArea = clickArea;
    }

    /**
     * A null listener is ignored, and a bar that has not been added yet gets nothing, so this must
     * follow the add*Bar call.
     */
    public void setDialogListener(PrivacyDialog.DialogListener dialogListener) {
        if (dialogListener != null && this.bottomView != null) {
            this.bottomView.setDialogListener(dialogListener);
        }
        if (dialogListener != null && this.extraBottomView != null) {
            this.extraBottomView.setDialogListener(dialogListener);
        }
    }

    public void setDownloadBtn(AdItem2 adItem2) {
        if (this.downloadBtn != null) {
            this.downloadBtn.setText(adItem2);
        }
    }

    /**
     * Both shorter constructors delegate here, so initViews runs exactly once per instance.
     */
    public AdCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews();
    }

    /**
     * Wide variant: 18dp gap above the bar, a rounded background, 23.3dp sides, and a one-line
     * description capped at 247dp; the button keeps its default margins.
     */
    public void addWideInfoBar() {
        this.bottomView = new AdInfoBar(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 18.0f);
        this.contentLayout.addView(this.bottomView, layoutParams);
        this.contentLayout.setGravity(Gravity.BOTTOM);
        setBackground(DrawableUtils.createRoundedBackground(getContext(), 16.0f, "#FFFFFF"));
        int horizontalPadding = DisplayUtils.dpToPx(getContext(), 23.3f);
        int bottomPadding = DisplayUtils.dpToPx(getContext(), 16.0f);
        this.contentLayout.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
        TextView descView = this.infoView.getDescView();
        if (descView != null) {
            descView.setMaxWidth(DisplayUtils.dpToPx(getContext(), 247.0f));
            descView.setEllipsize(TextUtils.TruncateAt.END);
            descView.setSingleLine();
        }
        this.bottomView.setWideLayout();
    }

    /**
     * The title starts from AdActionUtils.getTitle and is replaced by the material's app name only
     * when hasAppInfo passes and the material is non-null.
     */
    public void bindAd(final AdItem2 adData, String positionId) {
        this.adData = adData;
        this.adTitle = AdActionUtils.getTitle(adData);
        if (AdValidator.hasAppInfo(adData)) {
            AdMaterial2 material = adData.getMaterial();
            if (material != null) {
                this.adTitle = material.getAppName();
            }
        }
        String desc = AdActionUtils.getDescription(adData);
        AdMaterial2 appInfo = adData.getMaterial();

        String url = AdActionUtils.getDeepLinkUrl(adData);
        // -1 marks "no rating"; it stays -1 when the material is null, which later hides the score
        // row.
        float ratingValue = -1.0f;
        String ratingDesc = "";
        long apkSizeByte = 0;

        // The image is loaded asynchronously and the icon is set only on success; on failure the
        // icon keeps whatever it showed before.
        if (!TextUtils.isEmpty(url)) {
            AdImageManager.getInstance().loadImage(url, new ImageCallback() {
                @Override
                public void onImageLoaded(ImageLoadResult imageLoadResult) {
                    AdCardView.this.infoView.setIconGif(imageLoadResult);
                }

                @Override
                public void onImageLoadFailed(VivoAdError vivoAdError) {
                }
            });
        }

        this.infoView.setTitle(this.adTitle);
        this.infoView.setDesc(desc);
        if(appInfo != null){
            ratingValue = appInfo.getScore();
            ratingDesc = appInfo.getDownloadCount();
            apkSizeByte = appInfo.getAppSize();
        }

        if (AdValidator.hasAppInfo(adData)) {

            // With app info but a -1 score the row is made INVISIBLE, keeping its space; otherwise
            // score, download count and size are all filled from the material.
            if (ratingValue == -1.0f) {
                this.infoView.setLlScoreState(false);
            } else {
                this.infoView.setLlScoreState(true);
                this.infoView.setScore(ratingValue);
                this.infoView.setDownloadCount(ratingDesc);
                this.infoView.setAppSize(apkSizeByte);
            }
        } else {
            // Without app info the row is also INVISIBLE, so the card's height is the same in
            // every case.
            this.infoView.hideScoreLayout();
        }
        setDownloadBtn(adData);
        if (bottomView != null) {
            // Each bar that exists gets the same ad and position id; an info bar added after this
            // call stays empty.
            bottomView.setAdData(adData, true, positionId);
        }
        if (extraBottomView != null) {
            extraBottomView.setAdData(adData, true, positionId);
        }
    }

    /**
     * Reads only the first award config and does nothing unless its hint prefix is non-empty.
     */
    public void highlightReward(AdItem2 adData){
        if(adData.getAdConfig() != null && adData.getAdConfig().getAwardConfigs() != null){
            List<StoreAwardConfig> list = adData.getAdConfig().getAwardConfigs();
            if(list != null && list.size() > 0){
                StoreAwardConfig award = list.get(0);
                if(award != null && award.getAwardHintPrefix() != null && !award.getAwardHintPrefix().isEmpty()) {
                    String hintText = award.getAwardHintPrefix();

                    // When the ad's app is already installed, the award config itself is changed
                    // (triggering behavior 10 and a fixed hint), so later readers of adData see
                    // the new values.
                    if (adData.getMaterial() != null
                            && adData.getAdConfig() != null
                            && AdShowChecker.isAppInstalled(getContext(), adData.getMaterial().getPackageName())) {

                        award.setTriggeringBehavior(10);
                        hintText = "点击按钮，立刻获得奖励";
                        award.setAwardHintPrefix(hintText);
                    }

                    // Appending the word when it is missing means the indexOf below always finds
                    // it.
                    if(!hintText.contains(rewardText)){
                        hintText += rewardText;
                    }
                    // Reward word in red, surrounding text in dark gray
                    SpannableStringBuilder builder = new SpannableStringBuilder(hintText);
                    int start = hintText.indexOf(rewardText);
                    if(start != -1){
                        // E.g. a 10-character hint whose reward word starts at index 5 gets gray
                        // on 0–5, red on 5–7 and gray on 7–10.
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#171616")), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#F3391C")), start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#171616")), start + 2, hintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        infoView.setSpannableText(builder);
                    }
                }
            }
        }
    }
}
