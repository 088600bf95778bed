/*
 * Loads one interstitial ad item, builds a full-screen ClickEyeAdView from the first cached
 * material image, and adds it to the activity's decor view when showClickEye is called. Attaching
 * that view reports exposure, notifies onAdShow and starts the skip countdown. Skip, time-over and
 * clicks then lead either to release() or to shrinkToFloat, which animates the ad container toward
 * the bottom-right corner and replaces the full-screen view with a small DraggableAdLayout card.
 * The listener callbacks, the countdown runnable and the animation share the countdown, dismissed,
 * added, closeReported and showTimeMillis state. showClickEye does nothing until onAdReceived has
 * built clickEyeRootView.
 */
package com.vivo.mobilead.unified.clickeye;

import android.animation.Animator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.fiveelement.AdClickLayout;
import com.vivo.ad.mobilead.AdClickHelper;
import com.vivo.ad.mobilead.AdDownloadManager;
import com.vivo.ad.mobilead.AdImageManager;
import com.vivo.ad.mobilead.AdInfoParser;
import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.DrawableUtils;
import com.vivo.ad.mobilead.ImageCallback;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.AdImageView;
import com.vivo.ad.view.DraggableAdLayout;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.appstatus.AppDownloadStateManager;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.AdClickInfo;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.UnLockListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.BitmapLoadCallback;
import com.vivo.mobilead.util.AdClickComplianceUtil;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.BitmapUtils;
import com.vivo.mobilead.util.ColorUtil2;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.DisplayUtils2;
import com.vivo.mobilead.util.JumpUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.VOpenLog;

import java.io.File;
import java.util.List;

/**
 * Interstitial ad that plays full screen with a skip countdown and, depending on flag bits of
 * adItem.getActivityFlags(), either closes or shrinks into a small draggable card in the bottom-right corner of
 * the same decor view.
 */
public class InsertClickEyeAd extends ClickEyeAdImpl {

    /**
     * Built by createView, which returns this same object, so once onAdReceived succeeds it is
     * also clickEyeRootView; the countdown, skip text and shrink animation all act on it.
     */
    private ClickEyeAdView clickEyeView;

    /**
     * Taken from the activity window in the constructor; the full-screen view and the later
     * floating card are both added here as children, so they cover the whole window content.
     */
    private final ViewGroup decorView;

    /**
     * Null until the shrink animation ends and the card is built; release removes it from the
     * decor view.
     */
    private DraggableAdLayout floatView;

    private Activity activity;

    /**
     * Seconds left on the skip countdown; replaced by adItem.getCountdownSeconds() in onAdsLoaded, with 3 used
     * whenever that value is zero or negative.
     */
    private int countdown = 3;

    /**
     * Set by showClickEye so the root view is added at most once per show; release clears it, and
     * while it is set handleNotShown skips the base handling.
     */
    private boolean added;

    /**
     * Recorded when the view attaches; every close report subtracts it from the current time to
     * give the shown duration.
     */
    private long showTimeMillis = 0L;

    /**
     * Guards the reason-19 close report in release so that repeated release calls send it only
     * once.
     */
    private boolean closeReported;

    /**
     * Set by stopCountdown; once true, a countdownTask that is already posted neither updates the
     * text nor triggers time-over.
     */
    private boolean dismissed = false;

    /**
     * True only when the ad config asks for the countdown button (getShowCountDownBtn() == 1);
     * only then does attaching the view start the ticking countdown.
     */
    private boolean isVideoAd;

    private ClickEyeAdView clickEyeRootView;

    /**
     * Created lazily on the first full-screen click and registered with AdDownloadManager for this
     * adItem; release unregisters the item.
     */
    private AdClickHelper interactionHelper;

    /**
     * The caller's listener is wrapped in SafeClickEyeAdListener before it reaches the base class,
     * and every callback in this class goes through that wrapper.
     */
    public InsertClickEyeAd(Activity context, AdParams params, UnifiedInsertClickEyeAdListener listener) {
        super(context, params, new SafeClickEyeAdListener(listener));
        this.activity = context;
        // The decor view is read here, so the activity's window must already exist when the ad is
        // constructed.
        this.decorView = (ViewGroup) context.getWindow().getDecorView();
    }

