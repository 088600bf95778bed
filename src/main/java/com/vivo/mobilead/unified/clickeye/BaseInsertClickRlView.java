/*
 * Builds the click-to-open layer of an insert ad: an ad tag with a feedback menu at the top-left,
 * a countdown/skip box at the top-right, and a click container below it that holds the interactive
 * click view and the app-info ("five element") row. bindAd stores the ad and params, clears old
 * children and hands the bitmap to the subclass's setBackgroundView. renderAd then builds the
 * parts in a fixed order, because addContainer reads the countdown box's id and updateClipPath
 * adds views to the container. Taps on child views mark click area 1 before reaching
 * adWidgetClickListener. Slide and shake gestures come back through onWidgetAction and onShake,
 * which first send the over report that the reportedOver flag limits to once per instance.
 */
package com.vivo.mobilead.unified.clickeye;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.feedback.FeedBackView;
import com.vivo.ad.fiveelement.AdClickLayout;
import com.vivo.ad.fiveelement.PrivacyAndPermissionView;
import com.vivo.ad.mobilead.AdImageManager;
import com.vivo.ad.mobilead.AdInfoParser;
import com.vivo.ad.mobilead.AdTouchListener;
import com.vivo.ad.mobilead.InteractiveViewHelper;
import com.vivo.ad.mobilead.ImageCallback;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.DrawableUtils;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.AdMaterialValidator;
import com.vivo.ad.view.AdTagView;
import com.vivo.ad.view.AdAnimationView;
import com.vivo.ad.view.ClickTrackingLayout;
import com.vivo.ad.view.RoundCornerLayout;
import com.vivo.ad.view.RoundImageView;
import com.vivo.ad.view.AdClickRules;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.VOpenLog;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.ColorUtil2;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.AdInfoUtil;

public abstract class BaseInsertClickRlView extends RoundCornerLayout implements AdTouchListener, InsertClickView {

    /**
     * Kept for building child views and for isActivityFinishing's Activity check.
     */
    private Context context;
    protected ClickTrackingLayout container;
    protected View.OnClickListener skipListener;
    protected WidgetClickListener adWidgetClickListener;
    protected boolean fullScreen;
    protected View adView;
    protected AdItem2 adModel;
    protected AdParams adParams;
    private FrameLayout timeContainer;
    protected TextView timeText;
    private LinearLayout fiveElementLayout;
    /**
     * Created in updateClipPath, so it is null until renderAd has run; supplies the showTips flag
     * and the sensor readings used in over reports.
     */
    private AdClickRules adController;
    /**
     * Starts at -1 and is replaced by whatever InteractiveViewHelper.render returns, which is
     * passed back to it on the next render.
     */
    private int renderId = -1;
    /**
     * Styles 0, 1, 5 and 6 make the tips visible in renderAd; styles 3, 4, 5 and 6 get the 20dp
     * bottom margin in updateClipPath on versions other than M.
     */
    private int insertStyle = 0;
    private TextView tipsView;
    /**
     * Set only after an over report goes out without throwing; once set, reportOver returns early.
     */
    private boolean reportedOver;
    /**
     * 0 means no color was set, so the five-element texts fall back to #999999.
     */
    private int fiveElementTextColor = 0;
    private int privacyTextColor = 0;
    private TextView titleText, versionText, sizeText, descText;
    private PrivacyAndPermissionView privacyView;


    /**
     * clickListener becomes the skip action of the countdown box; listener receives ad clicks and
     * is also registered on this layout itself.
     */
    public BaseInsertClickRlView(Context context, View.OnClickListener clickListener, WidgetClickListener listener) {
        super(context);
        this.context = context;
        this.skipListener = clickListener;
        this.adWidgetClickListener = listener;
        setOnADWidgetClickListener(listener);
    }

