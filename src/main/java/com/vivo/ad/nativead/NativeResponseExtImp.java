package com.vivo.ad.nativead;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.ad.feedback.FeedBackView;
import com.vivo.ad.fiveelement.AppElement;
import com.vivo.ad.fiveelement.PrivacyAndPermissionView;
import com.vivo.ad.mobilead.AdClickHelper;
import com.vivo.ad.mobilead.AdDownloadManager;
import com.vivo.ad.mobilead.AdInfoParser;
import com.vivo.ad.mobilead.AdTouchListener;
import com.vivo.ad.mobilead.DiskCache;
import com.vivo.ad.mobilead.PendingTaskManager;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.ViewVisibilityUtils;
import com.vivo.ad.model.AdContent;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdLinkInfo;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.ShakeReportData;
import com.vivo.ad.model.VideoInfo;
import com.vivo.ad.view.AdActionViewBuilder;
import com.vivo.ad.mobilead.AdBase;
import com.vivo.ad.view.AdAnimationView;
import com.vivo.ad.view.AdMaterialValidator;
import com.vivo.ad.view.AdTagView;
import com.vivo.ad.view.AnimationActionView;
import com.vivo.ad.view.IActionView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.ad.view.nativead.NativeAdItem;
import com.vivo.ad.view.nativead.NativeVideoView;
import com.vivo.ad.view.nativead.VivoNativeAdContainer;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppDownloadStateManager;
import com.vivo.mobilead.appstatus.AppDownloadStateMonitor;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.AdClickInfo;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.AdLayoutStyle;
import com.vivo.mobilead.nativead.NativeVideoController;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.UnLockListener;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.base.callback.SafeMediaListener;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdClickComplianceUtil;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.AdStyleUtils;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DSPReportUtils;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.DisplayUtils2;
import com.vivo.mobilead.util.JumpUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.StringNumberParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生信息流广告(ExtAd版)的实现类
 */
public class NativeResponseExtImp implements NativeResponseExt, NativeResponse {
    private static final String TAG = "NativeResponseExtImp";
    /**
     * 广告是否已曝光
     */
    private boolean exposed = false;
    /**
     * 广告是否已被点击
     */
    private boolean clicked = false;
    /**
     * 广告item
     */
    private AdItem2 adItem;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 点击前执行的解锁动作
     */
    private ActionUnLock actionUnLock;
    /**
     * 点击坐标
     */
    private int viewX = -999;
    /**
     * viewX/viewY and rawX/rawY hold the coordinates of the most recent click, with -999 as the
     * sentinel for unknown; a shake passes -999 because it has no touch point. Tap handlers fill
     * them from the container's position, and touch gestures fill them from the touch event.
     */
    private int viewY = -999;
    private int rawX = -999;
    private int rawY = -999;
    /**
     * Measured by cacheViewBounds from the first two entries of the container's location and
     * visible-bounds arrays, and -999 until then. The same values are reused in every later show
     * and click report.
     */
    private int containerWidth = -999;
    private int containerHeight = -999;
    private int contentWidth = -999;
    private int contentHeight = -999;
    /**
     * 展示时间
     */
    private long showTime;
    /**
     * Created lazily by the first click or by the delayed visibility check and then reused, so the
     * download manager always receives the same helper for this ad.
     */
    private AdClickHelper adTask;
    /**
     * 广告素材
     */
    private AdMaterial adMaterial;
    /**
     * 广告回调
     */
    private NativeAdExtListener extListener;
    /**
     * 按钮view
     */
    private View buttonView;
    /**
     * Holds the views last passed to bindContainer, including null entries. It is replaced only
     * when a non-empty list arrives, and destroy clears it.
     */
    private List<View> clickViews;
    /**
     * 广告容器
     */
    private VivoNativeAdContainer adContainer;
    /**
     * 关闭按钮
     */
    private ImageView closeView;
    /**
     * Visibility phase driven by the post-click scroll listener: 0 before any check, 1 after
     * scheduleEviction found the container still tagged with this ad, and 2 after onViewHidden.
     * The scroll listener compares against it so that repeated scroll events do not redo a
     * transition that has already taken effect.
     */
    private int visibleState;
    /**
     * 请求参数实体类
     */
    private BaseAdParams adParams;
    /**
     * 视频控制器
     */
    private MediaController<NativeAdItem> videoController;
    /**
     * 视频播放的时长
     */
    private long videoPosition;
    /**
     * 是否发过播放总时长上报
     */
    private boolean reportedPlay;
    /**
     * 上一次开始播放的时间
     */
    private long videoStartTime;
    /**
     * Non-null means a host download listener is registered with AppDownloadStateMonitor under
     * this ad's id. unbindDownloadListener uses this to decide whether there is anything to undo.
     */
    private AppDownloadListener downloadListener;
    /**
     * Set only by bindWidgetViews from the filter views. When it is present, the filter-view
     * registerView skips adding its own feedback view, and the filter-view video variant attaches
     * it to the video item.
     */
    private FeedBackView feedBackView;
    /**
     * Guards addScrollListener so that only one scroll listener is added per container; destroy
     * resets it.
     */
    private boolean scrollListenerAdded;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * Kept so the listener can be removed from the old container when bindContainer rebinds or
     * when destroy runs.
     */
    private ViewTreeObserver.OnWindowAttachListener windowAttachListener;
    /**
     * Receives the bidding show, win and loss calls; each call site checks for null and skips when
     * there is no notifier.
     */
    private AdBase biddingNotifier;
    /**
     * Created once by addCloseView and shared by every later close view, so a corner chosen
     * through bindCloseView survives a rebind. It stays null until a close view has been added.
     */
    private FrameLayout.LayoutParams closeParams;

    /**
     * Caches the material from the ad item; a null item leaves adMaterial null, which getDesc and
     * getImgUrls turn into null results. The click-view list starts empty so that bindContainer
     * can clear and refill it.
     */
    public NativeResponseExtImp(AdBase biddingAdBase, AdItem2 adItem, Context context, BaseAdParams adParams,
                                NativeAdExtListener listener) {
        this.adItem = adItem;
        this.context = context;
        this.extListener = listener;
        this.adParams = adParams;
        this.biddingNotifier = biddingAdBase;
        if (adItem != null) {
            adMaterial = adItem.getAdMaterial();
        }
        clickViews = new ArrayList<View>();
    }


