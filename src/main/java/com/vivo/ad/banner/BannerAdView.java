/*
 * Builds a banner ad view that shows either a full-size image or an icon, title and description
 * layout with an action button, close button and ad label, and reports the geometry and
 * transparency of its widgets. The constructor sizes the banner from the shorter screen side and
 * builds all children hidden. render picks an image URL and either loads it asynchronously (GIF)
 * or decodes the local file, then routes app, quick-app and reserve ads through bindContent and
 * other ads through showImageBitmap. alignWidgetsTop and alignWidgetsBottom move the close button
 * and feedback frame, and frameLayoutParams carries that choice to attachFeedbackView, which runs
 * after each render. Taps reach a caller only after setBannerClickListener has installed the
 * widget listeners.
 */
package com.vivo.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.feedback.AdFeedbackView;
import com.vivo.ad.mobilead.AdImageManager;
import com.vivo.ad.mobilead.BaseBannerView;
import com.vivo.ad.mobilead.ClickEyeCallback;
import com.vivo.ad.mobilead.ImageCallback;
import com.vivo.ad.mobilead.ViewVisibilityUtils;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.UrlStatus;
import com.vivo.ad.view.AdButton;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.AdImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.listener.AdAreaAware;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.StringTruncator;
import com.vivo.mobilead.util.TextStyler;
import com.vivo.mobilead.util.ViewBuilder;

import java.util.List;

public class BannerAdView extends BaseBannerView implements AdAreaAware {
    /**
     * These view ids are generated once per class load and shared by all instances. The title and
     * description layout rules use them to sit between the icon and the button container.
     */
    private static final int iconId = AdUtils2.generateViewId();
    private static final int textContainerId = AdUtils2.generateViewId();
    private final int defaultWidth;
    private final int defaultHeight;
    private String adToken;
    private Context context;
    private AdImageView adImage;
    private AdButton actionButton;
    private TextView titleView;
    private TextView descView;
    private AdGifImageView iconView;
    private ImageView closeButton;
    private LinearLayout buttonContainer;
    private RelativeLayout.LayoutParams closeParams;
    /**
     * Read by showAdView and setCpdViewVisible each time they run, so a value set before render
     * still takes effect when content is bound.
     */
    private boolean showCloseButton = true;
    /**
     * Replaced by alignWidgetsTop and alignWidgetsBottom. attachFeedbackView applies whatever
     * value is current, so the feedback frame follows the last alignment chosen.
     */
    private RelativeLayout.LayoutParams frameLayoutParams;

    public BannerAdView(Context context) {
        super(context);
        this.context = context;
        // The shorter screen side is used so the banner width never exceeds the narrower
        // dimension, whatever the orientation.
        defaultWidth = Math.min(com.vivo.mobilead.manager.ScreenInfoManager.getScreenWidth(), com.vivo.mobilead.manager.ScreenInfoManager.getScreenHeight());
        // Keeps a 108:17 width-to-height ratio: with a 1080 px shorter side the banner is 1080 x
        // 170 px.
        defaultHeight = (int) (defaultWidth * 17f / 108);
        initViews();
    }

