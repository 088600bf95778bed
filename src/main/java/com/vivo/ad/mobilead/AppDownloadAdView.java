/*
 * Builds and fills an app-install style insert dialog: a top image area with a shake widget, then
 * a white strip holding an icon, a title and description (or app name, version, developer and
 * size) and an action button. buildViews creates the view tree once and keeps the views in fields.
 * bindData later fills them from the inherited materialData and appData, so it depends on
 * buildViews having run first. Each clickable region writes its own click-area code to the ad item
 * before forwarding to the shared widget click listener, and a shake arrives through onShake with
 * code 9. On dismiss, the shake touch points and the content md5 go out with the dismiss report.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.fiveelement.AdClickLayout;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdContent;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.view.AbstractWidgetClickListener;
import com.vivo.ad.view.AdButton;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.AdMaterialValidator;
import com.vivo.ad.view.ClickTrackingLayout;
import com.vivo.ad.view.RoundImageView;
import com.vivo.ad.view.ShakeView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ReportParamsBuilder;
import com.vivo.mobilead.util.ViewBuilder;

import java.util.Map;

/**
 * Acts as the AdTouchListener handed to its own ShakeView, which is how shake events reach onShake
 * here.
 */
public class AppDownloadAdView extends InsertAdDialog implements AdTouchListener {
    protected RoundImageView mainImage;
    protected AdGifImageView iconView;
    protected TextView titleText;
    protected TextView descText;
    protected AdButton actionButton;
    /**
     * White bottom strip with rounded lower corners that hosts the icon, the app info column and
     * the button column; taps on it record click area 4.
     */
    private ClickTrackingLayout contentLayout;

    /**
     * 下载相关信息
     */
    private RelativeLayout nameLayout;
    /**
     * Paired with the app name inside nameLayout; filled by bindAppInfo only when the ad has the
     * five elements.
     */
    private TextView versionText;

    /**
     * Kept after creation so dismiss can read the recorded down and up coordinates; if it was
     * never created, dismiss reports zeros instead.
     */
    private ShakeView shakeView;

    public AppDownloadAdView(Context context, AdItem2 adModel, AdMaterial2 dispatcher,
            AdMaterial adSize, AbstractWidgetClickListener widgetClickListener,
            BaseAdParams adParams) {
        super(context, adModel, dispatcher, adSize, widgetClickListener, adParams);
    }