    /**
     * Handles taps on plain click views and on the container itself. If the bit-8 compliance check
     * fails the tap is dropped; otherwise it records the container position, marks click area 1,
     * sends the DSP touch and click reports and forwards the tap as click type 1.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!AdClickComplianceUtil.checkBit8(adItem)) {
                return;
            }
            // Type-8 ads set the skip-page flag that is later passed to JumpUtils and to the click
            // report.
            boolean isSkipPage = AdTypeChecker.isAdType8(adItem);
            if (adContainer != null) {
                viewX = (int) adContainer.getX();
                viewY = (int) adContainer.getY();
                rawX = (int) adContainer.getRawX();
                rawY = (int) adContainer.getRawY();
            }
            adItem.setClickArea(1);
            DSPReportUtils.reportTouchPosition(view, adItem, AdEventModel.ActionType.VIDEO_DSP, rawX, rawY, viewX, viewY, null,
                    AdEventModel.ClickType.CLICK);
            DSPReportUtils.reportClick(adItem);
            performClickWithUnlock(1, rawX, rawY, viewX, viewY, isSkipPage, 0, 0,
                AdEventModel.ClickType.CLICK, buildClickExtras(view));
        }
    };

    /**
     * Button taps skip the compliance check that content and video taps go through. They mark
     * click area 2 and forward as click type 2, which handleClick later maps to AdClickInfo type
     * 2.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adContainer != null) {
                viewX = (int) adContainer.getX();
                viewY = (int) adContainer.getY();
                rawX = (int) adContainer.getRawX();
                rawY = (int) adContainer.getRawY();
            }
            boolean isSkipPageWeb = AdTypeChecker.isAdType9(adItem);
            adItem.setClickArea(2);
            DSPReportUtils.reportTouchPosition(view, adItem, AdEventModel.ActionType.VIDEO_DSP, rawX, rawY, viewX, viewY, null, 
                    AdEventModel.ClickType.CLICK);
            DSPReportUtils.reportClick(adItem);
            performClickWithUnlock(2, rawX, rawY, viewX, viewY, isSkipPageWeb, 0, 0,
                AdEventModel.ClickType.CLICK, buildClickExtras(view));
        }
    };


    /**
     * Taps on NativeVideoView click views are gated by the bit-7 compliance check. They mark click
     * area 5 but forward as click type 3.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!AdClickComplianceUtil.checkBit7(adItem)) {
                return;
            }
            if (adContainer != null) {
                viewX = (int) adContainer.getX();
                viewY = (int) adContainer.getY();
                rawX = (int) adContainer.getRawX();
                rawY = (int) adContainer.getRawY();
            }
            boolean isSkipPage = AdTypeChecker.isAdType7(adItem);
            adItem.setClickArea(5);
            DSPReportUtils.reportTouchPosition(view, adItem, AdEventModel.ActionType.VIDEO_DSP, rawX, rawY, viewX, viewY, null,
                    AdEventModel.ClickType.CLICK);
            DSPReportUtils.reportClick(adItem);
            performClickWithUnlock(3, rawX, rawY, viewX, viewY, isSkipPage, 0, 0,
                AdEventModel.ClickType.CLICK, buildClickExtras(view));
        }
    };

    /**
     * Clicks raised from inside the video item. Only non-button clicks can be blocked by
     * shouldBlockClick. The click type becomes 2 for button clicks and 3 otherwise, and the DSP
     * click type comes from the caller instead of being fixed to CLICK.
     */
    private WidgetClickListener widgetClickListener = new WidgetClickListener() {
        @Override
        public void onWidgetClick(View view, int clickX, int clickY, int clickRawX, int clickRawY, boolean isButtonClick,
                                  AdEventModel.ClickType clickTypeDsp) {
            if (!isButtonClick) {
                if (AdClickComplianceUtil.shouldBlockClick(view, adItem)) {
                    return;
                }
            }
            if (adContainer != null) {
                viewX = (int) adContainer.getX();
                viewY = (int) adContainer.getY();
                rawX = (int) adContainer.getRawX();
                rawY = (int) adContainer.getRawY();
            }
            // For widget clicks the skip-page flag depends on both the clicked view and the ad.
            boolean isSkipPage = AdTypeChecker.isViewMatchingAd(view, adItem);
            performClickWithUnlock(isButtonClick ? 2 : 3, rawX, rawY, viewX, viewY, isSkipPage, 0, 0,
                clickTypeDsp, buildClickExtras(view));
        }
    };

    /**
     * Receives slide and shake gestures from the action view built in getActionView and turns both
     * into button-type clicks (type 2).
     */
    private AdTouchListener touchListener = new AdTouchListener() {
        @Override
        public void onWidgetAction(int slideType, double slideDistance, View view, int touchRawX, int touchRawY, int touchX, int touchY) {
            handleTouch(view, touchRawX, touchRawY, touchX, touchY, 0, 0, AdEventModel.ClickType.SLIDE);
        }

        @Override
        public void onShake(double sensorAngle, double sensorSpeed) {
            // A shake has no touch point, so all four coordinates are -999 and the sensor angle
            // and speed are carried instead.
            handleTouch(null, -999, -999, -999, -999, sensorAngle, sensorSpeed, AdEventModel.ClickType.SHAKE);
        }

        // Stores the gesture coordinates in the shared fields and builds the same layout snapshot
        // as buildClickExtras, without the current-view alpha and click bounds. It then forwards
        // the click with the gesture's DSP type. For example, a slide passes 0 for both angle and
        // speed, while a shake passes its sensor readings.
        private void handleTouch(View view, int touchRawX, int touchRawY, int touchX, int touchY, double sensorAngle, double sensorSpeed, AdEventModel.ClickType clickTypeDsp) {
            NativeResponseExtImp.this.rawX = touchRawX;
            NativeResponseExtImp.this.rawY = touchRawY;
            NativeResponseExtImp.this.viewX = touchX;
            NativeResponseExtImp.this.viewY = touchY;
            boolean isSkipPage = AdTypeChecker.isTargetAd(true, adItem);
            AdLayoutStyle adLayoutStyle = new AdLayoutStyle();
            adLayoutStyle.adAlpha = ViewVisibilityUtils.getAlphaChain(adContainer);
            adLayoutStyle.btnAlpha = String.valueOf(ViewVisibilityUtils.getAlphaPercent(buttonView));
            adLayoutStyle.adCoordinate = ViewVisibilityUtils.getScreenBounds(adContainer);
            adLayoutStyle.btnCoordinate = ViewVisibilityUtils.getScreenBounds(buttonView);
            adLayoutStyle.adAreaCover = ViewVisibilityUtils.getOverlapInfo(adContainer);
            performClickWithUnlock(2, touchRawX, touchRawY, touchX, touchY, isSkipPage, sensorAngle, sensorSpeed, clickTypeDsp, adLayoutStyle);
        }
    };

