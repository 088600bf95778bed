/*
 * Builds the ad view shown inside an exit pop-up. bindAd stores the ad and, when the material type
 * is usable, lays out contentLayout and calls initDimens. initDimens shows either a hybrid view
 * (material type 4 outside sandbox) or a rounded image sized from the first image URL, and may
 * wrap either one with a bottom banner. It then appends an info row holding the ad tag, the
 * version-name title and the ad source. Success is reported at once on the hybrid path, but on the
 * image path only later from onImageLoaded, once the asynchronously loaded bitmap arrives.
 */
package com.vivo.mobilead.unified.exitpopups;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.mobilead.AdInfoParser;
import com.vivo.ad.mobilead.BaseAdView;
import com.vivo.ad.feedback.FeedBackView;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdTagView;
import com.vivo.ad.view.RoundImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.BitmapUtils;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.DisplayUtils2;
import com.vivo.mobilead.util.ViewBuilder;

public class ExitPopUpsAdView extends BaseAdView {

    /**
     * Created and bound only in addBottomBar, and only when AdValidator says the bar should show.
     */
    private ExitPopUpsBannerView bottomBar;
    /**
     * Assigned only on the image path of initDimens; when non-null, the render result is left to
     * onImageLoaded, which writes the bitmap into this view.
     */
    private ImageView imageView;

    public ExitPopUpsAdView(Context context) {
        super(context);
    }

    @Override
    protected int[] getMinSize() {
        return new int[]{240, 210};
    }