    /**
     * Creates every child, sizes it in dp converted to pixels, and adds the children in a fixed
     * order. The ad image is added first so it draws beneath the close button, icon and text.
     */
    private void initViews() {
        closeButton = new ImageView(context);
        iconView = new AdGifImageView(context, DisplayUtils.dpToPxByTypedValue(context, 7.67f), false);
        titleView = new TextView(context);
        descView = new TextView(context);
        actionButton = new AdButton(context);
        adImage = new AdImageView(context);

        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(defaultWidth, defaultHeight);
        adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.setLayoutParams(adViewParams);
        this.setBackgroundColor(Color.WHITE);

        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams adImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adImage.setLayoutParams(adImageParams);
        Bitmap closeImg = AssetsTool.getBitmap(context, "vivo_module_biz_ui_banner_close_bg_normal.png");
        closeButton.setImageBitmap(closeImg);
        int closeWH = DisplayUtils.dpToPxByTypedValue(context, 17.33f);
        closeParams = new RelativeLayout.LayoutParams(closeWH, closeWH);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setId(AdMarkLogoInserter.generateId());
        closeButton.setPadding(0, 0, DisplayUtils.dpToPxByTypedValue(context, 2), DisplayUtils.dpToPxByTypedValue(context, 2));
        closeButton.setLayoutParams(closeParams);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int wh = DisplayUtils.dpToPxByTypedValue(context, 42.67f);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(wh, wh);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.leftMargin = DisplayUtils.dpToPxByTypedValue(context, 20);
        iconView.setLayoutParams(iconParams);
        iconView.setId(iconId);


        // Vertical column with the action button on top and the ad-mark label under it, anchored
        // to the end edge and centred vertically.
        buttonContainer = new LinearLayout(context);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(context, 30f));
        textParams.topMargin = DisplayUtils.dpToPxByTypedValue(context, 2.5f);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonContainer.setId(textContainerId);
        buttonContainer.addView(actionButton, textParams);

        // The label stays hidden until setInstallBtnStyle decides whether it is shown.
        adMarkView = ViewBuilder.addTextView(context, buttonContainer, "", 9.0f);
        adMarkView.setVisibility(GONE);

        LayoutParams buttonContainerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonContainerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        buttonContainerParams.rightMargin = DisplayUtils.dpToPxByTypedValue(context, 23.33f);
        buttonContainer.setLayoutParams(buttonContainerParams);