    /**
     * 解绑定app的下载监听
     */
    private void unbindDownloadListener() {
        // Does nothing unless a listener is held, so calling it twice or before
        // setDownloadListener has no effect. Otherwise it removes the monitor entry for this ad id
        // and clears the bound flag on the ad status.
        if (downloadListener != null) {
            if (adItem != null) {
                AppDownloadStateMonitor.getInstance().unregisterListener(adItem.getAdId());
            }
            downloadListener = null;
            if (adItem != null && adItem.getAdStatus() != null) {
                adItem.getAdStatus().setDownloadListenerBound(false);
            }
        }
    }

    /**
     * Waits 100 ms after a scroll finds the container visible. It then checks that the container
     * still carries this ad's id as its tag, compared by reference, so only the string stored by
     * bindContainer matches. If so, it marks the state visible, drops any pending task for the ad
     * and registers the ad with the download manager again, creating the click helper if no click
     * has made one.
     */
    private void scheduleEviction() {
        if (adItem == null || adContainer == null) {
            return;
        }
        adContainer.postDelayed(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // adContainer is read again inside the runnable because destroy may have nulled it
                // during the delay.
                if (adContainer == null) {
                    return;
                }
                Object tag = adContainer.getTag();
                if (tag == adItem.getAdId()) {
                    visibleState = 1;
                    PendingTaskManager.getInstance().removeTask(adItem.getAdId());
                    if (adTask == null) {
                        adTask = new AdClickHelper(context, adItem);

                    }
                    AdDownloadManager.register(adItem, adTask);
                }
            }
        }, 100);

    }

    /**
     * Marks the container hidden and unregisters the ad from the download manager, unless
     * PendingTaskManager still holds a task for this ad id, in which case the registration is
     * kept. Called from the scroll listener, the close button and destroy.
     */
    private void onViewHidden() {
        if (adItem == null) {
            return;
        }
        visibleState = 2;
        if (!PendingTaskManager.getInstance().hasTask(adItem.getAdId())) {
            AdDownloadManager.unregister(adItem);
        }
    }

    /**
     * Skips the work once all four sizes are known; if any of them is still -999, it measures
     * again. Each pair is updated only when its array has at least two entries, so a null or short
     * array leaves that pair at -999.
     */
    private void cacheViewBounds() {
        if (containerWidth != -999 && containerHeight != -999 &&
                contentWidth != -999 && contentHeight != -999) {
            return;
        }
        if(adContainer == null){
            return;
        }
        int[] location = DisplayUtils2.getViewLocation(adContainer);
        int[] visibility = DisplayUtils2.getVisibleBounds(adContainer);
        if (location != null && location.length >= 2) {
            containerWidth = location[0];
            containerHeight = location[1];
        }
        if (visibility != null && visibility.length >= 2) {
            contentWidth = visibility[0];
            contentHeight = visibility[1];
        }
    }

    /**
     * 在容器中添加关闭按钮
     */
    private View addCloseView(VivoNativeAdContainer container) {
        // Any close view from an earlier bind is removed first, so rebinding does not stack close
        // buttons.
        ImageView oldCloseView = closeView;
        if (oldCloseView != null && container != null) {
            container.removeView(oldCloseView);
        }
        closeView = new ImageView(context);
        closeView.setImageBitmap(AssetsTool.getBitmap(context, "vivo_module_biz_ui_banner_close_bg_normal.png"));
        // The button is 16 dp square with an 8 dp right margin at the top-right. These parameters
        // are built only on the first call.
        if (closeParams == null) {
            int sizePx = DisplayUtils.dpToPx(context, 16);
            int marginPx = DisplayUtils.dpToPx(context, 8);
            closeParams = new FrameLayout.LayoutParams(sizePx, sizePx);
            closeParams.rightMargin = marginPx;
            closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        }
        closeView.setLayoutParams(closeParams);
        // A close tap reports the close once per ad status, with the show duration in ms since
        // exposure. It then hides the container with INVISIBLE, which keeps its layout space,
        // resets the video, sends the play duration report with category 2, updates the download
        // registration and notifies the host.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adItem != null && adItem.getAdStatus() != null && !adItem.getAdStatus().isClosed()) {
                    adItem.getAdStatus().setClosed(true);
                    long showDuration = System.currentTimeMillis() - showTime;
                    AdReportUtil.reportAdClose(adItem, -1, -1, 20, adParams.getExtraParamsJSON(), showDuration);
                }
                if (adContainer != null) {
                    adContainer.setVisibility(View.INVISIBLE);
                }
                if (videoController != null) {
                    videoController.reset();
                }
                reportPlayDuration("2");
                onViewHidden();
                if (extListener != null) {
                    extListener.onAdClose(NativeResponseExtImp.this);
                }
            }
        });
        container.addView(closeView);
        return closeView;
    }


    /**
     * Moves an existing close button to a corner. It has no effect when the ad config disables the
     * button, or before addCloseView has created closeParams, that is, before a registerView call
     * on an ad with the button enabled. Each corner sets an 8 dp margin only on the side it
     * touches.
     */
    @Override
    public void bindCloseView(ClosePosition position) {
        if (adItem == null || adItem.getAdConfig() == null ||
                !adItem.getAdConfig().isCloseButtonEnabled()) {
            return;
        }
        if (closeParams == null)
            return;
        int marginDp = DisplayUtils.dpToPx(context, 8);
        if (position == ClosePosition.LEFT_TOP) {
            closeParams.gravity = Gravity.LEFT | Gravity.TOP;
            closeParams.leftMargin = marginDp;
        } else if (position == ClosePosition.RIGHT_TOP) {
            closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
            closeParams.rightMargin = marginDp;
        } else if (position == ClosePosition.LEFT_BOTTOM) {
            closeParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            closeParams.leftMargin = marginDp;
        } else if (position == ClosePosition.RIGHT_BOTTOM) {
            closeParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            closeParams.rightMargin = marginDp;
        }
        closeView.setLayoutParams(closeParams);
    }

    /**
     * Tears down in an order the later steps rely on. The play duration report runs before the
     * video controller reset, and onViewHidden runs while the ad item is still set. Both observer
     * listeners are removed while adContainer still points at the container, because adContainer
     * is nulled last. Clearing the scroll flag lets a later bind add a new scroll listener.
     */
    @Override
    public void destroy() {
        unbindDownloadListener();
        reportPlayDuration("2");
        if (videoController != null) {
            videoController.reset();
        }
        onViewHidden();
        if (clickViews != null) {
            clickViews.clear();
        }
        removeWindowAttachListener();
        if (adContainer != null && scrollChangedListener != null) {
            ViewTreeObserver observer = adContainer.getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws when used, so removal is skipped
            // in that case; the listener field is still dropped below.
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollChangedListener);
            }
        }
        scrollChangedListener = null;
        scrollListenerAdded = false;
        adContainer = null;
    }

    /**
     * Detaches the window listener from the container currently held. bindContainer calls this
     * before switching adContainer, so the listener removed is the old container's.
     */
    private void removeWindowAttachListener() {
        if (adContainer != null && windowAttachListener != null) {
            ViewTreeObserver observer = adContainer.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnWindowAttachListener(windowAttachListener);
            }
        }
        windowAttachListener = null;
    }

    /**
     * Returns -1 with no ad item and 2 when the item has no app detail. Otherwise it returns 1 if
     * the detail's package is installed on this device and 0 if not.
     */
    @Override
    public int getAPPStatus() {
        if (adItem == null) {
            return -1;
        }
        AdLinkInfo adLinkInfo = adItem.getAppDetail();
        if (adLinkInfo != null) {
            boolean isInstance = AdShowChecker.isAppInstalled(context, adLinkInfo.getPackageName());
            if (isInstance) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }


    /**
     * Builds the action view only when hasActionData is true, wiring in touchListener so that
     * gestures become clicks. A result is returned only when the builder produced an
     * AdAnimationView, wrapped as AnimationActionView. Any other view gives null, and so does
     * missing data, which is reported through AdMaterialValidator.reportError.
     */
    @Override
    public IActionView getActionView() {
        if(hasActionData()){
            AdActionViewBuilder adActionViewBuilder = new AdActionViewBuilder(context, adItem, DisplayUtils.getOrientation(context), null, touchListener);
            adActionViewBuilder.setMaterialValidator(new AdMaterialValidator(adItem, null, 3, adParams != null ? adParams.getExtraParamsJSON() : ""));
            adActionViewBuilder.setStyle(2);
            View adActionView = adActionViewBuilder.build();
            if (adActionView instanceof AdAnimationView) {
                    AdAnimationView adAnimationView = (AdAnimationView) adActionView;
                    return new AnimationActionView(adAnimationView);
                }
        }else{
            AdItem2 adItem = this.adItem;
            BaseAdParams adParams = this.adParams;
            AdMaterialValidator.reportError(adItem, adParams != null ? adParams.getExtraParamsJSON() : "", 3);
        }
        return null;
    }

    /**
     * Loads a fixed bundled asset bitmap through AssetsTool; the result does not depend on the ad
     * item.
     */
    @Override
    public Bitmap getAdLogo() {
        return AssetsTool.getBitmap(context, "vivo_module_biz_ui_splash_logo_img.png");
    }

    /**
     * Passes types 1, 8 and 10 through unchanged and folds every other type into 2; -1 means there
     * is no ad item. For example, an item of type 9 is returned as 2.
     */
    @Override
    public int getAdType() {
        if (adItem == null) {
            return -1;
        }
        int adType = adItem.getAdType();
        if (adType == 1) {
            return 1;
        } else if (adType == 8) {
            return 8;
        } else if (adType == 10) {
            return 10;
        } else {
            return 2;
        }
    }

    @Override
    public int getAppDownloadState() {
        // Returns the download state for getAppInfo's result, which is null unless the ad is a
        // download app ad.
        AppInfo appInfo = getAppInfo();
        return AppDownloadStateManager.getInstance().getAppDownloadState(appInfo);
    }

    @Override
    public AppInfo getAppInfo() {
        // Non-null only when the item is an app ad that has app detail and is also a download ad.
        AppInfo appInfo = null;
        if (adItem != null && adItem.isAppAd() && adItem.getAppDetail() != null) {
            boolean isApp = adItem.isDownloadAd();
            if (isApp) {
                appInfo = AppInfo.from(adItem);
            }
        }
        return appInfo;
    }

    @Override
    public AppElement getAppMiitInfo() {
        // Copies seven app detail fields into a new AppElement only when AdValidator accepts the
        // item. Otherwise it returns null, including when there is no app detail.
        AppElement appElement = null;
        if (adItem != null && adItem.getAppDetail() != null) {
            if (AdValidator.isMiitInfoValid(adItem)) {
                appElement = new AppElement();
                AdMaterial2 adMaterial2 = adItem.getAppDetail();
                appElement.setSize(adMaterial2.getSize());
                appElement.setDeveloper(adMaterial2.getDeveloper());
                appElement.setPermissionList(adMaterial2.getPermissionList());
                appElement.setPrivacyPolicyUrl(adMaterial2.getPrivacyPolicyUrl());
                appElement.setVersionName(adMaterial2.getVersionName());
                appElement.setName(adMaterial2.getName());
                appElement.setDescription(adMaterial2.getDescription());
            }
        }
        return appElement;
    }

    @Override
    public String getBtnText() {
        // Falls back to a fixed label when AdActionUtils yields null or empty text, so the
        // returned text is never empty.
        String buttonText = AdActionUtils.getButtonText(context, adItem);
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = "查看详情";
        }
        return buttonText;
    }

    @Override
    public String getDesc() {
        return adMaterial != null ? adMaterial.getDescription() : null;
    }

    @Override
    public String getIconUrl() {
        // Returns whatever AdActionUtils.getDeepLinkUrl gives for the item; isGifIconUrl works on
        // this same value.
        return AdActionUtils.getDeepLinkUrl(adItem);
    }

    @Override
    public int[] getImgDimensions() {
        // Parses a width*height string from the material; for example, "640*360" is split on the
        // literal asterisk into 640 and 360. It returns {0, 0} when the item, the material or the
        // string is missing, and keeps {0, 0} when the string has no asterisk.
        int[] size = new int[]{0, 0};
        if (adItem == null || adItem.getAdMaterial() == null ||
                TextUtils.isEmpty(adItem.getAdMaterial().getDimensions())) {
            return size;
        }
        String adSize = adItem.getAdMaterial().getDimensions();
        if (adSize.contains("*")) {
            String sizeStr[] = adItem.getAdMaterial().getDimensions().split("\\*");
            int width = StringNumberParser.parseInt(sizeStr[0]);
            int height = StringNumberParser.parseInt(sizeStr[1]);
            size[0] = width;
            size[1] = height;
        }
        return size;
    }

    @Override
    public List<String> getImgUrls() {
        return adMaterial != null ? adMaterial.getImageUrls() : null;
    }

    @Override
    public int getMaterialMode() {
        return AdStyleUtils.getAdStyle(adItem);
    }

    @Override
    public int getPrice() {
        // -3 means there is no ad item and -1 means bid mode 0; any other bid mode returns the
        // item's price.
        if (adItem == null) {
            return -3;
        }
        if (adItem.getBidMode() == 0) {
            return -1;
        }
        return adItem.getPrice();
    }

    @Override
    public String getPriceLevel() {
        // Returns an empty string, never null.
        return adItem != null && adItem.getPriceLevel() != null ? adItem.getPriceLevel() : "";
    }


    @Override
    public String getRequestId() {
        // Returns an empty string when there is no ad item, and otherwise whatever the item holds.
        return adItem != null ? adItem.getRequestId() : "";
    }

    @Override
    public String getTitle() {
        return AdInfoUtil.getTitle(adItem);
    }

    @Override
    public boolean hasActionData() {
        // True only when the content enables at least one of the slide, shake or click actions, is
        // itself enabled, and its resource URL is already present in DiskCache.
        boolean hasData = false;
        if (adItem != null) {
            AdContent adContent = adItem.getAdContent();
            if (adContent != null && (adContent.isSlideAction() || adContent.isShakeAction() || adContent.isClickAction())
                    && adContent.isEnabled() && DiskCache.getInstance().contains(adContent.getResourceUrl())) {
                hasData = true;
            }
        }
        return hasData;
    }

    @Override
    public boolean isGifIconUrl() {
        // The suffix check is case-sensitive, so an icon URL ending in ".GIF" returns false.
        String iconUrl = getIconUrl();
        if (!TextUtils.isEmpty(iconUrl) && iconUrl.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        // Does nothing until a video registerView has created a controller.
        if (videoController != null) {
            videoController.pause();
        }
    }

    @Override
    public void registerView(VivoNativeAdContainer adContainer, List<View> clickableViews, View button) {
        // Binds the container, then removes the first child whose class simple name matches
        // FeedBackView, and adds a fresh one at the bottom-right when the item has feedback
        // reasons. Matching by simple name also removes a view of another class with that name.
        // Stopping after the first removal matters because childCount was read before anything was
        // removed.
        if (adContainer == null) {
            return;
        }
        bindContainer(adContainer, clickableViews, button);
        // 移除容器中已存在的反馈view
        int childCount = adContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = adContainer.getChildAt(i);
            try {
                String simpleName = child.getClass().getSimpleName();
                if (simpleName.equals(FeedBackView.class.getSimpleName())) {
                    adContainer.removeView(child);
                    break;
                }
            } catch (Exception ex) {

            }
        }
        if (adItem.getFeedbackReasons() != null && adItem.getFeedbackReasons().size() > 0) {
            FeedBackView feedBackView = new FeedBackView(context);
            feedBackView.setId(AdMarkLogoInserter.generateViewId());
            feedBackView.setFeedback(adItem, adParams == null ? "" :
                    adParams.getExtraParamsJSON(), null, null);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            adContainer.addView(feedBackView, layoutParams);
        }
    }

    @Override
    public void sendLossNotification(int price, int reason) {
        // Forwards the price and reason to the bidding notifier's onSizeChanged; nothing happens
        // without a notifier.
        if (biddingNotifier != null) {
            biddingNotifier.onSizeChanged(price, reason);
        }
    }

    @Override
    public void sendWinNotification(int price) {
        // Forwards the price to the bidding notifier's onStatusChanged; nothing happens without a
        // notifier.
        if (biddingNotifier != null) {
            biddingNotifier.onStatusChanged(price);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
        // A null listener unbinds instead of registering, and non-download ads ignore the call.
        // Otherwise the listener is added to the monitor under the ad id, the setting is reported
        // and the ad status is flagged as bound; unbindDownloadListener reverses both the monitor
        // entry and the flag.
        if (listener == null) {
            unbindDownloadListener();
            return;
        }
        if (adItem == null || !adItem.isDownloadAd()) {
            return;
        }
        downloadListener = listener;
        AppDownloadStateMonitor.getInstance().addListener(adItem.getAdId(), downloadListener);
        AdReportUtil.reportDownloadListenerSet(false, adItem);
        if (adItem.getAdStatus() != null) {
            adItem.getAdStatus().setDownloadListenerBound(true);
        }
    }

    @Override
    public void start() {
        // Does nothing until a video registerView has created a controller.
        if (videoController != null) {
            videoController.start();
        }
    }

    private void performClickWithUnlock(int clickType, int x, int y, int rawX, int rawY, boolean isSkipPageWeb, double viewX, double viewY, AdEventModel.ClickType clickTypeDsp, AdLayoutStyle exInfo) {
        // When an ActionUnLock is set, the click waits for its result. Success runs handleClick;
        // failure only reports the failed unlock, and the click is dropped. The two double
        // arguments reach handleClick as sensor angle and speed, and taps pass 0 for both.
        if (actionUnLock != null) {
            actionUnLock.doAciton(new UnLockListener() {
                @Override
                public void unLock(boolean isUnLock) {
                    if (isUnLock) {
                        handleClick(clickType, x, y, rawX, rawY, isSkipPageWeb, viewX,  viewY, clickTypeDsp, exInfo);
                    } else {
                        String extras = adParams == null
                                ? ""
                                : adParams.getExtraParamsJSON();
                        AdReportUtil.reportUnlockFailed(context, adItem, extras, isSkipPageWeb);
                    }
                }
            });
        } else {
            handleClick(clickType, x, y, rawX, rawY, isSkipPageWeb, viewX,  viewY, clickTypeDsp, exInfo);
        }
    }

    private void handleClick(int clickType, int x, int y, int rawX, int rawY, boolean isSkipPageWeb, double sensorAngle, double sensorSpeed, AdEventModel.ClickType clickTypeDsp, AdLayoutStyle exInfo) {
        // Does nothing until the pre-draw listener has marked the ad exposed, so taps before the
        // first visible draw are lost. Otherwise it cancels any pending task, registers the ad
        // with the download manager, starts scroll tracking, reports the click through both
        // AdReportUtil and AdReporter, and notifies the host.
        if (exposed) {
            if (adTask == null) {
                adTask = new AdClickHelper(context, adItem);
            }
            PendingTaskManager.getInstance().cancelTask(adItem.getAdId());
            AdDownloadManager.register(adItem, adTask);
            addScrollListener();
            // The jump runs only when ViewVisibilityUtils finds the ad displayable with this
            // layout snapshot; otherwise the reported jump type is -1.
            int jumpType = ViewVisibilityUtils.isAdDisplayable(adItem, exInfo)
                    ? JumpUtils.handleClick(context, adItem, adParams.getExtraParamsJSON(), adParams.getScene(), isSkipPageWeb)
                    : -1;
            AdReportUtil.reportClick(isSkipPageWeb, adItem, adParams.getExtraParamsJSON(),
                    clickType, jumpType, adParams.getScene(),x, y, rawX,
                    rawY, false, 1, exInfo);
            // Setting clicked enables the scroll listener's checks and stops any later play
            // duration report.
            clicked = true;
            // Measures again if any size is still -999, so the click event below carries real
            // sizes when they are available.
            cacheViewBounds();
            // The shake data wraps the ad content together with the angle and speed, both of which
            // are 0 for taps.
            ShakeReportData shakeData = new ShakeReportData(adItem.getAdContent());
            shakeData.setSensorAngle(sensorAngle);
            shakeData.setSensorSpeed(sensorSpeed);
            AdReporter.reportAdEvent(adItem, AdEventModel.ActionType.CLICK, x, y, rawX, rawY, containerWidth, containerHeight, contentWidth, contentHeight, shakeData, clickTypeDsp, "");
            if (extListener != null) {
                AdClickInfo adClickInfo = null;
                // AdClickInfo is sent only when the item enables it. Click type 2 (button, widget
                // button or gesture) maps to 2, while types 1 and 3 map to 1.
                if (adItem != null && adItem.isClickInfoEnabled()) {
                    adClickInfo = new AdClickInfo(clickType == 2 ? 2 : 1);
                }
                extListener.onClick(this, adClickInfo);
            }
        }
    }

    @Override
    public void registerView(VivoNativeAdContainer container, List<View> clickViews, View buttonView, List<View> filterViews) {
        // Wires up privacy and feedback views from filterViews before binding, so that a host
        // FeedBackView found there is stored in feedBackView and prevents a second feedback view
        // from being created below.
        if (container == null) {
            return;
        }
        bindWidgetViews(filterViews);
        bindContainer(container, clickViews, buttonView);
        // 进行去重，避免重复添加
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            try {
                String simpleName = child.getClass().getSimpleName();
                if (simpleName.equals(FeedBackView.class.getSimpleName())) {
                    container.removeView(child);
                    break;
                }
            } catch (Exception ex) {
            }
        }
        if (feedBackView != null) {
            return;
        }
        if (adItem.getFeedbackReasons() != null && adItem.getFeedbackReasons().size() > 0) {
            FeedBackView feedBackView = new FeedBackView(context);
            feedBackView.setId(AdMarkLogoInserter.generateViewId());
            feedBackView.setFeedback(adItem, adParams == null ? "" :
                    adParams.getExtraParamsJSON(), null, null);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            container.addView(feedBackView, layoutParams);
        }
    }

    @Override
    public void registerView(VivoNativeAdContainer container, List<View> clickViews, View buttonView, FeedBackView feedBackView) {
        // Uses the host's FeedBackView, giving it the ad tag view, and adds no feedback view of
        // its own.
        if (feedBackView != null) {
            setupFeedBackView(feedBackView);
        }
        bindContainer(container, clickViews, buttonView);
    }

    private void bindContainer(VivoNativeAdContainer container, List<View> clickViews, View buttonView) {
        // Shared by every registerView. NativeVideoView entries get the video listener, while
        // other entries and the container itself get the content listener. Null entries get no
        // listener but are still stored. A null or empty list leaves the earlier views and their
        // listeners untouched.
        if (clickViews != null && clickViews.size() > 0) {
            if (this.clickViews == null) {
                this.clickViews = new ArrayList<View>();
            } else {
                this.clickViews.clear();
            }
            for (View view : clickViews) {
                if (view != null) {
                    if (view instanceof NativeVideoView) {
                        view.setOnClickListener(videoClickListener);
                    } else {
                        view.setOnClickListener(contentClickListener);
                    }
                }
                this.clickViews.add(view);
            }
        }
        if (buttonView != null) {
            this.buttonView = buttonView;
            buttonView.setOnClickListener(buttonClickListener);
        }
        // Must run before adContainer is reassigned, because it removes the listener from the
        // container currently held.
        removeWindowAttachListener();
        adContainer = container;
        // The ad id tag is what the delayed eviction check and the scroll listener compare against
        // to tell whether the container still shows this ad.
        adContainer.setTag(adItem.getAdId());
        adContainer.setOnClickListener(contentClickListener);
        final ViewTreeObserver observer = adContainer.getViewTreeObserver();
        // The listener stays until a draw finds the container shown; that draw sends the show
        // reports and removes the listener. Exposure, showTime and the host and bidder callbacks
        // happen only on the first such draw for this object, so a rebind reports the show again
        // without a second onAdShow. Returning true lets every draw proceed.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (adContainer != null && adContainer.isShown()) {
                    if (!exposed) {
                        exposed = true;
                        showTime = System.currentTimeMillis();
                        cacheViewBounds();
                        if (extListener != null) {
                            extListener.onAdShow(NativeResponseExtImp.this);
                        }
                        if (biddingNotifier != null) {
                            biddingNotifier.reportBiddingShow(adItem, 1, adItem.getReportPrice(), 0);
                        }
                    }
                    AdLayoutStyle adLayoutStyle = new AdLayoutStyle();
                    adLayoutStyle.adAlpha = ViewVisibilityUtils.getAlphaChain(adContainer);
                    adLayoutStyle.btnAlpha = String.valueOf(ViewVisibilityUtils.getAlphaPercent(NativeResponseExtImp.this.buttonView));
                    adLayoutStyle.adCoordinate = ViewVisibilityUtils.getScreenBounds(adContainer);
                    adLayoutStyle.btnCoordinate = ViewVisibilityUtils.getScreenBounds(NativeResponseExtImp.this.buttonView);
                    adLayoutStyle.adAreaCover = ViewVisibilityUtils.getOverlapInfo(adContainer);
                    // The sizes are still -999 if cacheViewBounds could not measure them.
                    AdReportUtil.reportShow(adItem, adParams, containerWidth, containerHeight, contentWidth, contentHeight, 1, adLayoutStyle);
                    AdReporter.reportAdEvent(adItem, AdEventModel.ActionType.SHOW, -999, -999, -999, -999, containerWidth, containerHeight, contentWidth, contentHeight, null, "");
                    // Removal can throw on an observer that is no longer alive; the error is
                    // logged so that drawing is not broken.
                    try {
                        observer.removeOnPreDrawListener(this);
                    } catch (Exception exception) {
                        Logger.error(TAG, exception.getMessage(), exception);
                    }
                }
                return true;
            }
        });
        // Window detach sends the play duration report with category 1; attach does nothing.
        windowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
            }

            @Override
            public void onWindowDetached() {
                reportPlayDuration("1");
            }
        };
        observer.addOnWindowAttachListener(windowAttachListener);
        if (adItem != null && adItem.getAdConfig() != null && adItem.getAdConfig().isCloseButtonEnabled()) {
            addCloseView(adContainer);
        }
        // Requests a redraw so that the pre-draw listener gets a chance to run even if nothing
        // else invalidates the container.
        adContainer.postInvalidate();
    }

    /**
     * Snapshot of alpha, screen bounds and overlap for the container, the button and the clicked
     * view. It is attached to the click report, and handleClick also passes it to
     * ViewVisibilityUtils to decide whether to jump.
     */
    private AdLayoutStyle buildClickExtras(View view) {
        AdLayoutStyle adLayoutStyle = new AdLayoutStyle();
        adLayoutStyle.adAlpha = ViewVisibilityUtils.getAlphaChain(adContainer);
        adLayoutStyle.btnAlpha = String.valueOf(ViewVisibilityUtils.getAlphaPercent(buttonView));
        adLayoutStyle.currentAlpha = ViewVisibilityUtils.getAlphaPercent(view);
        adLayoutStyle.adCoordinate = ViewVisibilityUtils.getScreenBounds(adContainer);
        adLayoutStyle.btnCoordinate = ViewVisibilityUtils.getScreenBounds(buttonView);
        adLayoutStyle.clickCoordinate = ViewVisibilityUtils.getScreenBounds(view);
        adLayoutStyle.adAreaCover = ViewVisibilityUtils.getOverlapInfo(adContainer);
        return adLayoutStyle;
    }


    @Override
    public void registerView(VivoNativeAdContainer container, List<View> clickViews, View buttonView, NativeVideoView videoContainer, MediaListener listener) {
        if (container == null) {
            return;
        }
        bindContainer(container, clickViews, buttonView);
        if (videoController != null) {
            videoController.reset();
        }
        if (videoContainer != null) {
            NativeAdItem nativeAdItem = new NativeAdItem(container.getContext());
            nativeAdItem.setOnADWidgetClickListener(widgetClickListener);
            videoController = new NativeVideoController();
            videoController.bind(nativeAdItem);
            videoContainer.addVideoView(nativeAdItem);
            if (adItem != null) {
                nativeAdItem.setAdData(adItem, adParams.getExtraParamsJSON(), "4");
            }
            SafeMediaListener mediaListener = new VideoStateListener();
            mediaListener.setMediaListener(listener);
            videoController.setMediaListener(mediaListener);
        }
    }


    @Override
    public void registerView(VivoNativeAdContainer container, List<View> clickViews, View buttonView, NativeVideoView videoContainer, MediaListener listener, FeedBackView feedBackView) {
        if (container == null) {
            return;
        }
        if (feedBackView != null) {
            feedBackView = setupFeedBackView(feedBackView);
        }
        bindContainer(container, clickViews, buttonView);
        if (videoController != null) {
            videoController.reset();
        }
        if (videoContainer != null) {
            NativeAdItem nativeAdItem = new NativeAdItem(container.getContext());
            nativeAdItem.setOnADWidgetClickListener(widgetClickListener);
            nativeAdItem.setFeedBackView(false, feedBackView);
            videoController = new NativeVideoController();
            videoController.bind(nativeAdItem);
            videoContainer.addVideoView(nativeAdItem);
            if (adItem != null) {
                nativeAdItem.setAdData(adItem, adParams.getExtraParamsJSON(), "4");
            }
            SafeMediaListener mediaListener = new VideoStateListener();
            mediaListener.setMediaListener(listener);
            videoController.setMediaListener(mediaListener);
        }
    }

    @Override
    public void registerView(VivoNativeAdContainer container, List<View> clickViews, View buttonView, NativeVideoView videoView, MediaListener listener, List<View> filterViews) {
        if (container == null) {
            return;
        }
        bindWidgetViews(filterViews);
        bindContainer(container, clickViews, buttonView);
        if (videoController != null) {
            videoController.reset();
        }
        if (videoView != null) {
            NativeAdItem nativeAdItem = new NativeAdItem(container.getContext());
            nativeAdItem.setOnADWidgetClickListener(widgetClickListener);
            if (feedBackView != null) {
                nativeAdItem.setFeedBackView(false, feedBackView);
            }
            videoController = new NativeVideoController();
            videoController.bind(nativeAdItem);
            videoView.addVideoView(nativeAdItem);
            if (adItem != null) {
                nativeAdItem.setAdData(adItem, adParams.getExtraParamsJSON(), "4");
            }
            SafeMediaListener mediaListener = new VideoStateListener();
            mediaListener.setMediaListener(listener);
            videoController.setMediaListener(mediaListener);
        }
    }

    /**
     * Builds an ad tag view from the logo, mark text and source text, and installs it as the
     * feedback view's custom view. The feedback dialog is set up only when the item has feedback
     * reasons, and it flips the tag's arrow indicator up on show and down on dismiss.
     */
    private FeedBackView setupFeedBackView(FeedBackView feedBackView) {
        final AdTagView tagView = new AdTagView(context);
        tagView.setTextStyle(10, Color.WHITE);
        tagView.setPadding(DisplayUtils.dpToPxByTypedValue(context, 5),
                DisplayUtils.dpToPxByTypedValue(context, 3),
                DisplayUtils.dpToPxByTypedValue(context, 6),
                DisplayUtils.dpToPxByTypedValue(context, 3));
        tagView.setRoundBackground(Color.parseColor("#7FBBBBBB"), new float[]{4, 4, 4, 4, 4, 4, 4, 4});
        feedBackView.setId(AdMarkLogoInserter.generateViewId());
        boolean hasFeedback = false;
        if (adItem.getFeedbackReasons() != null && adItem.getFeedbackReasons().size() > 0) {
            hasFeedback = true;
        }
        if (hasFeedback) {
            feedBackView.setFeedback(adItem, adParams == null ? "" :
                    adParams.getExtraParamsJSON(), new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    tagView.setFeedbackIndicator("vivo_module_feedback_arrow_up.png");
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    tagView.setFeedbackIndicator("vivo_module_feedback_arrow_down.png");
                }
            });
        }
        tagView.bindAdInfo(AdInfoParser.getInstance().parseAdLogo(adItem.getAdLogoUrl()), adItem.getAdMarkText(), adItem.getAdSourceText(), hasFeedback);
        feedBackView.setCustomView(tagView);
        return feedBackView;
    }

    private void bindWidgetViews(List<View> views) {
        // Gives privacy views the ad data, and decorates any FeedBackView and stores it in
        // feedBackView; other views are ignored. If several FeedBackViews are present, the last
        // one stays in the field.
        for (View view : views) {
            if (view instanceof PrivacyAndPermissionView) {
                PrivacyAndPermissionView privacyAndPermissionView = (PrivacyAndPermissionView) view;
                privacyAndPermissionView.setAdItemData(adItem, adParams == null ? "" :
                        adParams.getExtraParamsJSON());
            } else if (view instanceof FeedBackView) {
                feedBackView = (FeedBackView) view;
                setupFeedBackView(feedBackView);
            }
        }
    }

    /**
     * 监听容器滑动
     */
    private void addScrollListener() {
        // Added at most once per bind, on the first click, and only when the ad has an id. For
        // example, while the ad is clicked and the container still carries its tag, scrolling out
        // of view calls onViewHidden once (state 2), and scrolling back in schedules the 100 ms
        // check that sets state 1.
        if (adContainer == null || scrollListenerAdded || TextUtils.isEmpty(adItem.getAdId())) {
            return;
        }
        scrollListenerAdded = true;
        ViewTreeObserver observer = adContainer.getViewTreeObserver();
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (adContainer == null) {
                    return;
                }
                Object tag = adContainer.getTag();
                // Scroll events are ignored before any click, and after the container has been
                // tagged with another ad.
                if (!clicked || tag != adItem.getAdId()) {
                    return;
                }
                if (AdMarkLogoInserter.isVisible(adContainer, 1)) {
                    if (visibleState != 1) {
                        scheduleEviction();
                    }
                } else {
                    if (visibleState != 2) {
                        onViewHidden();
                    }
                }
            }
        };
        observer.addOnScrollChangedListener(scrollChangedListener);
    }

    /**
     * Start, completion and error call super first and then update this object's play tracking.
     * updateProgress does not call super; it only stores the position in ms.
     */
    public class VideoStateListener extends SafeMediaListener {
        @Override
        public void updateProgress(long playPosition, long videoDuration) {
            videoPosition = playPosition;
        }

        @Override
        public void onVideoCompletion() {
            super.onVideoCompletion();
            // Completion reports with category 2 and error reports with category 1, the same split
            // as close or destroy versus window detach.
            reportPlayDuration("2");
        }


        @Override
        public void onVideoError(AdError error) {
            super.onVideoError(error);
            reportPlayDuration("1");
        }

        @Override
        public void onVideoStart() {
            super.onVideoStart();
            videoStartTime = System.currentTimeMillis();
        }


    }

    /**
     * 上报视频播放时长
     */
    private void reportPlayDuration(String reportCategory) {
        // Does nothing without an ad item.
        if (adItem == null) {
            return;
        }
        // Whole seconds played, rounded down and then incremented by one when VideoInfo exists.
        int playTime = (int) (videoPosition / 1000);
        VideoInfo videoInfo = adItem.getVideoInfo();
        boolean isOverPlayThreshold = false;
        if (videoInfo != null) {
            int videoDuration = videoInfo.getVideoAttribution();
            playTime++;
            // For example, with an attribution of 15, a position of 14500 ms gives 14 + 1 = 15,
            // which is not over the threshold, while 15200 ms gives 16, which is over. An
            // attribution of 0, or no VideoInfo, never passes.
            if (playTime > videoDuration && videoDuration != 0) {
                isOverPlayThreshold = true;
            }
        }
        // Sent at most once per object, and never after a click.
        if (clicked || !isOverPlayThreshold || reportedPlay) {
            return;
        }
        reportedPlay = true;
        AdReportUtil.reportVideoPlay(adItem, AdEventModel.ActionType.CLICK, 2, String.valueOf(playTime), String.valueOf(videoStartTime), String.valueOf(System.currentTimeMillis()), reportCategory, AdEventModel.ClickType.CLICK, "");
    }


    /**
     * Read at click time, so setting or clearing it affects only later clicks.
     */
    public void setActionUnLock(ActionUnLock unLock) {
        this.actionUnLock = unLock;
    }

    /*
     * The same ad as a NativeResponse (VivoNativeAd's listener): the host lays it out itself and
     * tells its exposure and clicks.
     */
    private boolean exposureReported;

    @Override
    public String getImgUrl() {
        // First image URL, or null when the list is null or empty.
        List<String> urls = getImgUrls();
        return urls == null || urls.isEmpty() ? null : urls.get(0);
    }

    @Override
    public void onClicked(int x, int y) {
        // A host-reported click is not gated by exposure or ActionUnLock, and the same x and y are
        // passed as both coordinate pairs. A null adParams becomes empty extras and scene 0.
        String extraParams = adParams == null ? "" : adParams.getExtraParamsJSON();
        int scene = adParams == null ? 0 : adParams.getScene();
        boolean isTargetAd = AdTypeChecker.isTargetAd(false, adItem);
        int result = JumpUtils.handleClickWithInterceptor(context, adItem, extraParams, scene, isTargetAd, null);
        AdReporter.reportClickEvent(isTargetAd, adItem, extraParams, 1, result, scene, x, y, x, y,
                new AdLayoutStyle());
    }

    @Override
    public void onExposure() {
        // Reported once per ad.
        if (exposureReported) {
            return;
        }
        exposureReported = true;
        // Sizes are unknown here, hence the -999 values and an empty layout style.
        AdReporter.reportExposure(adItem, adParams, -999, -999, -999, -999, new AdLayoutStyle());
    }
}