    private void setupLayout(AdParams adParams) {
        // Fixing scale at 1 makes createAdView's paddings (2, 5 and 6.7 times scale in dp) use
        // their plain dp values.
        scale = 1;
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        addView(contentLayout, contentLayoutParams);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bindAd(AdItem2 adInfo, AdParams adParams) {
        adItem = adInfo;
        // With null params the video policy falls back to 0.
        videoPolicy = adParams == null ? 0 : adParams.getVideoPolicy();
        // With a null ad or material type -1, nothing is added and this method reports no render
        // result.
        if (adInfo != null && AdInfoUtil.getMaterialType(adInfo) != -1) {
            setupLayout(adParams);
            initDimens(adInfo, adParams);
            setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void initDimens(AdItem2 adInfo, AdParams adParams) {
        // A type-4 ad in sandbox mode takes the image branch instead of the hybrid one.
        if (AdInfoUtil.getMaterialType(adInfo) == 4 && !GlobalConfig2.getInstance().isSandbox()) {
            hybridView = createHybridView();

            if (AdValidator.shouldShowBottomBar(adInfo)) {
                addBottomBar(adInfo, hybridView);
            } else {
                // The hybrid view's own params are reused with width forced to MATCH_PARENT, so
                // its height is kept when wrapped in LinearLayout params.
                ViewGroup.LayoutParams layoutParams = hybridView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentLayout.addView(hybridView, new LinearLayout.LayoutParams(layoutParams));
            }

            // Null params send an empty extra-params string.
            hybridView.loadAd(adInfo, adParams == null ? "" : adParams.getExtraParamsJSON(), "4");
        } else {
            float screenWidth = DisplayUtils2.getScreenWidth(context);
            float defWidth;
            // Width is the screen width minus 66.66dp; for example, a 1080px screen at density 3
            // loses about 200px, leaving about 880px. When the screen width is not positive,
            // 263.34dp is used instead.
            if (screenWidth > 0) {
                defWidth = screenWidth - DisplayUtils.dpToPx(context, 66.66f);
            } else {
                defWidth = DisplayUtils.dpToPxByTypedValue(context, 260 + 3.34f);
            }
            imageView = createImageView(AdInfoUtil.getFirstImageUrl(adInfo), (int) defWidth);
            // createImageView returns null when the image size is unknown; failure is then
            // reported and no info row is added.
            if (imageView == null) {
                notifyRenderResult(false);
                return;
            }

            if (AdValidator.shouldShowBottomBar(adInfo)) {
                addBottomBar(adInfo, imageView);
            } else {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentLayout.addView(imageView, new LinearLayout.LayoutParams(layoutParams));
            }

        }

        LinearLayout.LayoutParams infoLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 7.5dp top margin separates the info row from the image or hybrid view above it.
        infoLayout.setMargins(0, DisplayUtils.dpToPxByTypedValue(getContext(), 7.5f), 0, 0);
        contentLayout.addView(createInfoRow(adInfo, adParams, true), infoLayout);

        // Only the hybrid path reaches here with a null image view, so it reports success at once;
        // the image path waits for onImageLoaded.
        if (imageView == null) {
            notifyRenderResult(true);
        }

    }

    //内容视图与底部栏一起加入content布局
    private void addBottomBar(AdItem2 adInfo, View contentView) {
        // The RelativeLayout lets the bottom bar sit over the lower edge of the content view
        // rather than below it.
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // The content view's own params get MATCH_PARENT width and are then reused for the
        // wrapper, so the wrapper takes the content's height.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        relativeLayout.addView(contentView);

        bottomBar = new ExitPopUpsBannerView(context);
        bottomBar.setPadding(DisplayUtils.dpToPx(getContext(), 6), 0, DisplayUtils.dpToPx(getContext(), 6), 0);
        RelativeLayout.LayoutParams bottomBarLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxByTypedValue(getContext(), 21));
        bottomBarLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBarLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(bottomBar, bottomBarLp);

        contentLayout.addView(relativeLayout, new LinearLayout.LayoutParams(layoutParams));
        // The model is bound only after the bar is attached to the wrapper.
        bottomBar.bindModel(adInfo, true, "");
    }

    @Override
    protected TextView createTitleView(String title) {
        TextView adLabel = new TextView(getContext());
        adLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        adLabel.setGravity(Gravity.CENTER_VERTICAL);
        adLabel.setMaxLines(1);
        // Long titles stay on one line, capped at 8 ems and ended with an ellipsis.
        adLabel.setMaxEms(8);
        adLabel.setEllipsize(TextUtils.TruncateAt.END);
        adLabel.setTextColor(Color.parseColor("#999999"));
        adLabel.setPadding(DisplayUtils.dpToPx(getContext(), 7.5f), 0, DisplayUtils.dpToPx(getContext(), 4), 0);
        adLabel.setText(title);
        return adLabel;
    }

    @Override
    protected LinearLayout createInfoRow(AdItem2 adItem, AdParams adParams, boolean isExitPopType) {
        // Row order is ad tag, title, an empty weighted spacer, then the source name; the weight-1
        // spacer takes all spare width and pushes the source name to the right end.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        View adView = createAdView(adItem, adParams);
        layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView adTitle = createTitleView(AdInfoUtil.getVersionName(adItem));
        layout.addView(adTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        layout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // Setting any click listener makes the spacer clickable, so taps on it are consumed there
        // and not passed to the parent.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        TextView textAdSource = ViewBuilder.createTextView(context, AdInfoUtil.getAdSourceName(adItem), 10);
        layout.addView(textAdSource, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    //广告标识
    @Override
    protected View createAdView(AdItem2 adInfo, AdParams adParams) {
        // Vertical padding is 2dp at scale 1, and the corner radius is 3dp on all eight radius
        // values.
        int padding = DisplayUtils.dpToPxByTypedValue(getContext(), 2 * scale);
        int radius = DisplayUtils.dpToPxByTypedValue(getContext(), 3);
        final AdTagView adLabel = new AdTagView(getContext());
        adLabel.setRoundBackground(Color.parseColor("#33000000"), new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        adLabel.setTextStyle(10, Color.WHITE);
        adLabel.setPadding(DisplayUtils.dpToPxByTypedValue(getContext(), 5 * scale), padding, DisplayUtils.dpToPxByTypedValue(getContext(), 6.7f * scale), padding);
        // With no feedback entries, a plain tag is returned. A null ad still gets a tag, with a
        // null logo, empty mark text and the literal label.
        if (adInfo == null || adInfo.getFeedbacks() == null || adInfo.getFeedbacks().isEmpty()) {
            if (adInfo != null) {
                adLabel.bindData(AdInfoParser.getInstance().getCachedImage(adInfo.getAdLogo()), adInfo.getAdMarkText(), adInfo.getAdText(), false);
            } else {
                adLabel.bindData(null, "", "广告", false);
            }
            return adLabel;
        }

        // With feedback entries the tag is wrapped in a FeedBackView. Its radii are 10dp for the
        // first four values and 0 for the last four, and bindData gets true instead of false.
        FeedBackView contentView = new FeedBackView(getContext());
        // Null params give an empty extra-params string; the view's stored width and height are
        // passed along.
        contentView.setAdInfo(adInfo, adParams == null ? "" : adParams.getExtraParamsJSON(), viewWidth, viewHeight);
        contentView.attachTagView(adLabel, 10000, Gravity.BOTTOM, new float[]{
                DisplayUtils.dpToPxByTypedValue(context, 10), DisplayUtils.dpToPxByTypedValue(context, 10),
                DisplayUtils.dpToPxByTypedValue(context, 10), DisplayUtils.dpToPxByTypedValue(context, 10),
                0, 0, 0, 0});
        adLabel.bindData(AdInfoParser.getInstance().getCachedImage(adInfo.getAdLogo()), adInfo.getAdMarkText(), adInfo.getAdText(), true);
        return contentView;
    }

    @Override
    protected RoundImageView createImageView(String url, int width) {
        // Null means the image dimensions are unknown, and the caller treats that as a render
        // failure.
        int[] imageSize = BitmapUtils.getImageSize(url);
        if (imageSize == null) return null;
        // 图片高度 = 总宽度 * (图片实际高度 / 图片实际宽度)，四舍五入
        int imageHeight = Math.round((float) (width * imageSize[1]) / imageSize[0]);
        RoundImageView imageView = new RoundImageView(context, roundImageType);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, imageHeight));
        imageView.setTag(8);
        imageView.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View v, int xInView, int yInView, int xInScreen, int yInScreen, boolean isBack, AdEventModel.ClickType clickType) {
                // Clicks are forwarded only when a listener is set, and the click area is marked 1
                // first.
                if (widgetClickListener != null) {
                    if (adItem != null) {
                        adItem.setClickArea(1);
                    }
                    widgetClickListener.onWidgetClick(v, xInView, yInView, xInScreen, yInScreen, isBack, clickType);
                }
            }
        });
        // The second argument is floor(actual width / target width), for example floor(1280 /
        // 880.0) = 1. The result is delivered to this view's onImageLoaded.
        BitmapUtils.loadBitmapAsync(url, (int) Math.floor((imageSize[0] / (double) width)), this);
        return imageView;
    }

    @Override
    public void onImageLoaded(String imgUrl, Bitmap bitmap) {
        // A null bitmap counts as a render failure, and the image view is left without an image.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            notifyRenderResult(true);
        } else {
            notifyRenderResult(false);
        }
    }
}