        // Default feedback frame placement is top-left. attachFeedbackView applies it unless an
        // align method replaces it first.
        frameLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.67f);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both text views are constrained between the icon and the button container. Their top
        // margins of 11.67 dp and 34.33 dp stack the title above the description in one column.
        nameParams.addRule(RelativeLayout.RIGHT_OF, iconId);
        nameParams.addRule(RelativeLayout.LEFT_OF, textContainerId);
        nameParams.leftMargin = DisplayUtils.dpToPxByTypedValue(context, 6.67f);
        nameParams.topMargin = DisplayUtils.dpToPxByTypedValue(context, 11.67f);
        titleView.setLayoutParams(nameParams);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        descView.setIncludeFontPadding(false);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.67f);
        descView.setTextColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, iconId);
        titleParams.addRule(RelativeLayout.LEFT_OF, textContainerId);
        titleParams.leftMargin = DisplayUtils.dpToPxByTypedValue(context, 6.67f);
        titleParams.topMargin = DisplayUtils.dpToPxByTypedValue(context, 34.33f);
        descView.setLayoutParams(titleParams);
        descView.setMaxLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);


        this.addView(adImage);
        this.addView(closeButton);
        this.addView(iconView);
        this.addView(buttonContainer, buttonContainerParams);
        this.addView(titleView);
        this.addView(descView);
        // Everything starts hidden and the banner only becomes visible once content is bound. A
        // null material or a failed decode therefore leaves it gone.
        hide();
    }

    private void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Image-only mode shows the ad image and feedback frame and hides the action button, icon and
     * both text views. The close button follows showCloseButton.
     */
    private void showAdView() {
        this.setVisibility(VISIBLE);
        if (feedbackFrame != null) {
            feedbackFrame.setVisibility(VISIBLE);
        }
        adImage.setVisibility(VISIBLE);
        if (showCloseButton) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
        actionButton.setVisibility(GONE);
        iconView.setVisibility(GONE);
        titleView.setVisibility(GONE);
        descView.setVisibility(GONE);
    }

    /**
     * Style 20 shows the icon, title and description in place of the full image; any other style
     * shows the full image. Interaction type 6 hides the action button, and setInstallBtnStyle
     * later reads that visibility to decide on the ad label.
     */
    private void setCpdViewVisible(AdItem2 item) {
        this.setVisibility(VISIBLE);
        if (item.getAdStyle() == 20) {
            iconView.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            descView.setVisibility(VISIBLE);
            adImage.setVisibility(GONE);
        } else {
            iconView.setVisibility(GONE);
            titleView.setVisibility(GONE);
            descView.setVisibility(GONE);
            adImage.setVisibility(VISIBLE);
        }

        if (feedbackFrame != null) {
            feedbackFrame.setVisibility(VISIBLE);
        }
        if (6 == item.getInteractionType()) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
        }
        if (showCloseButton) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    @Override
    public int getDefaultWidth() {
        return defaultWidth;
    }

    @Override
    public int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Taps on the full image and on the action button go to callback.onClick with the click area
     * and gesture directions; the landscape flag is not passed on. The close button calls onClose,
     * and a null callback makes all taps do nothing.
     */
    @Override
    public void setBannerClickListener(final ClickEyeCallback callback) {
        super.setBannerClickListener(callback);
        if (adImage != null) {
            adImage.setOnADWidgetClickListener(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View view, int clickAreaType, int shakeDirection, int twistDirection,
                              int moveDirection, boolean shakeOrientationLandscape, AdEventModel.ClickType clickType) {
                    if (callback != null) {
                        callback.onClick(view, clickAreaType, shakeDirection, twistDirection, moveDirection, clickType);
                    }
                }
            });
        }

        if (actionButton != null) {
            actionButton.setOnADWidgetClickListener(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View view, int clickAreaType, int shakeDirection, int twistDirection,
                              int moveDirection, boolean shakeOrientationLandscape, AdEventModel.ClickType clickType) {
                    if (callback != null) {
                        callback.onClick(view, clickAreaType, shakeDirection, twistDirection, moveDirection, clickType);
                    }
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onClose();
                    }
                }
            });
        }
    }

    /**
     * Stores the flag for later renders and also applies it to the close button immediately.
     */
    @Override
    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;

        if (actionButton != null) {
            if (this.showCloseButton) {
                closeButton.setVisibility(VISIBLE);
            } else {
                closeButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Moves the feedback frame to the bottom-left and the close button to the bottom-right with a
     * 3 dp right margin, shifting its padding to the top edge. adToken is assigned only in render,
     * so calling this earlier passes null to addCornerLabel.
     */
    @Override
    public void alignWidgetsBottom() {
        if (feedbackFrame != null) {
            frameLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            feedbackFrame.setLayoutParams(frameLayoutParams);

        }
        int wh = DisplayUtils.dpToPxByTypedValue(context, 17.33f);
        closeParams = new RelativeLayout.LayoutParams(wh, wh);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeParams.rightMargin = DisplayUtils.dpToPxByTypedValue(context, 3);
        closeButton.setPadding(0, DisplayUtils.dpToPxByTypedValue(context, 2), DisplayUtils.dpToPxByTypedValue(context, 2), 0);
        closeButton.setLayoutParams(closeParams);
        // A corner label is requested only when the action button is hidden. Here the offset is 12
        // dp and the flag is true, where alignWidgetsTop uses 4 dp and false.
        if (actionButton.getVisibility() == GONE) {
            ViewBuilder.addCornerLabel(context, this, adToken, 8.0f, 9.0f, DisplayUtils.dpToPx(context, 12f), true);
        }


    }

    /**
     * Mirrors alignWidgetsBottom for the top edge: the feedback frame goes top-left and the close
     * button top-right, with padding on its right and bottom.
     */
    @Override
    public void alignWidgetsTop() {
        if (feedbackFrame != null) {
            frameLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            feedbackFrame.setLayoutParams(frameLayoutParams);

        }
        int wh = DisplayUtils.dpToPxByTypedValue(context, 17.33f);
        closeParams = new RelativeLayout.LayoutParams(wh, wh);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.rightMargin = DisplayUtils.dpToPxByTypedValue(context, 3);
        closeButton.setPadding(0, 0, DisplayUtils.dpToPxByTypedValue(context, 2), DisplayUtils.dpToPxByTypedValue(context, 2));
        closeButton.setLayoutParams(closeParams);
        if (actionButton.getVisibility() == GONE) {
            ViewBuilder.addCornerLabel(context, this, adToken, 8.0f, 9.0f, DisplayUtils.dpToPx(context, 4f), false);
        }
    }


    /**
     * Returns without showing anything when the material is null. The image URL comes from the
     * custom image when one exists, otherwise from the first material URL, and stays empty for an
     * empty list.
     */
    @Override
    public void render(AdItem2 item) {
        final AdMaterial material = item.getMaterial();
        if (material == null) {
            return;
        }

        final String title = material.getTitle();
        final String desc = material.getDescription();
        adToken = com.vivo.mobilead.util.AdInfoUtil.getAdLabel(item);
        String imgUrl = "";
        if (item.hasCustomImage()) {
            imgUrl = com.vivo.mobilead.util.AdActionUtils.getImageUrl(item);
        } else {
            List<String> materialList = material.getImageUrls();
            if (!materialList.isEmpty()) {
                imgUrl = materialList.get(0);
            }
        }

        // GIF URLs load through AdImageManager, and the view is updated only when that load calls
        // back.
        if (AdUtils2.isGifUrl(imgUrl)) {
            final String finalImgUrl = imgUrl;
            AdImageManager.getInstance().loadImage(finalImgUrl, new ImageCallback() {
                @Override
                public void onImageLoaded(ImageLoadResult imageLoadResult) {
                    // App, quick-app and reserve ads get the icon/text layout with the styled
                    // button; other ads get image-only mode.
                    if (item.isAppAd() || item.isQuickAppAd() || item.isReserveAd()) {
                        bindContent(item, imageLoadResult, null, title, desc);
                    } else {
                        showImageBitmap(null);
                    }
                    attachFeedbackView(BannerAdView.this, item);
                }
            });
        } else {
            // Non-GIF images are decoded synchronously from the local material file. If decoding
            // returns null the method returns, leaving the banner hidden and no feedback view
            // attached.
            final String localPath = AdUtils2.getMaterialFilePath(imgUrl);
            final Bitmap bitmap = BitmapFactory.decodeFile(localPath, AssetsTool.getOptions());
            if (bitmap == null) {
                return;
            }
            if (item.isAppAd() || item.isQuickAppAd() || item.isReserveAd()) {
                bindContent(item, null, bitmap, title, desc);
            } else {
                showImageBitmap(bitmap);
            }
            attachFeedbackView(BannerAdView.this, item);
        }
    }

    /**
     * Applies the current frameLayoutParams after the base class attaches the feedback view,
     * relying on that base call to have set feedbackFrame.
     */
    @Override
    public AdFeedbackView attachFeedbackView(ViewGroup container, AdItem2 item) {
        AdFeedbackView adFeedbackView = super.attachFeedbackView(container, item);
        feedbackFrame.setLayoutParams(frameLayoutParams);
        return adFeedbackView;
    }

    /**
     * For style 20 the icon gets the image, preferring the loaded GIF result over the local
     * bitmap, and the title and description are cut with limits 8 and 15. Other styles set the
     * full image only from a local bitmap. Visibility is set before the button style because
     * setInstallBtnStyle reads the action button's visibility.
     */
    private void bindContent(AdItem2 item, ImageLoadResult imageLoadResult, Bitmap localBitmap, String title, String desc) {
        if (item.getAdStyle() == 20) {
            if (imageLoadResult != null) {
                iconView.setImageMaterial(imageLoadResult);
            } else if (localBitmap != null) {
                iconView.setImageBitmap(localBitmap);
            }
            titleView.setText(truncateText(title, 8));
            descView.setText(truncateText(desc, 15));
        } else if (localBitmap != null) {
            adImage.setImageBitmap(localBitmap);
        }
        setCpdViewVisible(item);
        setInstallBtnStyle(item);
    }

    private void showImageBitmap(Bitmap bitmap) {
        adImage.setImageBitmap(bitmap);
        showAdView();
    }

    /**
     * Picks the button label and passes whether the layout is style 20 to the styler. Reserve ads
     * check the reserve package name and other app ads check the app package. An installed app
     * shows the detail label when the app URL status is 1 and the open label otherwise. An
     * uninstalled app shows the install label, replaced by a non-empty config text when the system
     * device check passes.
     */
    private void setInstallBtnStyle(AdItem2 item) {
        int adStyle = item.getAdStyle();
        AdMaterial2 appMaterial = item.getAppMaterial();
        if (appMaterial != null) {
            if (item.isReserveAd()) {
                if (AdShowChecker.isAppInstalled(context, appMaterial.getReservePackageName())) {
                    TextStyler.applySecondaryStyle(actionButton, context, "立即打开", adStyle == 20);
                } else {
                    TextStyler.applySecondaryStyle(actionButton, context, "立即预约", adStyle == 20);
                }
            } else if (AdShowChecker.isAppInstalled(context, appMaterial.getPackageName())) {
                UrlStatus appUrlStatus = item.getAppUrlStatus();
                if (appUrlStatus != null && appUrlStatus.getStatus() == 1) {
                    TextStyler.applySecondaryStyle(actionButton, context, "查看详情", adStyle == 20);
                } else {
                    TextStyler.applySecondaryStyle(actionButton, context, "立即打开", adStyle == 20);
                }
            } else {
                String adButtonText = "点击安装";
                if (SystemUtils.isVivoPhone()) {
                    AdConfig config = item.getConfig();
                    if (config != null && !TextUtils.isEmpty(config.getInstallButtonText())) {
                        adButtonText = config.getInstallButtonText();
                    }
                }
                TextStyler.applySecondaryStyle(actionButton, context, adButtonText, adStyle == 20);
            }
        }

        // A quick-app ad whose page URL status is 1 overrides any label chosen above.
        UrlStatus pageUrlStatus = item.getPageUrlStatus();
        boolean showDetail = pageUrlStatus != null && pageUrlStatus.getStatus() == 1;
        if (item.isQuickAppAd() && showDetail) {
            TextStyler.applySecondaryStyle(actionButton, context, "查看详情", adStyle == 20);
        }
        // The ad-mark label gets the shadow style only when the full image is visible and has a
        // drawable, and its text comes from adToken through setTextOrHide. With the button hidden,
        // the label stays gone.
        if (actionButton.getVisibility() == VISIBLE) {
            ViewBuilder.setShadowStyle(adMarkView, adImage.getVisibility() == VISIBLE && adImage.getDrawable() != null);
            ViewBuilder.setTextOrHide(adMarkView, adToken);
        } else {
            adMarkView.setVisibility(View.GONE);
        }
    }

    private String truncateText(String originalText, int threshold) {
        return StringTruncator.truncate(originalText, threshold);
    }

    @Override
    public String getAdAreaCover() {
        return ViewVisibilityUtils.getOverlapInfo((ViewGroup) this.getParent());
    }

    /**
     * Returns an empty string when the view has no parent or the parent is not a ViewGroup.
     */
    @Override
    public String getAdCoordinate() {
        ViewParent parent = this.getParent();
        if (parent instanceof ViewGroup) {
            return ViewVisibilityUtils.getScreenBounds((ViewGroup) parent);
        }
        return "";
    }

    @Override
    public String getBtnCoordinate() {
        return ViewVisibilityUtils.getScreenBounds(actionButton);
    }

    /**
     * The button and close-button metrics measure those widgets themselves. getBtnAlpha returns
     * the percentage as text, while getCloseAlpha returns it as an int.
     */
    @Override
    public String getBtnAlpha() {
        return String.valueOf(ViewVisibilityUtils.getAlphaPercent(actionButton));
    }


    @Override
    public int getCloseAlpha() {
        return ViewVisibilityUtils.getAlphaPercent(closeButton);
    }

    @Override
    public String getCloseCoordinate() {
        return ViewVisibilityUtils.getScreenBounds(closeButton);
    }

    @Override
    public String getCloseAreaCover() {
        return ViewVisibilityUtils.getOverlapInfo(closeButton);
    }

    /**
     * Computed over this banner view itself rather than over a child widget.
     */
    @Override
    public String getAdAlpha() {
        return ViewVisibilityUtils.getAlphaChain(this);
    }
}