    /**
     * Fires when showClickEye adds the root view to the decor view, which makes attachment the
     * moment the ad counts as shown.
     */
    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (adItem != null) {
                // Exposure is reported with -999 for each of its four coordinate arguments, while
                // the SHOW event that follows uses the on-screen location returned by
                // AdMarkLogoInserter.getLocation.
                AdReportUtil.reportExposure(adItem, params, -999, -999, -999, -999, true,
                        getRenderFrom(), null);
                int[] location = AdMarkLogoInserter.getLocation(v);
                AdReportUtil.reportAdEvent(adItem, AdEventModel.ActionType.SHOW, location[0], location[1], location[2], location[3]);
            }
            if (listener != null) {
                listener.onAdShow();
            }
            showTimeMillis = System.currentTimeMillis();
            // After onAdsLoaded the countdown is at least 1, so this is skipped only when
            // stopCountdown has already set it to 0.
            if (countdown > 0) {
                if (isVideoAd) {
                    // post rather than postDelayed, so the first tick runs straight away and shows
                    // the full count before counting down; non-video ads only get the static skip
                    // text set below.
                    clickEyeView.post(countdownTask);
                }
                clickEyeView.setSkipText(countdown, isVideoAd);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {

        }
    };

    /**
     * Handles the skip button on the full-screen view.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stopping first sets dismissed, so a tick that is already posted cannot also fire
            // time-over after the skip.
            stopCountdown();
            if (listener != null) {
                listener.onAdSkip();
            }
            // Reason code 18 marks a skip; release later adds its own reason-19 report if none was
            // sent yet.
            AdReportUtil.reportAdClose(adItem, params, System.currentTimeMillis() - showTimeMillis, 18);
            if (clickEyeRootView != null) {
                clickEyeRootView.setPaused(false);
            }
            // Bit 1 of getActivityFlags() chooses shrinking into the floating card over closing; a failed shrink
            // is swallowed and leaves the ad in place.
            if (AdUtils2.getBitAt(adItem.getActivityFlags(), 1) == 1) {
                try {
                    shrinkToFloat();
                } catch (Throwable ignore) {
                }
            } else {
                release();
            }
        }
    };

    /**
     * Receives clicks on the full-screen ad; the floating card has its own listener in
     * shrinkToFloat.
     */
    private WidgetClickListener widgetClickListener = new WidgetClickListener() {

        @Override
        public void onWidgetClick(View view, int downX, int downY, int upX, int upY,
                                  boolean clickTargetRange, AdEventModel.ClickType clickType) {
            if (adItem != null) {
                // A click outside the target range is dropped unless
                // AdClickComplianceUtil.checkBit8 accepts the ad.
                if (!clickTargetRange && !AdClickComplianceUtil.checkBit8(adItem)) {
                    return;
                }
                // The countdown is paused while the unlock check runs; if the unlock fails, the
                // task is posted again one second later and the failure is reported.
                clickEyeView.removeCallbacks(countdownTask);
                if (actionUnLock != null) {
                    actionUnLock.doAciton(new UnLockListener() {
                        @Override
                        public void unLock(boolean unLock) {
                            if (unLock) {
                                handleClick(view, downX, downY, upX, upY, clickTargetRange,
                                        clickType);
                            } else {
                                clickEyeView.postDelayed(countdownTask, 1000);
                                String params = InsertClickEyeAd.this.params == null ? "" :
                                        InsertClickEyeAd.this.params.getExtraParamsJSON();
                                boolean isTarget = AdTypeChecker.isTargetAd(clickTargetRange, adItem);
                                AdReportUtil.reportUnlockFailure(context, adItem, params, isTarget);
                            }
                        }
                    });
                } else {
                    handleClick(view, downX, downY, upX, upY, clickTargetRange, clickType);
                }
            }
        }

        // Opens the ad's target through JumpUtils, reports the click, closes with reason 3,
        // releases, and then tells the listener with click source 0, which marks the full-screen
        // view (the card uses 1).
        public void handleClick(View view, int downX, int downY, int upX, int upY,
                                boolean clickTargetRange, AdEventModel.ClickType clickType) {
            if (adItem != null && context != null) {
                if (interactionHelper == null) {
                    interactionHelper = new AdClickHelper(context, adItem);
                }
                AdDownloadManager.register(adItem, interactionHelper);
                // 2 means the click was inside the target range and 1 means it was outside; the
                // same mapping feeds AdClickInfo below.
                int clickType1 = clickTargetRange ? 2 : 1;
                boolean isTarget = AdTypeChecker.isTargetAd(clickTargetRange, adItem);
                // The jump result is passed on unchanged to reportClickEvent so the report records
                // how the click was handled.
                int result = JumpUtils.handleClick(context, adItem, params.getExtraParamsJSON(), params.getScene(), isTarget);
                AdReportUtil.reportClickEvent(isTarget, adItem, params.getExtraParamsJSON(), clickType1, result,
                        params.getScene(), downX, downY, upX, upY,
                        true, view instanceof AdClickLayout, getRenderFrom(), null);
                AdReportUtil.reportAdEvent(adItem, AdEventModel.ActionType.CLICK, downX, downY, upX, upY, -999, -999,
                        -999, -999, clickType, "");
            }
            // Runs even when adItem or context is null, so the ad still closes after a click that
            // could not be handled.
            AdReportUtil.reportAdClose(adItem, InsertClickEyeAd.this.params,
                    System.currentTimeMillis() - showTimeMillis, 3);
            // Release comes before onAdClick, so the listener is called after the views are
            // already removed.
            release();
            if (listener != null) {
                AdClickInfo adClickInfo = null;
                if (InsertClickEyeAd.this.adItem != null && InsertClickEyeAd.this.adItem.isClickInfoEnabled()) {
                    int type = clickTargetRange ? 2 : 1;
                    adClickInfo = new AdClickInfo(type);
                }
                listener.onAdClick(0, adClickInfo);
            }
            if (clickEyeRootView != null) {
                clickEyeRootView.setPaused(true);
            }
        }
    };