    /**
     * Builds the tree in a fixed order: image container and main image, the white strip, the icon,
     * the button column, the app info column placed between them, the click listeners, and last
     * the shake view, which needs the main image's id. All sizes come from one of two dimension
     * sets chosen by orientation.
     */
    @Override
    protected void buildViews() {
        int layoutWidth;
        int imageHeight;
        int iconSize;
        int iconMargin;
        int buttonWidth;
        int buttonHeight;
        int buttonMargin;
        float buttonTextSize;
        // Landscape uses the smaller set. In both orientations a five-element ad widens the card
        // by 16 dp (210.67 to 226.67 here, 260 to 276 in portrait) to make room for the extra app
        // info lines.
        if (!AdUtils2.isPortrait(getContext())) {
            layoutWidth = DisplayUtils.dpToPxByTypedValue(getContext(), 210.67f);
            if (AdValidator.hasFiveElements(adItem)) {
                layoutWidth = DisplayUtils.dpToPxByTypedValue(getContext(), 226.67f);
            }
            imageHeight = DisplayUtils.dpToPxByTypedValue(getContext(), 216);
            iconSize = DisplayUtils.dpToPxByTypedValue(getContext(), 32.33f);
            iconMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 13.33f);
            buttonWidth = DisplayUtils.dpToPxByTypedValue(getContext(), 62.67f);
            buttonHeight = DisplayUtils.dpToPxByTypedValue(getContext(), 21.00f);
            buttonMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 12.67f);
            buttonTextSize = 10.67f;
        } else {
            layoutWidth = DisplayUtils.dpToPxByTypedValue(getContext(), 260);
            if (AdValidator.hasFiveElements(adItem)) {
                layoutWidth = DisplayUtils.dpToPxByTypedValue(getContext(), 276);
            }
            imageHeight = DisplayUtils.dpToPxByTypedValue(getContext(), 266.67f);
            iconSize = DisplayUtils.dpToPxByTypedValue(getContext(), 40);
            iconMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 8.67f);
            buttonTextSize = 12;
            buttonWidth = DisplayUtils.dpToPxByTypedValue(getContext(), 77.33f);
            buttonHeight = DisplayUtils.dpToPxByTypedValue(getContext(), 25.67f);
            buttonMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 8.33f);
        }
        // Only the width is fixed; the height wraps the image plus the strip, so the strip's rows
        // decide the total height.
        setContentView(contentView, new ViewGroup.LayoutParams(layoutWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        imageContainer = new RelativeLayout(getContext());
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        imageContainer.setLayoutParams(containerLayoutParams);
        // The translucent fill shows in any space FIT_CENTER leaves around an image whose aspect
        // differs from the container.
        imageContainer.setBackgroundColor(Color.parseColor("#19FFFFFF"));
        mainLayout.addView(imageContainer);

        int radiusPx = DisplayUtils.dpToPxByTypedValue(getContext(), 3.33f);
        // Only the first four radius values are non-zero, while the strip's GradientDrawable below
        // sets only its last four, so the image and the strip round opposite ends of the card.
        mainImage = new RoundImageView(getContext(), new float[]{radiusPx, radiusPx, radiusPx, radiusPx,
                0, 0, 0 , 0});
        // The generated id is needed because addShakeView anchors the shake widget to this image's
        // bottom edge by id.
        mainImage.setId(AdMarkLogoInserter.generateViewId());
        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainImage.setLayoutParams(imageViewLayoutParams);
        imageContainer.addView(mainImage);

        GradientDrawable layoutBG = new GradientDrawable();
        int cornerRadius = DisplayUtils.dpToPxByTypedValue(getContext(), 3.33f);
        layoutBG.setColor(Color.parseColor("#FFFFFF"));
        // GradientDrawable radii run top-left, top-right, bottom-right, bottom-left as x,y pairs,
        // so only the two bottom corners are rounded.
        layoutBG.setCornerRadii(new float[]{0, 0, 0 , 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});

        contentLayout = new ClickTrackingLayout(getContext());
        LinearLayout.LayoutParams infoContainerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(infoContainerLayoutParams);
        contentLayout.setBackground(layoutBG);
        mainLayout.addView(contentLayout);

        iconView = new AdGifImageView(getContext(), DisplayUtils.dpToPxByTypedValue(getContext(), 11), false);
        // The id is required by the app info column's RIGHT_OF rule.
        iconView.setId(AdMarkLogoInserter.generateViewId());
        RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 14.4 dp margins above and below set the strip's minimum height around the icon; in
        // portrait, 40 + 2 × 14.4 gives 68.8 dp.
        iconViewLayoutParams.topMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 14.40f);
        iconViewLayoutParams.bottomMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 14.40f);
        iconViewLayoutParams.leftMargin = iconMargin;
        contentLayout.addView(iconView, iconViewLayoutParams);

        LinearLayout buttonContainer = new LinearLayout(getContext());
        // The id is required by the app info column's LEFT_OF rule.
        buttonContainer.setId(AdMarkLogoInserter.generateViewId());
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        buttonContainer.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonContainerLayoutParams = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        buttonContainerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonContainer.setLayoutParams(buttonContainerLayoutParams);
        // Creates actionButton as the column's first child. It must run before the listener is
        // attached to actionButton further down, or that call would hit a null field.
        addDownloadButton(buttonContainer, buttonTextSize, buttonWidth, buttonHeight);

        // An initially empty 9-size text line under the button in the same column, stored in an
        // inherited field so it can be filled later.
        extraTextView = ViewBuilder.addTextViewWithMargin(getContext(),
                buttonContainer, "", 9.0F, true, 90.0F);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonLayoutParams.rightMargin = buttonMargin;
        contentLayout.addView(buttonContainer, buttonLayoutParams);

        LinearLayout appInfoContainer = new LinearLayout(getContext());
        // With five elements, an AdClickLayout replaces the plain column so taps on the app info
        // get their own listener in addAppInfoViews.
        if (AdValidator.hasFiveElements(adItem)) {
            appInfoContainer = new AdClickLayout(getContext());
        }
        appInfoContainer.setOrientation(LinearLayout.VERTICAL);
        appInfoContainer.setPadding(DisplayUtils.dpToPxByTypedValue(getContext(), 5.03f),
                0, DisplayUtils.dpToPxByTypedValue(getContext(), 5.03f), 0);
        titleText = new TextView(getContext());
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.67f);
        titleText.setSingleLine();
        titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appInfoContainer.addView(titleText, titleLayoutParams);

        descText = new TextView(getContext());
        descText.setTextColor(Color.parseColor("#666666"));
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.67f);
        descText.setSingleLine();
        descText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams descTextLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appInfoContainer.addView(descText, descTextLayoutParams);
        RelativeLayout.LayoutParams appInfoLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appInfoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The column sits between the icon and the button column, so a long title is squeezed and
        // cut by its single-line setting rather than running under the button.
        appInfoLayoutParams.addRule(RelativeLayout.LEFT_OF, buttonContainer.getId());
        appInfoLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        // Adds the name, developer and size rows after the title and description. Both sets are
        // always created, and bindData decides which set stays visible.
        addAppInfoViews(appInfoContainer);
        contentLayout.addView(appInfoContainer, appInfoLayoutParams);

        // The three listeners differ only in the area code written to adItem before forwarding: 3
        // for the button, 1 for the main image, 4 for the strip. When adWidgetClickListener is
        // null, nothing is recorded or forwarded.
        actionButton.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal,
                                      AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if (adItem != null) {
                        adItem.setClickArea(3);
                    }
                    adWidgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal, clickType);
                }
            }
        });
        // Tags 2, 8 and 1 mark the button, the image and the strip. The AdClickLayout info column
        // also gets tag 1, matching its shared area code 4.
        actionButton.setTag(2);

        mainImage.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal, AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if (adItem != null) {
                        adItem.setClickArea(1);
                    }
                    adWidgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal, clickType);
                }
            }
        });
        mainImage.setTag(8);

        contentLayout.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal, AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if (adItem != null) {
                        adItem.setClickArea(4);
                    }
                    adWidgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal, clickType);
                }
            }
        });
        contentLayout.setTag(1);
        // Must come last, because it reads mainImage's id and adds to imageContainer, both created
        // above.
        addShakeView();
    }

    /**
     * Leaves the title and description as the visible text when the ad lacks the five elements.
     * The null checks let it run even if addAppInfoViews has not created these views.
     */
    private void hideInfoViews(int visible) {
        if (nameLayout != null) {
            nameLayout.setVisibility(View.GONE);
        }
        if (developerText != null) {
            developerText.setVisibility(View.GONE);
        }
        if (appSizeText != null) {
            appSizeText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the shake widget with this dialog as its touch listener and a material validator
     * built from adItem and the extra params (an empty string when adParams is null). It then
     * places the widget's view inside the image container.
     */
    private void addShakeView() {
        shakeView = new ShakeView(getContext(), adItem,
                DisplayUtils.getOrientation(getContext()), null, this);
        shakeView.setMaterialValidator(new AdMaterialValidator(
                adItem, null, 3,
                adParams == null ? "" : adParams.getExtraParamsJSON()));

        interactView = shakeView.getView();
        if (interactView != null) {
            ViewGroup.LayoutParams layoutParams = interactView.getLayoutParams();
            // RelativeLayout params have their parent-bottom rule swapped for alignment to the
            // main image's bottom. Other param types are added unchanged, and a null view adds
            // nothing.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                rlLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mainImage.getId());
            }
            imageContainer.addView(interactView);
        }
    }

    /**
     * Hides the title and description so the app rows take their place. It reads getAppMaterial()
     * without a null check, and bindData calls it only after hasFiveElements passes.
     */
    private void bindAppInfo() {
        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }
        if (descText != null) {
            descText.setVisibility(View.GONE);
        }
        AdMaterial2 material2 = adItem.getAppMaterial();
        if (appNameText != null) {
            appNameText.setText(material2.getAppName());
        }
        if (versionText != null) {
            // The version name gets a "V" prefix, so "2.1" shows as "V2.1".
            versionText.setText("V" + material2.getVersionName());
        }
        if (developerText != null) {
            developerText.setText(material2.getDeveloper());
        }
        if (appSizeText != null) {
            // Integer division by 1024 plus an "MB" suffix: a size of 5120 shows "5MB", and
            // anything below 1024 shows "0MB".
            appSizeText.setText(material2.getSize() / 1024L + "MB");
        }
    }

    /**
     * Returns without touching any view when materialData is null. Otherwise prepareBindData runs
     * first, then images, texts and the button label are set. A missing bitmap just leaves that
     * image view empty.
     */
    @Override
    protected void bindData() {
        if (materialData == null) {
            return ;
        }
        prepareBindData();
        Bitmap mainImageBitmap = materialData.getImageBitmap();
        if (mainImageBitmap != null) {
            mainImage.setImageBitmap(mainImageBitmap);
        }
        if (!materialData.isGifIcon()) {
            Bitmap iconBitmap = materialData.getIconBitmap();
            if (iconBitmap != null) {
                iconView.setImageBitmap(iconBitmap);
            }
        } else {
            // A GIF icon is loaded asynchronously by URL and applied in the callback, so it can
            // appear after the dialog is already showing.
            AdImageManager.getInstance().load(materialData.getIconUrl(), new ImageCallback() {
                @Override
                public void onImageLoaded(ImageLoadResult imageLoadResult) {
                    iconView.setImageMaterial(imageLoadResult);
                }
            });
        }

        titleText.setText(materialData.getTitle());
        descText.setText(materialData.getDescription());
        if (AdValidator.hasFiveElements(adItem)) {
            bindAppInfo();
        } else {
            hideInfoViews(View.GONE);
        }
        // Label precedence: landing-page and deep-link ads get the details label. Otherwise, when
        // appData exists, an appointment ad checks its appointment package and a normal ad checks
        // its package name. An installed app gets the open label unless shouldShowDetail asks for
        // details. An app that is not installed gets the configured install text or the default
        // install label. With no appData and neither type, the label is left as it was.
        if (materialData.isLandingPageType() || materialData.isDeepLinkType()) {
            actionButton.setText("查看详情");
        } else if (appData != null) {
            if (materialData.isAppointment()) {
                if (AdShowChecker.isAppInstalled(getContext(), appData.getAppointmentPackage())) {
                    actionButton.setText("立即打开");
                } else {
                    actionButton.setText("立即预约");
                }
            } else {
                if (AdShowChecker.isAppInstalled(getContext(), appData.getPackageName())) {
                    if (materialData.shouldShowDetail()) {
                        actionButton.setText("查看详情");
                    } else {
                        actionButton.setText("立即打开");
                    }
                } else {
                    // vivo 手机上优先使用配置的安装按钮文案
                    boolean showCustomBDText = false;
                    // The configured text replaces the default only when the system check passes,
                    // the config exists and the text is non-empty; every other case falls through
                    // to the default label.
                    if (SystemUtils.isVivoPhone()) {
                        AdConfig config = adItem.getAdConfig();
                        if (config != null) {
                            String customBDText = config.getInstallButtonText();
                            if (!TextUtils.isEmpty(customBDText)) {
                                actionButton.setText(customBDText);
                                showCustomBDText = true;
                            }
                        }
                    }
                    if (!showCustomBDText) {
                        actionButton.setText("点击安装");
                    }
                }
            }
        }
    }

    /**
     * Creates the name/version row, the developer line and the size line in the given column. They
     * are kept in fields so bindAppInfo can fill them and hideInfoViews can hide them.
     */
    private void addAppInfoViews(ViewGroup appInfoContainer) {
        nameLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        versionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        versionText = new TextView(getContext());
        // versionText needs its id before nameParams refers to it. The version is pinned right and
        // the name sits to its left, cut with an ellipsis at the end.
        versionText.setId(AdMarkLogoInserter.generateViewId());
        versionText.setTextColor(Color.parseColor("#000000"));
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        versionText.setSingleLine();
        versionText.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        nameParams.addRule(RelativeLayout.LEFT_OF, versionText.getId());
        appNameText = new TextView(getContext());
        appNameText.setTextColor(Color.parseColor("#000000"));
        appNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        appNameText.setSingleLine();
        appNameText.setEllipsize(TextUtils.TruncateAt.END);
        nameLayout.addView(appNameText, nameParams);
        nameLayout.addView(versionText, versionParams);

        appInfoContainer.addView(nameLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        developerText = new TextView(getContext());
        developerText.setEllipsize(TextUtils.TruncateAt.END);
        developerText.setTextColor(Color.parseColor("#999999"));
        developerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        developerText.setSingleLine();
        developerText.setEllipsize(TextUtils.TruncateAt.END);
        developerText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams companyLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        appInfoContainer.addView(developerText, companyLayoutParams);

        appSizeText = new TextView(getContext());
        appSizeText.setTextColor(Color.parseColor("#999999"));
        appSizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        appSizeText.setSingleLine();
        appSizeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams permissionLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        appInfoContainer.addView(appSizeText, permissionLayoutParams);

        // Only an AdClickLayout column gets a listener. It records area 4 and tag 1, the same as
        // the strip; a plain LinearLayout column gets none.
        if (appInfoContainer instanceof AdClickLayout) {
            ((AdClickLayout)appInfoContainer).setOnADWidgetClickListener(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal,
                                          AdEventModel.ClickType clickType) {
                    if (adWidgetClickListener != null) {
                        if (adItem != null) {
                            adItem.setClickArea(4);
                        }
                        adWidgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal, clickType);
                    }
                }
            });
            appInfoContainer.setTag(1);
        }
    }

    /**
     * Creates the blue, fully rounded actionButton at the given pixel size, with the text size in
     * dp, and appends it to the container; actionButton stays null until this runs.
     */
    private void addDownloadButton(LinearLayout actionContainer, float textSize,
                                   int widthPx, int heightPx) {
        GradientDrawable downloadButtonBG = new GradientDrawable();
        downloadButtonBG.setColor(Color.parseColor("#415FFF"));
        downloadButtonBG.setCornerRadius(DisplayUtils.dpToPxByTypedValue(getContext(), 13.82f));

        actionButton = new AdButton(getContext());
        actionButton.setBackground(downloadButtonBG);
        actionButton.setTextColor(Color.parseColor("#FFFFFF"));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        actionButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(widthPx, heightPx);
        actionContainer.addView(actionButton, buttonLayoutParams);
    }

    /**
     * Closes through the parent first, then reports. The shake coordinates default to 0 when there
     * is no shake view, md5 stays empty when adItem or its content is null, and a null adParams
     * sends an empty extra-params string.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        double downX = 0d;
        double downY = 0d;
        double upX = 0d;
        if (shakeView != null) {
            downX = shakeView.getDownX();
            downY = shakeView.getDownY();
            upX = shakeView.getUpX();
        }
        AdContent adContent;
        String md5 = "";
        if (adItem != null && (adContent = adItem.getAdContent()) != null) {
            md5 = adContent.getMd5();
        }
        Map<String, String> clickExtraParamsMap = ReportParamsBuilder.putSlidingParams(downX, downY, upX, md5, null);
        AdReportUtil.reportDismiss(adItem, adParams == null ? "" : adParams.getExtraParamsJSON(),
                clickExtraParamsMap);
    }

    @Override
    public void onWidgetAction(int widgetViewId, double realClickArea, View clickView,
                               int actionX, int actionY, int viewWidths, int viewHeights) {

    }

    /**
     * Records area 9 even without a listener, then reports a real SHAKE click on actionButton:
     * -999 fills the four coordinate slots, and the shake's down point is passed alongside.
     */
    @Override
    public void onShake(double downX, double downY) {
        if (adItem != null) {
            adItem.setClickArea(9);
        }
        if (adWidgetClickListener != null) {
            adWidgetClickListener.onWidgetClickAt(actionButton, -999, -999, -999, -999,
                    downX, downY, true, AdEventModel.ClickType.SHAKE);
        }
    }
}