    /**
     * Builds the countdown box whose text is filled in later through setTimeText; it must exist
     * before addContainer, which lays the container out below this box's id.
     */
    private void addTimeView() {
        timeContainer = new FrameLayout(this.context);
        timeContainer.setId(AdMarkLogoInserter.generateViewId());
        int padding = DisplayUtils.dpToPxByTypedValue(this.context, 10.0F);
        timeContainer.setPadding(padding, padding, padding, padding);
        // The over event is sent here only when both skipListener and adController exist. Sensor
        // readings come from adController.
        timeContainer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (BaseInsertClickRlView.this.skipListener != null) {
                    BaseInsertClickRlView.this.skipListener.onClick(v);
                    if (BaseInsertClickRlView.this.adController != null) {
                        AdReportUtil.reportOverEvent(BaseInsertClickRlView.this.adModel, BaseInsertClickRlView.this.adParams.getExtraParamsJSON(), BaseInsertClickRlView.this.adController.getSensorX(), BaseInsertClickRlView.this.adController.getSensorY(), BaseInsertClickRlView.this.adController.getSensorZ());
                    }
                }

            }
        });
        this.timeText = new TextView(this.context);
        this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        // -1 is the ARGB int 0xFFFFFFFF, i.e. opaque white.
        this.timeText.setTextColor(-1);
        this.timeText.setGravity(Gravity.CENTER);
        Drawable bgDrawable = DrawableUtils.createRoundDrawable(this.context, 16.0F, "#80474747");
        this.timeText.setBackgroundDrawable(bgDrawable);
        this.timeText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        int paddingTopBottom = DisplayUtils.dpToPxByTypedValue(this.context, 5.3F);
        int paddingLeftRight = DisplayUtils.dpToPxByTypedValue(this.context, 10.0F);
        this.timeText.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        timeContainer.addView(this.timeText);
        // Pinned to the parent's top-right corner with 3dp margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = DisplayUtils.dpToPxByTypedValue(this.context, 3.0F);
        params.rightMargin = DisplayUtils.dpToPxByTypedValue(this.context, 3.0F);
        this.addView(timeContainer, params);
    }

    /**
     * True only when the click view from adController is an AdAnimationView; setTipsView uses this
     * to skip binding tip text for that view type.
     */
    private boolean isCustomAdView() {
        return this.adView != null && this.adView instanceof AdAnimationView;
    }

    /**
     * Builds the ad tag at the top-left (13dp from the left, 17dp from the top). The feedback
     * dialog is attached only when the ad has a non-empty feedback list, and the tag's arrow flips
     * up on show and down on dismiss.
     */
    private FeedBackView addFeedbackView() {
        final FeedBackView adFeedbackView = new FeedBackView(this.context);
        final float radius = (float) DisplayUtils.dpToPxByTypedValue(this.context, 3.0F);
        final AdTagView adTagView = new AdTagView(this.context);
        adTagView.setTextStyle(10, -1);
        int hPadding = DisplayUtils.dpToPxByTypedValue(this.context, 5.0F);
        int vPadding = DisplayUtils.dpToPxByTypedValue(this.context, 2.0F);
        int vRadius = DisplayUtils.dpToPxByTypedValue(this.context, 6.0F);
        int hRadius = DisplayUtils.dpToPxByTypedValue(this.context, 2.0F);
        adTagView.setPadding(hPadding, vPadding, vRadius, hRadius);
        adTagView.setBackgroundStyle(Color.parseColor("#4d474747"), new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        adFeedbackView.setId(AdMarkLogoInserter.generateViewId());
        // A null or empty feedback list both count as having no feedback button, and the same flag
        // tells setTagData whether to draw the indicator.
        boolean hasFeedbackButton = this.adModel.getFeedbackList() != null && this.adModel.getFeedbackList().size() > 0;
        if (hasFeedbackButton) {
            BaseAdParams adParams1 = this.adParams;
            // A null adParams is sent as an empty extra-params string.
            adFeedbackView.setFeedback(this.adModel, adParams1 == null ? "" : adParams1.getExtraParamsJSON(), new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) {
                    adTagView.setFeedbackIndicator("vivo_module_feedback_arrow_up.png");

                }
            }, new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    adTagView.setFeedbackIndicator("vivo_module_feedback_arrow_down.png");
                }
            });
        }

        adTagView.setTagData(AdInfoParser.getInstance().getBitmap(this.adModel.getAdLogoUrl()), this.adModel.getAdText(), this.adModel.getAdMarkText(), hasFeedbackButton);
        adFeedbackView.setCustomView(adTagView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = DisplayUtils.dpToPxByTypedValue(this.getContext(), 13.0F);
        params.topMargin = DisplayUtils.dpToPxByTypedValue(this.getContext(), 17.0F);
        this.addView(adFeedbackView, params);
        return adFeedbackView;
    }

    /**
     * Needs container from addContainer. The row is 32dp tall, inset 22dp on each side and 10dp
     * from the container's bottom; nothing is added when createFiveElementView returns null.
     */
    protected void addFiveElementView() {
        AdClickLayout fiveElementView = this.createFiveElementView();
        if (fiveElementView != null) {
            RelativeLayout.LayoutParams fiveElementParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this.context, 32.0F));
            fiveElementParam.bottomMargin = DisplayUtils.dpToPx(this.context, 10.0F);
            fiveElementParam.leftMargin = fiveElementParam.rightMargin = DisplayUtils.dpToPx(this.context, 22.0F);
            fiveElementParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.container.addView(fiveElementView, fiveElementParam);
        }
    }

    /**
     * Returns null when the ad has no material or AdValidator.canShowFiveElements rejects it.
     * Otherwise it stacks two lines vertically: the title row with the privacy view beside it,
     * then a one-line description. The stored text colors are read here, so the color setters must
     * be called before rendering.
     */
    protected AdClickLayout createFiveElementView() {
        AdMaterial2 adMaterial = this.adModel.getAdMaterial();
        if (adMaterial != null && AdValidator.canShowFiveElements(this.adModel)) {
            AdClickLayout fiveElementContainer = new AdClickLayout(this.getContext());
            fiveElementContainer.setOnADWidgetClickListener(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View view, int startX, int startY, int endX, int endY, boolean bySpecialClick, AdEventModel.ClickType clickType) {
                    if (adWidgetClickListener != null) {
                        if (BaseInsertClickRlView.this.adModel != null) {
                            BaseInsertClickRlView.this.adModel.setClickArea(1);
                        }
                        adWidgetClickListener.onWidgetClick(view, startX, startY, endX, endY, bySpecialClick, clickType);
                    }
                }
            });
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this.context, 32.0F));
            containerParams.gravity = Gravity.CENTER;
            fiveElementContainer.setLayoutParams(containerParams);
            fiveElementContainer.setId(AdMarkLogoInserter.generateViewId());
            fiveElementContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout smartTargetIconInfo = new LinearLayout(this.getContext());
            smartTargetIconInfo.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            smartTargetIconInfo.setLayoutParams(infoParams);
            smartTargetIconInfo.setGravity(Gravity.CENTER_HORIZONTAL);
            // 标题行布局
            LinearLayout infoRow = createTitleRow(adMaterial);
            privacyView = new PrivacyAndPermissionView(getContext());
            // adParams is dereferenced directly here, so bindAd must have supplied a non-null one
            // before this runs.
            privacyView.setAdItemData(adModel, adParams.getExtraParamsJSON());
            privacyView.setId(AdMarkLogoInserter.generateViewId());
            if (privacyTextColor != 0) {
                privacyView.setTextColor(privacyTextColor);
            }
            LinearLayout.LayoutParams privacyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            smartTargetIconInfo.addView(infoRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            smartTargetIconInfo.addView(privacyView, privacyParams);
            fiveElementContainer.addView(smartTargetIconInfo);
            descText = new TextView(this.getContext());
            LinearLayout.LayoutParams tvDesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvDesParams.gravity = Gravity.CENTER;
            descText.setLayoutParams(tvDesParams);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
            descText.setSingleLine();
            descText.setEllipsize(TextUtils.TruncateAt.END);
            // 设置文字颜色
            if (fiveElementTextColor != 0) {
                descText.setTextColor(fiveElementTextColor);
            } else {
                descText.setTextColor(Color.parseColor("#999999"));
            }
            descText.setText(adMaterial.getDescription());
            fiveElementContainer.addView(descText);
            fiveElementContainer.setTag(8);
            fiveElementContainer.setOnADWidgetClickListener(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View view, int startX, int startY, int endX, int endY, boolean bySpecialClick, AdEventModel.ClickType clickType) {
                    if (adWidgetClickListener != null) {
                        if (BaseInsertClickRlView.this.adModel != null) {
                            BaseInsertClickRlView.this.adModel.setClickArea(1);
                        }
                        adWidgetClickListener.onWidgetClick(view, startX, startY, endX, endY, bySpecialClick, clickType);
                    }
                }
            });
            return fiveElementContainer;
        } else {
            return null;
        }
    }

    /**
     * Returns false for any context that is not an Activity, so the posted layout task in initView
     * only stops early for a finishing Activity.
     */
    protected boolean isActivityFinishing() {
        if (this.context instanceof Activity) {
            boolean ret = ((Activity) this.context).isFinishing();
            return ret;
        } else {
            return false;
        }
    }

    /**
     * Builds a 71dp square image with 10dp corners whose clicks mark area 1. The URL comes from
     * AdInfoUtil.getActionText; GIF URLs load asynchronously through AdImageManager, and any other
     * URL is set at once from AdInfoParser's bitmap.
     */
    protected RoundImageView getAvaterImageView() {
        AdGifImageView roundImageDrawable = new AdGifImageView(this.getContext(), DisplayUtils.dpToPxByTypedValue(this.getContext(), 10.0F));
        roundImageDrawable.setOnADWidgetClickListener(new WidgetClickListener() {
            public void onWidgetClick(View view, int startX, int startY, int endX, int endY, boolean bySpecialClick, AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if (BaseInsertClickRlView.this.adModel != null) {
                        BaseInsertClickRlView.this.adModel.setClickArea(1);
                    }

                    adWidgetClickListener.onWidgetClick(view, startX, startY, endX, endY, bySpecialClick, clickType);
                }
            }
        });
        int widthAndHeight = DisplayUtils.dpToPx(this.getContext(), 71.0F);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthAndHeight, widthAndHeight);
        roundImageDrawable.setLayoutParams(layoutParams);
        String imgUrl = AdInfoUtil.getActionText(this.adModel);
        if (AdUtils2.isGifUrl(imgUrl)) {
            AdImageManager.getInstance().loadImage(imgUrl, new ImageCallback() {
                @Override
                public void onImageLoaded(ImageLoadResult imageLoader) {
                    roundImageDrawable.setImageMaterial(imageLoader);
                }
            });
        } else {
            roundImageDrawable.setImageBitmap(AdInfoParser.getInstance().getBitmap(imgUrl));
        }

        return roundImageDrawable;
    }

    /**
     * ColorUtil2's result is stored as is; a result of 0 makes the text use the default gray.
     */
    protected void setFiveElementTextColor(String color) {
        fiveElementTextColor = ColorUtil2.parseColor(color);
    }

    public void setInsertStyle(int insertStyle) {
        this.insertStyle = insertStyle;
    }

    /**
     * A parsed value of 0 leaves the privacy view at its own text color.
     */
    protected void setPrivacyTextColor(String color) {
        privacyTextColor = ColorUtil2.parseColor(color);
    }

    /**
     * Does nothing until addTimeView has created timeText, so countdown updates before renderAd
     * are dropped.
     */
    public void setTimeText(String text) {
        if (timeText != null) {
            timeText.setText(text);
        }
    }

    protected void setTipsView(AdItem2 adItem) {
        if (!this.isCustomAdView()) {
            ViewBuilder.bindTips(tipsView, adItem);
        }
    }

    /**
     * Clearing the old children lets the same view be rebound without stacking old layouts;
     * rendering is not started here and is left to renderAd.
     */
    @Override
    public void bindAd(AdItem2 adItem, AdParams adParams, Bitmap bitmapConfig) {
        this.adModel = adItem;
        this.adParams = adParams;
        if (getChildCount() > 0) {
            removeAllViews();
        }
        // setBackgroundView comes from InsertClickView and is not implemented in this abstract
        // class, so each subclass supplies it.
        setBackgroundView(bitmapConfig);
    }

    /**
     * With needLayout false the container is built and wired but not attached, so the caller must
     * add it. Its clicks also mark area 1 before forwarding.
     */
    protected void addContainer(boolean needLayout) {
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The container fills the space under the countdown box.
        containerParams.addRule(RelativeLayout.BELOW, this.timeContainer.getId());
        this.container = new ClickTrackingLayout(this.context);
        this.container.setOnADWidgetClickListener(new WidgetClickListener() {
            public void onWidgetClick(View view, int startX, int startY, int endX, int endY, boolean bySpecialClick, AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if (BaseInsertClickRlView.this.adModel != null) {
                        BaseInsertClickRlView.this.adModel.setClickArea(1);
                    }

                    adWidgetClickListener.onWidgetClick(view, startX, startY, endX, endY, bySpecialClick, clickType);
                }
            }
        });
        this.container.setLayoutParams(containerParams);
        if (needLayout) {
            this.addView(this.container);
        }

    }

    /**
     * Two color stops, #DDE5FF then white, passed to DrawableUtils.createGradient.
     */
    protected Drawable createGradientDrawable() {
        int[] colors = new int[]{Color.parseColor("#DDE5FF"), Color.parseColor("#FFFFFF")};
        return DrawableUtils.createGradient(this.getContext(), 0.0F, colors);
    }

    /**
     * The order matters: the ad tag and countdown box come first, the container reads the
     * countdown box's id, and updateClipPath fills the container and creates adController, which
     * the showTips check below reads.
     */
    protected void renderAd(AdItem2 item) {
        this.addFeedbackView();
        this.addTimeView();
        this.addContainer(true);
        this.updateClipPath();
        // Tips are made visible only for styles 0, 1, 5 and 6, but tip text is bound for every
        // style whenever showTips is set.
        if (this.adController.showTips) {
            if (insertStyle == 1 || insertStyle == 0
                    || insertStyle == 5 ||
                    insertStyle == 6) {
                ViewBuilder.setTipsVisible(tipsView, true);
            }
            setTipsView(item);
        }
        // In full-screen mode the five-element row is added later by initView's posted task, after
        // layout; otherwise it is added right away.
        if (fullScreen) {
            initView();
        } else {
            addFiveElementView();
        }
    }

    /**
     * Posted to adView so the heights and tops it reads are measured. The shadow covers the
     * container from the click view (or its tips wrapper) to the bottom; e.g. container height 900
     * and top 600 give a 300px shadow. The click view is then removed and re-added so it draws
     * above the shadow, and the five-element row goes on last. If adView is null, nothing runs,
     * and no five-element row is added.
     */
    protected void initView() {
        if (this.adView != null) {
            this.adView.post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    if (isActivityFinishing()) {
                        return;
                    }
                    int viewHeight;
                    if (BaseInsertClickRlView.this.adController.showTips) {
                        viewHeight = BaseInsertClickRlView.this.container.getHeight()
                                - BaseInsertClickRlView.this.fiveElementLayout.getTop();
                    } else {
                        viewHeight = BaseInsertClickRlView.this.container.getHeight()
                                - BaseInsertClickRlView.this.adView.getTop();
                    }
                    float radius = (float) DisplayUtils.dpToPx(BaseInsertClickRlView.this.getContext(), 20.0F);
                    // Only the last four radii are 20dp; the first four stay 0.
                    float[] r = new float[]{0.0F, 0.0F, 0.0F, 0.0F, radius, radius, radius, radius};
                    // Fades from fully transparent white to 50% black.
                    int[] colors = new int[]{Color.parseColor("#00FFFFFF"), Color.parseColor("#80000000")};
                    View bottomShadow = new View(BaseInsertClickRlView.this.getContext());
                    RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
                    tempParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    bottomShadow.setLayoutParams(tempParams);
                    bottomShadow.setBackground(DrawableUtils.createCornerGradient(r, colors));
                    BaseInsertClickRlView.this.container.addView(bottomShadow);
                    // 插入view放在最上层
                    if (BaseInsertClickRlView.this.adController.showTips) {
                        BaseInsertClickRlView.this.container.removeView(BaseInsertClickRlView.this.fiveElementLayout);
                        BaseInsertClickRlView.this.container.addView(BaseInsertClickRlView.this.fiveElementLayout);
                    } else {
                        BaseInsertClickRlView.this.container.removeView(BaseInsertClickRlView.this.adView);
                        BaseInsertClickRlView.this.container.addView(BaseInsertClickRlView.this.adView);
                    }
                    BaseInsertClickRlView.this.addFiveElementView();
                }
            });
        }
    }

    /**
     * Creates adController with this view as its touch listener, then renders the interactive view
     * into container and takes adController's click view as adView. With showTips, the click view
     * is wrapped below a tips line in a vertical layout anchored bottom-center; otherwise it goes
     * straight into the container. container must already exist.
     */
    protected void updateClipPath() {
        this.adController = new AdClickRules(this.context, this.adModel, 1, this.adWidgetClickListener, this);
        AdMaterialValidator validator = new AdMaterialValidator(this.adModel, null, 3, adParams==null?"":adParams.getExtraParamsJSON());
        this.adController.setValidator(validator);
        this.renderId = InteractiveViewHelper.render(this, this.renderId, this.adModel, this.context, this.container, this.adController);
        View adView = this.adController.getClickView();
        this.adView = adView;
        if (this.adController.showTips) {
            this.fiveElementLayout = new LinearLayout(this.context);
            this.fiveElementLayout.setOrientation(LinearLayout.VERTICAL);
            this.fiveElementLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER;
            this.fiveElementLayout.setLayoutParams(fl);
            // The tips view is added before adView, so it sits above it; its empty text is filled
            // later by setTipsView.
            this.tipsView = ViewBuilder.addTipsView(this.context, this.fiveElementLayout, "", 9.0F, false, 0.0F);
            this.fiveElementLayout.addView(this.adView);
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Android 6.0 (M) gets a 52dp bottom margin; other versions get 20dp for styles 3, 4,
            // 5 and 6 and 25dp for all others.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                containerParams.bottomMargin = DisplayUtils.dpToPx(this.context, 52.0F);
            } else {
                // 需要特殊适配
                boolean needBarAdaption = insertStyle == 3
                        || insertStyle == 6
                        || insertStyle == 4
                        || insertStyle == 5;
                containerParams.bottomMargin = DisplayUtils.dpToPx(this.context, needBarAdaption ? 20.0F : 25.0F);
            }
            this.container.addView(this.fiveElementLayout, containerParams);
        } else {
            this.container.addView(adView);
        }
    }

    @Override
    public void reportOver(boolean resetClickArea) {
        try {
            AdClickRules adCtr = this.adController;
            if (reportedOver) {
                return;
            }
            String param = null;
            if (adParams != null) {
                param = adParams.getExtraParamsJSON();
            }
            // Null and empty extra params are both sent as "".
            if (TextUtils.isEmpty(param)) {
                param = "";
            }
            if (resetClickArea) {
                AdReportUtil.reportOverEvent(this.adModel, param, 0, 0, 0);
            } else {
                if (adCtr != null) {
                    AdReportUtil.reportOverEvent(this.adModel, param, adCtr.getSensorX(), adCtr.getSensorY(), adCtr.getSensorZ());
                } else {
                    AdReportUtil.reportOverEvent(this.adModel, param, 0, 0, 0);
                }
            }
            this.reportedOver = true;
        } catch (Throwable t) {
            VOpenLog.d("BaseInsertClickRlView", "reportOver" + t.getMessage());
        }

    }

    /**
     * The name is capped at 95dp, then comes "V" plus the version name, then the size divided by
     * 1024 with integer division and a separate "MB" label; e.g. a size of 51200 shows " 50" next
     * to "MB". Widths are limited before colors are applied.
     */
    private LinearLayout createTitleRow(AdMaterial2 adMaterial) {
        LinearLayout infoRow = new LinearLayout(this.getContext());
        infoRow.setOrientation(LinearLayout.HORIZONTAL);
        infoRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        int maxWidth = DisplayUtils.dpToPx(this.getContext(), 95.0F);
        titleText = new TextView(this.getContext());
        titleText.setMaxWidth(maxWidth);
        titleText.setId(AdMarkLogoInserter.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine();
        titleText.setText(adMaterial.getName());
        infoRow.addView(titleText);
        versionText = new TextView(this.getContext());
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
        versionText.setId(AdMarkLogoInserter.generateViewId());
        versionText.setTextColor(Color.BLACK);
        versionText.setSingleLine();
        versionText.setText("V" + adMaterial.getVersionName());
        versionText.setEllipsize(TextUtils.TruncateAt.END);
        infoRow.addView(versionText);
        sizeText = new TextView(this.getContext());
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
        sizeText.setSingleLine();
        sizeText.setEllipsize(TextUtils.TruncateAt.END);
        sizeText.setTextColor(Color.parseColor("#999999"));
        sizeText.setText(" " + adMaterial.getSize() / 1024L);
        infoRow.addView(sizeText);
        TextView mb = new TextView(this.getContext());
        mb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
        mb.setTextColor(Color.parseColor("#999999"));
        mb.setSingleLine();
        mb.setText("MB");
        infoRow.addView(mb);
        limitTextWidths(adMaterial, maxWidth, mb);
        if (fiveElementTextColor != 0) {
            titleText.setTextColor(fiveElementTextColor);
            versionText.setTextColor(fiveElementTextColor);
            sizeText.setTextColor(fiveElementTextColor);
            mb.setTextColor(fiveElementTextColor);
        } else {
            titleText.setTextColor(Color.parseColor("#999999"));
            versionText.setTextColor(Color.parseColor("#999999"));
            sizeText.setTextColor(Color.parseColor("#999999"));
            mb.setTextColor(Color.parseColor("#999999"));
        }
        return infoRow;
    }

    /**
     * Splits what is left of a 173dp budget between the version and size texts. E.g. at 3x density
     * 173dp is 519px; with "MB" measuring 60px and the title capped at 285px, each gets
     * (519-60-285)/2 = 87px. If measuring throws (for example on a null name), the exception is
     * swallowed and both widths stay unlimited.
     */
    private void limitTextWidths(AdMaterial2 adMaterial, int maxWidth, TextView mb) {
        try {
            int restWidth = (int) ((DisplayUtils.dpToPx(this.getContext(), 173.0F)
                    - mb.getPaint().measureText("MB") - Math.min(titleText.getPaint().measureText(adMaterial.getName()), maxWidth)) / 2.0F);
            versionText.setMaxWidth(restWidth);
            sizeText.setMaxWidth(restWidth);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onWidgetAction(int width, double shape, View clickArea, int downX, int downY, int upX, int upY) {
        this.reportOver(false);

        if (this.adModel != null) {
            this.adModel.setClickArea(9);
        }

        this.adWidgetClickListener.onWidgetClick((View)null, downX, downY, upX, upY, true, AdEventModel.ClickType.SLIDE);
    }

    @Override
    public void onShake(double ax, double ay) {
        // Same path as a slide, but a shake has no touch point, so all four coordinates are sent
        // as -999 with the SHAKE click type.
        this.reportOver(false);
        if (this.adModel != null) {
            this.adModel.setClickArea(9);
        }

        this.adWidgetClickListener.onWidgetClick((View)null, -999, -999, -999, -999, true, AdEventModel.ClickType.SHAKE);
    }

    @Override
    public View getView() {
        return this;
    }
}