    /**
     * Ticks once a second while the countdown is above zero, then handles time-over. With
     * countdown 3: the text shows 3 right on attach (the count drops to 2), then 2 after one
     * second, 1 after two seconds, and 0 after three seconds, when time-over runs.
     */
    private Runnable countdownTask = new SafeRunnable() {
        @Override
        public void safelyRun() {
            if (!dismissed) {
                // closed comes from the base class; once it is set the task stops without
                // reposting, so a released ad stops ticking.
                if (closed) {
                    return;
                }
                clickEyeView.setSkipText(countdown, isVideoAd);
                if (countdown > 0) {
                    countdown -= 1;
                    clickEyeView.postDelayed(this, 1000);
                } else {
                    // Bit 2 of getActivityFlags() decides whether time-over shrinks the ad into the floating card
                    // instead of closing it.
                    boolean closeToIntegration = (AdUtils2.getBitAt(adItem.getActivityFlags(), 2) == 1);
                    // The shrink is attempted only inside this listener check, so with no listener
                    // the time-over path always releases.
                    if (listener != null) {
                        listener.onAdTimeOver();
                        if (closeToIntegration) {
                            try {
                                shrinkToFloat();
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                    if (clickEyeRootView != null) {
                        clickEyeRootView.setPaused(false);
                    }
                    // Reason code 2 marks time-over; release is skipped after a shrink so that the
                    // floating card stays up.
                    AdReportUtil.reportAdClose(adItem, params, System.currentTimeMillis() - showTimeMillis, 2);
                    if (!closeToIntegration) {
                        release();
                    }
                }
            }
        }
    };

    /**
     * Returns null when the ad has no material URLs or the first one cannot be decoded from its
     * local file; onAdReceived treats null as error 40219. With a null adItem or context it
     * returns whatever clickEyeView already holds.
     */
    private ClickEyeAdView createView(AdItem2 adItem) {
        if (adItem != null && context != null) {
            AdMaterial adMaterial = adItem.getAdMaterial();
            if (adMaterial == null || adMaterial.getUrls().size() <= 0) {
                return null;
            }
            List<String> imageUrlList = adMaterial.getUrls();
            // Only the first URL is used, and it must already be cached locally, because
            // decodeFile reads from disk.
            String filePath = AdUtils2.getMaterialFilePath(imageUrlList.get(0));
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, AssetsTool.getOptions());
            if (bitmap == null) {
                return null;
            }

            // isVideoAd stays false when adItem.getAdConfig() is null.
            if (adItem.getAdConfig() != null) {
                isVideoAd = adItem.getAdConfig() != null && adItem.getAdConfig().getShowCountDownBtn() == 1;
            }
            clickEyeView = new ClickEyeAdView(context, params,
                    adItem.getOrientation(), widgetClickListener, skipListener);
            // The attach listener is registered before the view is ever added, so exposure and the
            // countdown start exactly when showClickEye attaches it.
            clickEyeView.addOnAttachStateChangeListener(attachListener);
            clickEyeView.showAd(adItem, bitmap);
        }
        return clickEyeView;
    }

    /**
     * Delegates to clickEyeView, so it is valid only after createView has succeeded.
     */
    private int getRenderFrom() {
        return clickEyeView.getRenderFrom();
    }

    /**
     * 动画效果：缩小到右下角
     */
    private void shrinkToFloat() {
        if (closed) {
            return;
        }
        // Child 1 is the ad container that shrinks; child 0 is removed first so that only the
        // container stays visible during the animation. The view's layout must keep this order.
        FrameLayout adContainer = (FrameLayout) clickEyeView.getChildAt(1);
        if (adContainer == null) {
            return;
        }
        clickEyeView.removeViewAt(0);
        // Example at density 3 on a 1080 px wide screen: margin 39 px, card 180 x 243 px, so
        // viewTX = 1080 - 180 - 39 = 861.
        int screenWidth = DisplayUtils2.getDefaultScreenWidth();
        int screenHeight = DisplayUtils2.getScreenHeight();
        // 广告组件的目标尺寸
        int margin = DisplayUtils.dpToPx(context, 13);
        final int viewHeight = DisplayUtils.dpToPx(context, 81);
        final int viewWidth = DisplayUtils.dpToPx(context, 60);
        // These targets are reused when the card is placed, so the card appears where the
        // container stops.
        final int viewTX = screenWidth - viewWidth - margin;
        // The bottom gap depends on adItem.getOrientation(): the value 1 reserves the larger offset (130
        // against 79).
        final int viewTY = screenHeight - DisplayUtils.dpToPx(context, 81)
                - DisplayUtils.dpToPx(context, adItem.getOrientation() == 1 ? 130 : 79);
        // The container is scaled to the card size. A 1080 x 1920 container heading for 180 x 243
        // gets scaleX 0.1667 and scaleY of about 0.127. The pivot is set to 0,0 so that x and y
        // move its top-left corner to (viewTX, viewTY).
        float scalex = viewWidth / (float) adContainer.getWidth();
        float scaley = viewHeight / (float) adContainer.getHeight();
        adContainer.setPivotX(0);
        adContainer.setPivotY(0);
        adContainer.animate().scaleX(scalex).scaleY(scaley).x(viewTX).y(viewTY)
                .setInterpolator(new OvershootInterpolator(0))
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationStart();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // If the activity is finishing, the shrunk container is left as it is and
                        // no card is built.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The full-screen root view is removed before the card is added, so the
                        // card is the only view this ad has in the decor view.
                        clickEyeView.removeAllViews();
                        decorView.removeView(clickEyeRootView);

                        floatView = new DraggableAdLayout(context);
                        floatView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
                        floatView.setOnADWidgetClickListener(new WidgetClickListener() {

                            @Override
                            public void onWidgetClick(View view, int downX, int downY, int upX, int upY,
                                                      boolean clickTargetRange, AdEventModel.ClickType clickType) {
                                // Read once per click from the field, so an unlock listener set
                                // later is still picked up.
                                ActionUnLock actionUnLock = InsertClickEyeAd.this.actionUnLock;
                                if (adItem != null) {
                                    // Source 2 marks the click as coming from the floating card
                                    // before the jump and the reports read the item.
                                    adItem.setClickSource(2);
                                }
                                if (actionUnLock != null) {
                                    actionUnLock.doAciton(new UnLockListener() {
                                        @Override
                                        public void unLock(boolean isUnLock) {
                                            if (isUnLock) {
                                                handleClick(view, downX, downY, upX, upY,
                                                        clickTargetRange, clickType);
                                            } else {
                                                String params = InsertClickEyeAd.this.params == null ? "" :
                                                        InsertClickEyeAd.this.params.getExtraParamsJSON();
                                                // On the card, the target flag comes from
                                                // AdTypeChecker.isAdType9 alone, not from the click
                                                // range used on the full-screen view.
                                                boolean isTarget = AdTypeChecker.isAdType9(adItem);
                                                AdReportUtil.reportUnlockFailure(context, adItem, params, isTarget);
                                            }
                                        }
                                    });
                                } else {
                                    handleClick(view, downX, downY, upX, upY, clickTargetRange,
                                            clickType);
                                }
                            }

                            // Notifies the listener first with click source 1, then jumps and
                            // reports like the full-screen path, but without a separate close
                            // report; only release's reason-19 report follows.
                            public void handleClick(View view, int downX, int downY, int upX, int upY,
                                                    boolean clickTargetRange, AdEventModel.ClickType clickType) {
                                if (listener != null) {
                                    AdClickInfo adClickInfo = null;
                                    if (adItem != null && adItem.isClickInfoEnabled()) {
                                        adClickInfo = new AdClickInfo(clickTargetRange ? 2 : 1);
                                    }
                                    listener.onAdClick(1, adClickInfo);
                                }
                                boolean isTarget = AdTypeChecker.isAdType9(adItem);
                                int result = JumpUtils.handleClick(context, adItem, params.getExtraParamsJSON(), params.getScene(), isTarget);
                                int clickType1 = clickTargetRange ? 2 : 1;
                                AdReportUtil.reportClickEvent(isTarget, adItem, params.getExtraParamsJSON(), clickType1, result,
                                        params.getScene(), downX, downY, upX, upY,
                                        true, false, getRenderFrom(), null);
                                AdReportUtil.reportAdEvent(adItem, AdEventModel.ActionType.CLICK, downX, downY, upX, upY, -999, -999,
                                        -999, -999, clickType, "");
                                release();
                            }
                        });
                        // The card is a vertical white layout with rounded corners: a square icon
                        // area viewWidth on each side, then the title.
                        floatView.setBackground(DrawableUtils.createBackground(context, 7, "#FFFFFF"));
                        floatView.setOrientation(LinearLayout.VERTICAL);

                        RelativeLayout iconLayout = new RelativeLayout(context);
                        final AdGifImageView imageView = new AdGifImageView(context,
                                DisplayUtils.dpToPxByTypedValue(context, 7), false);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        String IconUrl = AdInfoUtil.getIconUrl(adItem);
                        // The app icon is preferred. A GIF icon loads asynchronously through
                        // AdImageManager, while other icons come synchronously from AdInfoParser.
                        // Without an icon, the first material image is loaded, downsampled toward
                        // viewWidth.
                        if (!TextUtils.isEmpty(IconUrl)) {
                            if (!AdUtils2.isGifUrl(IconUrl)) {
                                imageView.setImageBitmap(AdInfoParser.getInstance().getBitmap(IconUrl));
                            } else {
                                AdImageManager.getInstance().load(IconUrl, new ImageCallback() {
                                    @Override
                                    public void onImageLoaded(ImageLoadResult result) {
                                        imageView.setImageMaterial(result);
                                    }
                                });
                            }
                        } else {
                            final AdMaterial adMaterial = adItem.getAdMaterial();
                            if (adMaterial != null) {
                                List<String> imageList = adMaterial.getUrls();
                                if (imageList != null && imageList.size() > 0) {
                                    String imageUrl = imageList.get(0);
                                    int sampleSize = BitmapUtils.getSampleSize(imageUrl, viewWidth, viewWidth);
                                    BitmapUtils.loadBitmapAsync(imageUrl, sampleSize, new BitmapLoadCallback() {
                                        @Override
                                        public void onImageLoaded(String url, Bitmap bitmap) {
                                            // The bitmap arrives asynchronously, so it is set only
                                            // if the activity is still alive.
                                            if (!activity.isFinishing() && bitmap != null) {
                                                imageView.setImageBitmap(bitmap);
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        iconLayout.addView(imageView, viewWidth, viewWidth);
                        // A close button sits in the top-right corner of the icon with 2 dp
                        // margins.
                        Bitmap closeIcon = AssetsTool.getBitmap(context,
                                "vivo_module_insert_ui_clickeye_float_close_icon.png");
                        AdImageView adImageView = new AdImageView(context);
                        adImageView.setImageBitmap(closeIcon);
                        adImageView.setOnADWidgetClickListener(new WidgetClickListener() {
                            @Override
                            public void onWidgetClick(View view, int downX, int downY, int upX, int upY, boolean clickTargetRange, AdEventModel.ClickType clickType) {
                                if (listener != null) {
                                    listener.onClickEyeClose();
                                }
                                long adShowTime = System.currentTimeMillis() - showTimeMillis;
                                // Closing the card reports reason 18 with the shown time, then
                                // release adds its reason-19 report if none was sent yet.
                                AdReportUtil.reportAdClose(adItem, params.getScene(), -1, 18, params.getExtraParamsJSON(), adShowTime);
                                release();
                            }
                        });
                        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        closeParams.topMargin = DisplayUtils.dpToPxByTypedValue(context, 2);
                        closeParams.rightMargin = DisplayUtils.dpToPxByTypedValue(context, 2);
                        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        iconLayout.addView(adImageView, closeParams);

                        floatView.addView(iconLayout, new LinearLayout.LayoutParams(viewWidth, viewWidth));

                        TextView titleView = new TextView(context);
                        titleView.setIncludeFontPadding(false);
                        titleView.setText(AdInfoUtil.getTitle(adItem));
                        titleView.setTextColor(ColorUtil2.parseColor("#333333"));
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        llParams.topMargin = DisplayUtils.dpToPx(context, 4);
                        llParams.gravity = Gravity.CENTER;
                        floatView.addView(titleView, llParams);
                        // The card is added at the decor view's origin and then translated to the
                        // same viewTX and viewTY as the animation target.
                        decorView.addView(floatView);
                        floatView.setTranslationX(viewTX);
                        floatView.setTranslationY(viewTY);
                        if (listener != null) {
                            listener.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Marks the countdown finished and shows a zero count, but only when the view is on screen;
     * release and skip both rely on this to stop any pending tick.
     */
    private void stopCountdown() {
        dismissed = true;
        countdown = 0;
        if (clickEyeView != null && clickEyeView.isShown()) {
            clickEyeView.setSkipText(countdown, isVideoAd);
        }
    }

    @Override
    public void handleNotShown() {
        // Once the view has been added, the ad counts as shown, so the base not-shown handling is
        // skipped.
        if (!added) {
            super.handleNotShown();
        }
    }

    /**
     * Asks the shared download-state manager about this ad's app; getAppInfo may give it null.
     */
    public int getAppDownloadState() {
        return AppDownloadStateManager.getInstance().getAppDownloadState(this.getAppInfo());
    }

    public AppInfo getAppInfo() {
        // App info is returned only when isAppAd() and isDownloadAd() hold and getAppMaterial() is non-null; otherwise the
        // download state is asked for null.
        if (adItem == null || !adItem.isAppAd() || adItem.getAppMaterial() == null || !adItem.isDownloadAd()) {
            return null;
        }

        return adItem.getDownloadAppInfo();
    }

    /**
     * Adds the root view only once, and only if the cached material file still exists. A missing
     * file reports error 40219 through onAdFailed and leaves added set. Any exception, such as an
     * empty URL list, is swallowed.
     */
    public void showClickEye() {
        try {
            if (clickEyeRootView != null && decorView != null && !added) {
                added = true;
                AdMaterial adMaterial = adItem.getAdMaterial();
                if (adMaterial != null) {
                    File file = new File(AdUtils2.getMaterialFilePath(adMaterial.getUrls().get(0)));
                    if (!file.exists()) {
                        listener.onAdFailed(new VivoAdError("没有广告素材，建议重试", 40219));
                        return;
                    }
                }
                decorView.addView(clickEyeRootView);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAdsLoaded(List<AdItem2> ads) {
        // closed is set by the base class; a released ad ignores late load results.
        if (closed) {
            VOpenLog.e("UnifiedInsertClickEyeAdWrap", "destroyed are not allowed to be used");
            return;
        }
        super.onAdsLoaded(ads);

        // Taken after super.onAdsLoaded, which is relied on to have set adItem.
        countdown = adItem.getCountdownSeconds();
        if (countdown <= 0) {
            countdown = 3;
        }
        adItem.setLoadTime(System.currentTimeMillis());
        if (!TextUtils.isEmpty(adItem.getAdMarkLogo())) {
            // The mark-logo download is given 800 ms as its time argument; either result is only
            // logged and does not change the show flow.
            AdMarkLogoInserter.insertMarkLogo(adItem, adItem.getAdMarkLogo(),
                    800L, new AdRequestTasks.SimpleAdCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.warn("UnifiedInsertClickEyeAdWrap", "InsertClickEye ad download ad mark logo success");
                        }

                        @Override
                        public void onError(AdError adError) {
                            Logger.warn("UnifiedInsertClickEyeAdWrap", "InsertClickEye ad download ad mark logo failed");
                        }
                    });
        }
    }

    @Override
    public void onError(AdError error) {
        // After close, errors are logged and not forwarded; otherwise they reach the listener as a
        // VivoAdError with the same message and code.
        if (closed) {
            VOpenLog.e("UnifiedInsertClickEyeAdWrap", "destroyed splash are not allowed to be used, 2");
            return;
        }
        super.onError(error);
        if (listener != null) {
            listener.onAdFailed(new VivoAdError(error.mErrorMsg, error.mErrorCode));
        }
    }

    @Override
    public void onAdReceived(AdItem2 ad) {
        if (closed) {
            VOpenLog.e("UnifiedInsertClickEyeAdWrap", "destroyed clickEye are not allowed to be used");
            return;
        }
        super.onAdReceived(ad);
        //切换屏幕方向
        if (ad.getOrientation() != DisplayUtils.getOrientationType(context)) {
            if (ad.getOrientation() == 2) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // A null view or any exception while building it becomes error 40219, which goes through
        // onError and then to onAdFailed.
        try {
            clickEyeRootView = createView(ad);
            if (clickEyeRootView != null && listener != null) {
                listener.onAdReady();
            } else {
                onError(new AdError(40219, "没有广告素材，建议重试", ad.getToken(),
                        ad.getRequestId(), ad.getMaterialIds()));
            }
        } catch (Exception e) {
            onError(new AdError(40219, "没有广告素材，建议重试", ad.getToken(),
                    ad.getRequestId(), ad.getMaterialIds()));
        }
    }

    /**
     * Same guard and forwarding as onError(AdError), for the variant that also carries the load
     * start time.
     */
    @Override
    public void onError(AdError error, long startLoadTime) {
        if (closed) {
            VOpenLog.e("UnifiedInsertClickEyeAdWrap", "destroyed clickEye are not allowed to be used, 2");
            return;
        }
        super.onError(error, startLoadTime);
        if (listener != null) {
            listener.onAdFailed(new VivoAdError(error.mErrorMsg, error.mErrorCode));
        }
    }

    /**
     * Tears the ad down after super.release(). It sends the reason-19 close report once,
     * unregisters the download helper, stops the countdown, removes the card and the root view
     * from the decor view, and detaches the attach listener so a later re-add does not report
     * exposure again.
     */
    @Override
    public void release() {
        super.release();
        if (!closeReported) {
            AdReportUtil.reportAdClose(adItem, params.getScene(), -1,
                    19, params.getExtraParamsJSON(),
                    System.currentTimeMillis() - showTimeMillis);
            closeReported = true;
        }
        AdDownloadManager.unregister(adItem);
        stopCountdown();
        if (decorView != null) {
            // Clearing added allows showClickEye to add the root view again.
            added = false;
            if (decorView.indexOfChild(floatView) > 0) {
                decorView.removeView(floatView);
            }

            if (decorView.indexOfChild(clickEyeRootView) > 0) {
                decorView.removeView(clickEyeRootView);
            }

        }
        if (clickEyeView != null) {
            clickEyeView.removeOnAttachStateChangeListener(attachListener);
        }
    }
}
