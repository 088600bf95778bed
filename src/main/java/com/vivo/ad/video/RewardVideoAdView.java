/*
 * Hosts a rewarded video ad inside an activity. onCreate builds a VideoAdLayout and wires its
 * playback, click, interaction and exposure callbacks back to this view, which forwards events to
 * a VideoAdListener and sends reports through AdReportUtil and DSPReportUtils. After completion, a
 * stutter error or a gated close, handleCompletion either shows a landing page (smart H5 layer, H5
 * page, reward card or banner), jumps straight to a website, or shows an action button. It then
 * sets popupOpen, and together with h5Shown this makes the next onResume finish the activity. An
 * optional end-page web view is added during playback once the played seconds pass a configured
 * threshold. Every click path follows the same order: initH5Helper, stopVideo, a JumpUtils call
 * that yields clickId, then the listener and the click reports.
 */
package com.vivo.ad.video;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vivo.ad.mobilead.AdClickHelper;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.AdDownloadManager;
import com.vivo.ad.mobilead.AdInfoParser;
import com.vivo.ad.mobilead.AdWebView;
import com.vivo.ad.mobilead.InteractiveCallback;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.SmartH5Listener;
import com.vivo.ad.mobilead.SmartH5Manager;
import com.vivo.ad.mobilead.VideoAdLayout;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.EndPageConfig;
import com.vivo.ad.model.ShakeReportData;
import com.vivo.ad.model.ShowAreaConfig;
import com.vivo.ad.model.StoreAwardConfig;
import com.vivo.ad.model.UrlStatus;
import com.vivo.ad.model.VideoInfo;
import com.vivo.ad.view.AdAnimationView;
import com.vivo.ad.view.ProgressListener;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.ic.SystemUtils;
import com.vivo.ic.webview.WebViewListener;
import com.vivo.mobilead.listener.AdClickInfo;
import com.vivo.mobilead.listener.AdWidgetListener;
import com.vivo.mobilead.listener.PopWindowClickListener;
import com.vivo.mobilead.listener.ViewExposureListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.base.callback.IRewardCallback;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdClickComplianceUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.BlurUtils;
import com.vivo.mobilead.util.DSPReportUtils;
import com.vivo.mobilead.util.JumpUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.ReportParamsBuilder;
import com.vivo.mobilead.util.SharedPrefsStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardVideoAdView extends BaseVideoAdView implements VideoAdLayout.VideoPlayerListener, AdWidgetListener {
    /**
     * Set true and false by the layout's InteractiveCallback as an interactive view starts and
     * ends.
     */
    protected boolean interacting;
    /**
     * True when there is no ad item or it has no material video; together with a missing video URL
     * it makes onCreate finish the activity at once.
     */
    private boolean allowFinish;
    protected AdItem2 adItem;
    protected String posId;
    protected Activity activity;
    /**
     * Stays -1 unless the constructor sets it; it is passed unchanged to JumpUtils and to the show
     * and click reports.
     */
    private int requestType = -1;
    /**
     * Makes reportPlayProgress send its report at most once, even though it is called on detach,
     * completion and error.
     */
    private boolean closeReported;
    /**
     * Guards the PLAYEND action and play-status reports so a second completion callback does not
     * send them again.
     */
    protected boolean playEndReported;
    protected VideoAdListener videoListener;

    protected boolean endPageShown;


    /**
     * Filled asynchronously by the fastBlur callback, so it may still be null when renderAdPage
     * runs; renderAdPage then falls back to the raw material bitmap.
     */
    private Bitmap blurBitmap;
    /**
     * 0 or 1 as chosen in prepareBlurBackground; renderAdPage and showRewardCard use it to pick
     * the card background.
     */
    private int blurMode;
    /**
     * Set when the image's aspect ratio fits neither band in prepareBlurBackground; it keeps
     * blurMode at 1 but skips both blurring and the portrait raw-bitmap fallback.
     */
    private boolean skipBlur;


    /**
     * Values written here: 0 idle or destroyed, 1 after the video source is set, 2 closed by the
     * user, 3 completed or layout detached, 4 stutter error, -1 other errors. onCreate builds the
     * layout only at 0, and onResume checks 2, 3 and 4.
     */
    private short playState = 0;
    private boolean completed;

    protected VideoAdLayout videoView;

    /**
     * Taken from AdActionUtils.hasVideoUrl; when true, landing pages open in the SmartH5Manager
     * layer rather than a separate H5 page.
     */
    private boolean smartH5Mode;

    private SmartH5Manager h5Manager;
    /**
     * In seconds; showSmartH5 multiplies it by 1000 before it is used as a handler delay.
     */
    private long smartH5Delay;

    /**
     * Coordinates of the last ACTION_UP on this view; end-page web clicks use them because the web
     * callback carries no position of its own.
     */
    private int touchX, touchY, touchRawX, touchRawY;

    private AdClickHelper h5Helper;

    /**
     * Overwritten by every click path before reportClickResult reads it: 1 or 2 from the fixed
     * paths, or the adAction argument from onPositionClick and onViewClick.
     */
    protected int clickType;

    protected int clickId;

    /**
     * Wall-clock milliseconds at the last onVideoStart; sent as the start time in the
     * play-progress report.
     */
    private long startTime;

    /**
     * Bit 2 of the config's activity flags, read through AdUtils2.getBitAt.
     */
    protected int rewardType;
    /**
     * Bit 1 of the activity flags. When it is 1, skipping is off and no popup has been shown yet,
     * a close request shows the completion UI instead of closing.
     */
    private int closeMode;
    /**
     * True when bit 3 of the activity flags is 1; it lets onVideoClose close straight away.
     */
    private boolean skipEnabled;
    private boolean stutterError;

    /**
     * Bound to the main looper, so RewardCallback posts and the smart H5 delays run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first exposure; close reports send the time elapsed since then.
     */
    private long exposureTime;

    protected boolean exposed;

    /**
     * Set by recordClick and by reportClickResult (unless noExposure); once true,
     * reportPlayProgress sends nothing.
     */
    protected boolean clicked;

    /**
     * Whole played seconds after which the end page is added, provided it has loaded by then.
     */
    private int webSeconds;
    /**
     * Chooses when exposure is reported: 0 and 1 in onAdShow, 2 when playback starts from zero, 3
     * on the first pre-draw after attach.
     */
    private int showTiming;
    private int exposureMode;

    /**
     * Set whenever an H5 page is opened; it changes the close report in handleClose and makes
     * onResume finish the activity.
     */
    private boolean h5Shown;

    /**
     * Set by webCallback.onPageReady; the progress tick shows the end page only if this is true
     * once the threshold passes.
     */
    private boolean endPageReady;
    /**
     * h5Loaded and h5Finished come from the smart H5 listener; showSmartH5 passes !h5Loaded &&
     * h5Finished as the first show flag.
     */
    private boolean h5Loaded;
    private boolean h5Finished;
    /**
     * Set at the end of handleCompletion; afterwards onVideoClose always closes, and onBackPressed
     * no longer shows the close hint.
     */
    private boolean popupShown;
    private static final String TAG = "RewardVideoAd";

    /**
     * Starts true when there is no usable material; while true, clickGuard lets JumpUtils handle
     * every click. It is also one of the flags that make onResume finish the activity.
     */
    private boolean popupOpen = false;

    private AdWebView endPageWebView;

    /**
     * True when the config value is 2 or there is no config; when false, a website ad whose URL
     * status is not 1 jumps straight to its page on completion.
     */
    private boolean playEndInteraction;
    private boolean hasEndPage;

    /**
     * Whole seconds from the layout's progress ticks (milliseconds / 1000, truncated).
     */
    private long playSeconds;

    /**
     * Taken from the constructor argument; it blocks exposure reports in onAdShow and the click
     * report in reportClickResult.
     */
    private boolean noExposure;

    /**
     * Consulted by JumpUtils.handleClickWithInterceptor. It returns true only after it has opened
     * a page itself, and it does nothing while popupOpen is true. Without an app action it opens
     * the smart H5 layer or, for H5 ads, the H5 page. With an app action and open mode 1 it opens
     * the smart H5 layer in smart mode, or the H5 page when the ad is an H5 ad whose app package
     * is not installed.
     */
    private JumpUtils.ClickInterceptor clickGuard = new JumpUtils.ClickInterceptor() {
        @Override
        public boolean shouldIntercept(AdItem2 item, boolean appAction) {
            if (!popupOpen) {
                if (!appAction) {
                    if (smartH5Mode) {
                        showSmartH5(false);
                        return true;
                    }
                    if (item.isH5Ad()) {
                        h5Shown = true;
                        openAdPage(false);
                        return true;
                    }
                }
                AdMaterial2 material = item.getAdMaterial();
                if (appAction && smartH5Mode && material != null && material.getOpenMode() == 1) {
                    showSmartH5(false);
                    return true;
                }
                if (appAction && material != null && material.getOpenMode() == 1 && item.isH5Ad()
                        && !AdShowChecker.isAppInstalled(activity, material.getAppPackage())) {
                    h5Shown = true;
                    openAdPage(false);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Always passes the event on after recording it, so child views still get every touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //记录touch 坐标
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchRawX = (int) ev.getRawX();
            touchRawY = (int) ev.getRawY();
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns 1 when the app is not installed, 2 when the app (or the appointment package) is
     * installed, 3 for website or quick-app ads, a missing material or an installed app whose URL
     * status is 1, and 4 for an appointment whose package is missing. For example, an installed
     * app with URL status 1 gives 3.
     */
    protected int getADBtnStyle() {

        if (adItem.isWebsiteAd() || adItem.isQuickAppAd()) {
            return 3;
        }
        AdMaterial2 mMaterial = adItem.getAdMaterial();
        if (mMaterial == null) {
            return 3;
        }
        //step: 1 预约广告
        if (adItem.isAppointmentAd()) {
            if (AdShowChecker.isAppInstalled(activity, mMaterial.getAppointmentPackage())) {
                return 2;
            }
            return 4;
        }
        //step: 2 判断应用是否已安装
        AdMaterial2 adMaterial = mMaterial;
        boolean isAppInstalled = AdShowChecker.isAppInstalled(activity, adMaterial.getAppPackage());
        if (isAppInstalled) {
            //step: 3 已经安装，判断是否发生H5跳转,H5跳转连接urlCtrStatus为1
            UrlStatus urlCtrStatus = adItem.getUrlStatus();
            if (urlCtrStatus != null && 1 == urlCtrStatus.getStatus()) {
                return 3;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    private String getADBtnText() {
        // Maps style 1 to install, 2 to open, 4 to appointment and any other value to details;
        // only style 1 may use the config's custom text.
        int style = getADBtnStyle();
        if (style == 1) {
            // The config's install text is used only on devices that pass the SystemUtils phone
            // check and only when it is non-empty; otherwise the fixed install label is returned.
            if (SystemUtils.isVivoPhone() && adItem != null) {
                AdConfig mAdConfig = adItem.getAdConfig();
                if (mAdConfig != null) {
                    String text = mAdConfig.getInstallButtonText();
                    if (!TextUtils.isEmpty(text)) {
                        return text;
                    }
                }
            }
            return "点击安装";
        } else if (style == 2) {
            return "立即打开";
        } else if (style == 4) {
            return "立即预约";
        }
        return "查看详情";
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach; the listener removes itself on its first call, so the
        // timing-3 exposure fires on the first frame after each attach.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Status "1" marks a progress report sent because the view left the window rather than
        // because playback completed.
        reportPlayProgress("1");
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Removed before doing anything else so the exposure is not reported on every frame;
            // returning true lets the frame draw.
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            if (showTiming == 3) {
                reportShow();
            }
            return true;
        }
    };

    /**
     * Returns an empty string when the layout has not been created yet, for example before
     * onCreate.
     */
    public String getTopRewardText() {
        if (videoView != null) {
            return videoView.getTopRewardText();
        }
        return "";
    }

    /**
     * Handed to store, H5 and bound-click pages. It holds the view only weakly so the outside page
     * does not keep a finished activity's view alive.
     */
    static class RewardCallback extends IRewardCallback.RewardCallbackStub {
        private WeakReference<RewardVideoAdView> adRef;
        private Handler handler;

        public RewardCallback(Handler handler, RewardVideoAdView view) {
            this.handler = handler;
            adRef = new WeakReference<>(view);
        }

        @Override
        public String getRewardInfo() throws RemoteException {
            RewardVideoAdView adView = adRef.get();
            if (adView != null) {
                return adView.getTopRewardText();
            }
            return "";
        }

        @Override
        public void notifyReward() throws RemoteException {
            // stopVideo is posted rather than called directly so the layout is touched on the
            // handler's thread, which is the main looper in every use in this class.
            if (handler != null) {
                handler.post(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        RewardVideoAdView adView = adRef.get();
                        if (adView != null) {
                            adView.stopVideo();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRewardVerify() {
        if (videoListener != null) {
            videoListener.onRewardVerify();
        }
    }

    /**
     * Used only by the public constructor, which fills every ad-specific field.
     */
    private RewardVideoAdView(Context context) {
        super(context);
    }

    public RewardVideoAdView(Activity activity, AdItem2 adItem, String adId, int requestType,
                             VideoAdListener videoListener, boolean noExposureForShow) {
        this(activity);
        this.adItem = adItem;
        this.posId = adId;
        this.activity = activity;
        this.requestType = requestType;
        this.smartH5Mode = AdActionUtils.hasVideoUrl(adItem);
        this.videoListener = videoListener;

        AdConfig mAdConfig = this.adItem.getAdConfig();
        if (mAdConfig != null) {
            // The H5 delay, end-interaction flag, exposure timing and exposure mode are all read
            // from the same config; without one they keep their defaults, and only
            // playEndInteraction is forced to true.
            this.smartH5Delay = mAdConfig.getH5CloseBtnDelayShowTime();
            this.playEndInteraction = mAdConfig.getPlayEndInteraction() == 2;
            this.showTiming = this.adItem.getAdConfig().getExposureReportTimePoint();
            this.exposureMode = mAdConfig.getShowTopCardTimes();
        } else {
            playEndInteraction = true; //默认值
        }
        this.noExposure = noExposureForShow;
        // The shared SharedPrefsStore singleton is reset for each new ad view: ready follows
        // noExposureForShow and the clicked-once flag is cleared.
        SharedPrefsStore.getInstance().setReady(noExposureForShow);
        SharedPrefsStore.getInstance().setClickedOnce(false);

        Logger.warn(TAG, "get playEndInteraction: is " + playEndInteraction);

        String url = AdActionUtils.getFirstMaterialUrl(adItem);
        int availability = AdActionUtils.getAvailability(adItem);
        // Availability 0 or an empty first material URL means there is no landing content, so
        // clickGuard steps aside from the start.
        this.popupOpen = availability == 0 || TextUtils.isEmpty(url);
        if (adItem.getAdConfig() != null) {
            int activityControl = adItem.getAdConfig().getActivityFlags();
            // The three behaviour switches are single bits of one flags value; without a config
            // they stay 0 or false.
            rewardType = AdUtils2.getBitAt(activityControl, 2);
            closeMode = AdUtils2.getBitAt(activityControl, 1);
            skipEnabled = AdUtils2.getBitAt(activityControl, 3) == 1;
        }

        //end page
        EndPageConfig endPageInfo = adItem.getEndPageConfig();
        if (endPageInfo != null) {
            // The end page needs both an enabled state of 1 and a non-empty URL; otherwise no web
            // view is created and the progress tick ignores it.
            hasEndPage = (endPageInfo.getEnableState() == 1) && !TextUtils.isEmpty(endPageInfo.getUrl());
            if (hasEndPage) {
                webSeconds = endPageInfo.getShowSeconds();
                // The web view is created up front so it can load during playback; it is added to
                // the layout only later, in addEndPageView.
                endPageWebView = AdMarkLogoInserter.createWebView(getContext(), adItem, endPageInfo.getUrl(), adId, webCallback);
                endPageWebView.setLightComponentsListener(webCallback);

                endPageWebView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                                String mimetype, long contentLength) {
                        // Reports click type 0 when the web view has registered a click and 1
                        // otherwise, so automatic downloads can be told apart from user-started
                        // ones.
                        int click_type = endPageWebView.isClick() ? 0 : 1;
                        AdReportUtil.reportWebDownload(adItem, posId, click_type);
                    }
                });
            }
        }
    }


    /**
     * Receives callbacks from the end-page web view. Only ready, error and click events do
     * anything here; progress is ignored.
     */
    private WebViewListener webCallback = new WebViewListener() {
        @Override
        public void onPageReady() {
            endPageReady = true;
        }

        @Override
        public void onPageError() {
            // Posted so the view tree is changed from the UI thread; a load error removes the end
            // page for good because clearEndPage clears hasEndPage.
            RewardVideoAdView.this.post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    clearEndPage();
                }
            });
        }

        @Override
        public void onWebClick(final int type) {
            RewardVideoAdView.this.post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    // Type 1 is routed as a position click with area type 5 and adAction 3; any
                    // other type becomes a view click on the web view with area type 3 and
                    // adAction 2. Both use the last recorded touch coordinates.
                    if (type == 1) {
                        if (adItem != null) {
                            adItem.setClickAreaType(5);
                        }
                        RewardVideoAdView.this.onPositionClick(touchRawX, touchRawY,
                                touchX, touchY, "1", 1
                                , 3, AdTypeChecker.isAdType7(adItem), "", 0.0, 0.0,
                                AdEventModel.ClickType.CLICK);
                    } else {
                        if (adItem != null) {
                            adItem.setClickAreaType(3);
                        }
                        RewardVideoAdView.this.onViewClick(endPageWebView, touchRawX, touchRawY,
                                touchX, touchY, "1", 1
                                , 2, AdTypeChecker.isAdType2(adItem), false, "",
                                AdEventModel.ClickType.CLICK);
                    }
                }
            });
        }

        @Override
        public void onProgressChanged(int progress) {

        }
    };


    private void clearEndPage() {
        // Turns the layout's action view off and refreshes the shake state of an AdAnimationView
        // with its current visibility, so the action view no longer stays active for a page that
        // is gone.
        if (videoView != null) {
            videoView.setActionViewEnabled(false);
            View view = videoView.getmActionView();
            if (view instanceof AdAnimationView) {
                ((AdAnimationView) view).updateShakeState(view.getVisibility(), true);
            }
        }
        // The web view is removed, stripped of children and destroyed, then nulled so later calls
        // such as onStop or onDestroy do not touch a destroyed view.
        if (endPageWebView != null) {
            removeView(endPageWebView);
            endPageWebView.removeAllViews();
            endPageWebView.destroy();
            endPageWebView = null;
        }
        // Clearing hasEndPage stops the progress tick from trying again; clearing endPageShown
        // lets onDestroy skip a second clear.
        hasEndPage = false;
        endPageShown = false;
    }


    /**
     * 播放完成或卡顿时调用
     */
    private void showPopWindow() {
        // Called from completion and from a stutter error. With no store parameters it runs the
        // normal completion flow; otherwise it opens the store page and marks popupOpen so that
        // returning to the activity finishes it.
        if (activity != null) {
            Logger.debug(TAG, "ShowPopWindow: " + this.playEndInteraction);
            if (TextUtils.isEmpty(adItem.getStoreParams())) {
                handleCompletion();
            } else {
                // Cleared before opening the store page so onDestroy does not unregister the
                // download that page may start.
                adShown = false;
                AdShowChecker.openStorePage(activity, adItem, posId, false,
                        requestType, false, true, false, "",
                        -1, false, new RewardCallback(mainHandler, this));
                popupOpen = true;
            }
        }
    }

    /**
     * 标识点击动作发生
     */
    private void recordClick() {
        // Reports only the click action; the full click report still happens in the caller.
        clicked = true;
        AdReportUtil.reportAction(adItem, AdEventModel.ActionType.CLICK, "");
    }

    /**
     * 播放结束后点击激活窗口上按钮，拉起下载弹窗
     */
    private void openPopWindowOnClick() {
        // Puts the style-based label on the layout's action button. A button press jumps and
        // reports with click type 4; any other touch only clears adShown.
        if (adItem == null) {
            Logger.debug(TAG, "openPopWindowClick mAdItemData is null");
            return;
        }
        videoView.showActionButton(getADBtnText(), new PopWindowClickListener() {
            @Override
            public void onButtonClick(int downX, int downY, int upX, int upY) {
                //点击下载，覆盖clickType 为 2
                clickType = 2;
                // Overrides the click area to "3" so the report shows the press came from the
                // post-play button and not from the video.
                adItem.setClickArea("3");

                boolean continueFlowForPasser = AdTypeChecker.isAdType6(adItem);
                initH5Helper();

                stopVideo();

                // stopVideo runs before the jump so the reward state is updated before the ad's
                // target takes over the screen.
                clickId = JumpUtils.handleClick(activity, adItem, posId, requestType, continueFlowForPasser);

                if (videoListener != null) {
                    AdItem2 adItemData = adItem;
                    AdClickInfo clickInfo = (adItemData != null && adItemData.isClickInfoEnabled()) ? new AdClickInfo(2) : null;
                    videoListener.onAdClick(clickInfo);
                }
                reportClickResult(continueFlowForPasser, downX, downY, upX, upY, 4, false, "", null, AdEventModel.ClickType.CLICK);
            }

            @Override
            public void onOtherClick(int downX, int downY, int upX, int upY) {
                adShown = false;
            }
        });
    }

    private void prepareBlurBackground() {
        // Sets blurMode and, when blurring applies, starts an asynchronous blur of the first
        // material image; it runs on every onCreate pass.
        String url = AdActionUtils.getFirstMaterialUrl(adItem);
        Bitmap bitmap = AdInfoParser.getInstance().getBitmap(url);
        if (bitmap != null && !bitmap.isRecycled()) {
            if (adItem.getAdMaterial() == null) {//异常
                return;
            }
            if (adItem.getAdMaterial().getBackgroundStyle() == 0) {
                blurMode = 0;
                return;
            }

            if (adItem.getAdMaterial().getBackgroundStyle() == -1) {
                // Width over height times ten, truncated to an int. For 720x1280 it is 5 (portrait
                // band 4 to 7, so blur); for 1280x720 it is 17 (landscape band 16 to 19, so no
                // blur); a square image gives 10, so blurMode is 1 but blurring is skipped.
                int ratio = (int) (((float) bitmap.getWidth() / bitmap.getHeight()) * 10f);
                if (ratio > 3 && ratio < 8) {
                    blurMode = 1;
                } else if (ratio > 15 && ratio < 20) {
                    blurMode = 0;
                } else {
                    blurMode = 1;
                    skipBlur = true;
                }
            } else {
                blurMode = 1;
            }

            if (blurMode == 1 && !skipBlur) {
                // The result arrives in a callback, so blurBitmap may still be null when
                // renderAdPage runs.
                BlurUtils.fastBlur(bitmap, .4f, 20, new BlurUtils.BlurCallback() {
                    @Override
                    public void onBlurred(Bitmap blur) {
                        // Dropped when the context has been destroyed so a finished activity does
                        // not keep the bitmap.
                        if (!AdMarkLogoInserter.isContextDestroyed(getContext())) {
                            if (blur != null && !blur.isRecycled()) {
                                if (AdUtils2.isPortrait(getContext())) {
                                    blurBitmap = blur;
                                } else {
                                    // In landscape only the top third is kept: a blurred height of
                                    // 300 keeps rows 0 to 99.
                                    float scaleRatio = blur.getHeight() / 3f;
                                    blurBitmap = Bitmap.createBitmap(blur, 0, 0, blur.getWidth(), (int) scaleRatio);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        Logger.error(TAG, "fastBlur error");
                    }
                });
            }
        } else {
            // With no cached bitmap, only background style 1 selects blurMode 1; all other cases
            // use 0.
            if (adItem.getAdMaterial() != null && adItem.getAdMaterial().getBackgroundStyle() == 1) {
                blurMode = 1;
            } else {
                blurMode = 0;
            }
        }
    }

    private void initH5Helper() {
        // The helper is created once per view, but it is registered with AdDownloadManager again
        // on every call, so each click path ties the current item to it.
        if (h5Helper == null) {
            h5Helper = new AdClickHelper(getContext(), adItem);
        }
        AdDownloadManager.register(adItem, h5Helper);
    }

    /**
     * 上报曝光
     */
    private void reportShow() {
        // Used for exposure timings 1, 2 and 3. It also fires the listener's onVideoStart, which
        // timing 0 fires from onVideoStart instead, and it needs videoView to exist for the
        // material style.
        if (videoListener != null) {
            videoListener.onVideoStart();
        }
        AdReportUtil.reportShowWithTiming(adItem, AdActionUtils.getAvailability(adItem), posId,
                requestType, videoView.getMaterialStyle(), showTiming, exposureMode);
        int[] loc = AdMarkLogoInserter.getViewLocation(this);
        AdReportUtil.reportShowPosition(adItem, AdEventModel.ActionType.SHOW, loc[0], loc[1], loc[2], loc[3]);
    }

    /**
     * When true, onDestroy unregisters the item's download. Paths that hand control to a store
     * page, a direct jump or a closed H5 layer set it false.
     */
    private boolean adShown = true;

    private void handleCompletion() {
        // Availability non-zero plus a material URL means there is landing content, so the ad page
        // is rendered and popupOpen is cleared so clickGuard can route clicks again.
        String url = AdActionUtils.getFirstMaterialUrl(adItem);
        videoView.showFeedback(true);
        if (AdActionUtils.getAvailability(adItem) != 0 && !TextUtils.isEmpty(url)) {
            //播放完成,显示广告页面
            popupOpen = false;
            renderAdPage();
        } else {
            UrlStatus urlStatus = adItem.getUrlStatus();
            boolean n = urlStatus != null && 1 == urlStatus.getStatus();
            // The direct jump needs all three: a website ad, playEndInteraction off, and a URL
            // status that is not 1. Everything else gets the action button.
            if (adItem.isWebsiteAd() && !playEndInteraction && !n) {
                //直接跳转
                adShown = false;
                clickType = 1;
                adItem.setClickArea("2");
                stopVideo();
                // Ad style 1 uses the bound click so the opened page can reach back through
                // RewardCallback; other styles use the plain click handler with
                // continueFlowForPasser true.
                if (adItem.getAdStyle() == 1) {
                    clickId = JumpUtils.handleBindClick(activity, adItem, posId, false, requestType
                            , new RewardCallback(mainHandler, this));
                } else {
                    clickId = JumpUtils.handleClick(activity, adItem, posId, requestType, true);
                }
                if (adItem != null) {
                    adItem.setClickAreaType(1);
                }
                if (videoListener != null) {
                    AdItem2 adItemData = adItem;
                    AdClickInfo clickInfo = (adItemData != null && adItemData.isClickInfoEnabled()) ? new AdClickInfo(1) : null;
                    videoListener.onAdClick(clickInfo);
                }
                // -999 stands in for every coordinate because no touch caused this jump; click
                // type 3 marks it as automatic.
                reportClickResult(true, -999, -999, -999, -999, 3, false, "", null, AdEventModel.ClickType.CLICK);
            } else {
                //直接弹窗
                openPopWindowOnClick();
            }
            // Set on both non-landing branches so the next onResume finishes the activity.
            popupOpen = true;
        }
        // Set on every branch, so any close request after this point closes the ad through
        // handleClose.
        popupShown = true;
    }

    @Override
    public void onCreate() {
        // A missing video URL ends the activity only when there is also no material video to fall
        // back to.
        VideoInfo video = adItem == null || adItem.getVideo() == null ?
                null : adItem.getVideo();
        boolean noVideo = video == null || TextUtils.isEmpty(video.getVideoUrl());
        allowFinish = adItem == null || !adItem.hasMaterialVideo();
        if (noVideo && allowFinish) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        // playState is 0 only before the first build or after onDestroy, so the layout and its
        // listeners are created once per life cycle; the listeners after this block are
        // re-attached on every call.
        if (playState == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            videoView = new VideoAdLayout(activity, adItem, posId, requestType);
            videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Logger.debug(TAG, "onViewDetachedFromWindow");
                    // Detaching the layout counts as finished, so a later onResume with popupOpen
                    // or h5Shown set finishes the activity.
                    playState = 3;
                }
            });
            videoView.setVideoPlayerListener(this);

            videoView.setLayoutParams(params);
            videoView.setOnTimeTickListener(new ProgressListener() {
                @Override
                public void onProgress(int progressMills) {
                    playSeconds = progressMills / 1000;
                    // Decided once, on the first tick after playSeconds exceeds webSeconds: with
                    // webSeconds 5, the tick at 6000 ms gives 6 > 5. If the page is ready it is
                    // added; otherwise the failure is reported and the page is dropped for good.
                    if (hasEndPage && playSeconds > webSeconds) {
                        if (!endPageShown) {
                            if (endPageReady) {
                                endPageShown = true;
                                addEndPageView();
                                // The action view is turned on together with the end page;
                                // clearEndPage turns it off again.
                                videoView.setActionViewEnabled(true);
                            } else {
                                AdReportUtil.reportEndPageStatus(adItem, posId, 2, 1, -1);
                                clearEndPage();
                            }
                        }
                    }
                }
            });
            videoView.setClickable(true);
            videoView.setInteractiveDownloadClick(new WidgetClickListener() {
                @Override
                public void onWidgetClick(View v, int downX, int downY, int upX, int upY, boolean reportServer
                        , AdEventModel.ClickType clickType) {
                    initH5Helper();
                    boolean continueFlowForPasser = AdTypeChecker.isAdType4(adItem);
                    stopVideo();
                    RewardVideoAdView.this.clickType = 2;

                    // Passes 5 as the request type, not the view's requestType field, and reports
                    // the click as type 5.
                    clickId = JumpUtils.handleClick(getContext(), adItem, posId, 5, continueFlowForPasser);

                    if (videoListener != null) {
                        AdItem2 adItemData = adItem;
                        AdClickInfo clickInfo = (adItemData != null && adItemData.isClickInfoEnabled()) ? new AdClickInfo(2) : null;
                        videoListener.onAdClick(clickInfo);
                    }
                    reportClickResult(continueFlowForPasser, downX, downY, upX, upY, 5, false, "", null, clickType);
                }
            });
            videoView.setInteractiveCallback(new InteractiveCallback() {
                @Override
                public void onInteractionEnd(String pkg) {
                    interacting = false;
                }

                @Override
                public void onInteractionStart() {
                    interacting = true;
                }

                @Override
                public void onInteractionClick(boolean continueFlowForPasser, int clickId, AdEventModel.ClickType clickType) {
                    stopVideo();
                    RewardVideoAdView.this.clickType = 1;
                    RewardVideoAdView.this.clickId = clickId;
                    if (videoListener != null) {
                        AdItem2 adItemData = adItem;
                        AdClickInfo clickInfo = (adItemData != null && adItemData.isClickInfoEnabled()) ? new AdClickInfo(1) : null;
                        videoListener.onAdClick(clickInfo);
                    }
                    reportClickResult(continueFlowForPasser, -999, -999, -999, -999, 6, false, "1", null, clickType);
                }

                @Override
                public void onInteractionCancel() {

                }
            });
            // Called after all the layout's own callbacks are set, so a subclass can add or
            // replace listeners on top of them.
            setupInteractiveListeners();

            // The label is computed now from install state, so it reflects the app state at
            // creation time.
            setButtonText(getADBtnText(), adItem);
            addView(videoView);
            // Defaults used when there is no config: the close button after 5 and the sound on.
            int closeTime = 5;
            boolean soundDefault = true;
            AdConfig adConfig = adItem.getAdConfig();
            if (adConfig != null) {
                closeTime = adConfig.getVideoLoadTimeCloseBtn();
                soundDefault = adConfig.isVideoVolumeDefault();
            }
            if (smartH5Mode) {
                // The manager is created once; load runs on every build pass so the page is
                // loading during playback and ready when a click or completion needs it.
                if (h5Manager == null) {
                    h5Manager = new SmartH5Manager(activity, adItem);
                    h5Manager.setListener(new SmartH5Listener() {
                        // Keeps the page-show report with area "2" to the first successful load,
                        // even if the page reloads.
                        private boolean reported = false;

                        @Override
                        public void onLoadSuccess(String url) {
                            h5Loaded = true;
                            if (!reported) {
                                AdReportUtil.reportPageShow(adItem, "2");
                                reported = true;
                            }
                        }

                        @Override
                        public AdClickHelper getClickHelper() {
                            initH5Helper();
                            return h5Helper;
                        }

                        @Override
                        public void onLoadError() {
                            h5Finished = true;
                        }

                        @Override
                        public void onH5Click(int clickId, AdEventModel.ClickType clickType) {
                            if (RewardVideoAdView.this.videoListener != null) {
                                AdItem2 adItemData = RewardVideoAdView.this.adItem;
                                AdClickInfo clickInfo = null;
                                if (adItemData != null && adItemData.isClickInfoEnabled()) {
                                    // Click info type 2 when the interaction type is 12, otherwise
                                    // 1.
                                    clickInfo = new AdClickInfo(RewardVideoAdView.this.adItem.getInteractionType() == 12
                                            ? 2 : 1);
                                }
                                RewardVideoAdView.this.videoListener.onAdClick(clickInfo);
                            }
                        }
                    });
                }

                h5Manager.load(adItem, posId);
            }
            // The ad's video URL takes priority; the first material URL is used only when no video
            // info exists, which onCreate has already checked for.
            if (adItem.getVideo() != null) {
                videoView.setVideoSource(adItem.getVideo().getVideoUrl(), adItem.getAdLogo(), adItem.getAdText(), closeTime, soundDefault);
            } else if (adItem.hasMaterialVideo()) {
                videoView.setVideoSource(adItem.getMaterialInfo().getUrls().get(0), adItem.getAdLogo(), adItem.getAdText(), closeTime, soundDefault);
            }
            playState = 1;
            /* 显示dialog 后上报曝光事件*/
            videoView.setRetainReportShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (adItem != null && adItem.getAdConfig() != null) {
                        int randomNumForJumpDownload = adItem.getAdConfig().getClickRewardStyleType();
                        //dialog show 之后表示曝光 上报
                        AdReportUtil.reportRewardViewShow(1, randomNumForJumpDownload, adItem, "", adItem.getToken(), AdConstants.AdType.rewardVideo + "", 1);
                    }
                }
            });
        }
        // Set outside the build block, so it is re-applied every time onCreate runs.
        videoView.setOnAdWidgetClickListener(this);
        videoView.setBannerAdRewardViewExposureListener(new ViewExposureListener() {
            @Override
            public void onExposure(View v) {
                AdReportUtil.reportRewardViewShow(0, -1, adItem, "", adItem.getToken(), AdConstants.AdType.rewardVideo + "", 1);
                // A banner exposure can bring the banner above the end page, so a showing end page
                // is raised again to stay on top.
                if (endPageShown && endPageWebView != null) {
                    endPageWebView.bringToFront();
                }
            }
        });
        // Runs last so the layout and item are ready; its blur finishes later in a callback.
        prepareBlurBackground();
    }


    @Override
    public void onDestroy() {
        // Cleanup order: the layout, then the end page (clearEndPage if it was added, otherwise
        // just destroy the unattached web view), then the download registration, then the H5
        // manager.
        if (videoView != null) {
            videoView.destroy();
        }
        if (endPageShown) {
            clearEndPage();
        } else if (endPageWebView != null) {
            endPageWebView.destroy();
            endPageWebView = null;
        }
        // Skipped once control has been handed to a store page, a direct jump or a closed H5
        // layer, so a download started there stays registered.
        if (adShown) {
            AdDownloadManager.unregister(adItem);
        }
        // Resetting to 0 lets a later onCreate rebuild the layout.
        playState = 0;
        if (h5Manager != null) {
            h5Manager.onDestroy();
        }
    }

    @Override
    public void onStart() {
        if (videoView != null) {
            videoView.resumeWebView();
        }
        if (smartH5Mode && h5Manager != null) {
            h5Manager.onStart();
        }
        if (hasEndPage && endPageWebView != null) {
            endPageWebView.resumeWebView();
        }
    }

    public void stopVideo() {
        // Delegates to the layout's onRewardReached. Every click path calls it before jumping, and
        // RewardCallback.notifyReward calls it when an outside page reports a reward.
        if (videoView != null) {
            videoView.onRewardReached();
        }
    }

    public void resumeVideo() {
        // Only closes an open interactive view; it does nothing when none is showing.
        if (videoView != null && videoView.isInteractiveShown()) {
            videoView.closeInteractiveView();
        }
    }


    protected void renderAdPage() {
        // Picks the post-play page: the smart H5 layer in smart mode, the H5 page for H5 ads, and
        // otherwise a reward card or banner drawn over a background chosen from the blur state.
        if (smartH5Mode) {
            showSmartH5(true);
        } else {
            if (adItem.isH5Ad()) {
                h5Shown = true;
                //直接打开H5跳转
                openAdPage(true);
                return;
            }


            int adType = adItem.getAdStyle();
            boolean supportDownload = AdClickComplianceUtil.checkBit3(adItem);
            boolean continueFlowForPasser = AdTypeChecker.isAdType3(adItem);
            boolean butttomAreaClick = AdTypeChecker.isAdType4(adItem);
            Bitmap backgroundBitmap = blurBitmap;
            // With no usable blurred bitmap, the raw material image is used when blurMode is 0, or
            // when blurMode is 1 in portrait and blurring was not skipped; in every other case the
            // background stays null.
            if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                backgroundBitmap = null;
                String url = AdActionUtils.getFirstMaterialUrl(adItem);
                if (blurMode == 1 && AdUtils2.isPortrait(getContext())) {
                    if (!skipBlur) {
                        backgroundBitmap = AdInfoParser.getInstance().getBitmap(url);
                    }
                } else if (blurMode == 0) {
                    backgroundBitmap = AdInfoParser.getInstance().getBitmap(url);
                }
            }

            float ratio = -1.0f;
            String ratioImgUrl = "";
            String appName = AdActionUtils.getAppName(adItem);
            String adDesc = AdActionUtils.getDescription(adItem);
            // Styles 2 and 12 show the card with the material's ratio and ratio image; style 8
            // shows the same card with ratio -1 and an empty image URL; all other styles show the
            // banner.
            if (adType == 2 || adType == 12) {

                if (adItem.getAdMaterial() != null) {
                    ratio = adItem.getAdMaterial().getRatio();
                    ratioImgUrl = adItem.getAdMaterial().getRatioImageUrl();
                }
                videoView.showRewardCard(blurMode, backgroundBitmap, appName, adDesc, ratio,
                        ratioImgUrl, getADBtnText(), supportDownload, continueFlowForPasser, butttomAreaClick);
                videoView.loadCardIcon();
            } else if (adType == 8) {
                videoView.showRewardCard(blurMode, backgroundBitmap, appName, adDesc, ratio,
                        ratioImgUrl, getADBtnText(), supportDownload, continueFlowForPasser, butttomAreaClick);
                videoView.loadCardIcon();
            } else {
                videoView.showRewardBanner(backgroundBitmap, appName, adDesc, getADBtnText(), supportDownload,
                        continueFlowForPasser, butttomAreaClick);
                videoView.loadCardIcon();
            }
            // Area "3" marks the native card or banner page show, as opposed to "2" used for the
            // smart H5 load.
            AdReportUtil.reportPageShow(adItem, "3");
        }
    }

    public void addEndPageView() {
        // Added at full size on top of the layout; webSeconds and readiness are checked by the
        // caller.
        addView(endPageWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void reportPlayProgress(String status) {
        // Sends a one-time progress report only when the video has an attribution threshold, the
        // viewer passed it, and there was no click.
        if (adItem == null) {
            return;
        }
        int progress = (int) playSeconds;
        int duration = progress;
        VideoInfo video = adItem.getVideo();
        boolean passable = false;
        int videoAttribution = 0;
        if (video != null) {
            videoAttribution = video.getVideoAttribution();
            // Adds 1 to the whole played seconds before comparing: with attribution 15, 14 played
            // seconds give 15 (not past) and 15 give 16 (past). Attribution 0 never passes.
            duration += 1;
            passable = duration > videoAttribution && videoAttribution != 0;
        }
        if (!clicked && passable && !closeReported) {
            closeReported = true;
            AdReportUtil.reportVideoProgress(adItem, AdEventModel.ActionType.CLICK, 2, String.valueOf(duration),
                    String.valueOf(startTime), String.valueOf(System.currentTimeMillis()), status,
                    AdEventModel.ClickType.CLICK, "");
        }
    }

    /**
     * 关闭广告
     */
    private void handleClose(int closeType) {
        // Reports the close, notifies the listener and finishes the activity, so it must come last
        // in any close path.
        Logger.debug(TAG, "onClose");
        AdReportUtil.reportPlayStatus(adItem, closeType, 0, posId);

        if (h5Shown) {
            // After an H5 page, "2" is sent only when playback completed without a stutter; a
            // stutter always gives "1".
            String playFinished = stutterError ? "1" : completed ? "2" : "1";
            AdReportUtil.reportClose(adItem, 7, closeType, 16,
                    posId, playFinished,
                    videoView.getMaterialStyle(), System.currentTimeMillis() - exposureTime);
        } else {
            AdReportUtil.reportClose(adItem, 1, closeType, 7
                    , posId, "",
                    videoView.getMaterialStyle(), System.currentTimeMillis() - exposureTime);

        }
        if (videoListener != null) {
            videoListener.onVideoClose(closeType);
        }
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onVideoCompletion(int closeType) {
        completed = true;
        playState = 3;

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The activity's audio service is switched back to normal mode after playback.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // The popup flow runs only when there is a listener, while the end-page cleanup and
        // progress report run either way.
        if (videoListener != null) {
            if (!playEndReported) {
                playEndReported = true;
                AdReportUtil.reportAction(adItem, AdEventModel.ActionType.PLAYEND, "");
                AdReportUtil.reportPlayStatus(adItem, closeType, 1, posId);
            }
            videoListener.onVideoCompletion();
            //播放完成展示激励视频弹窗
            showPopWindow();
        }
        // The end page must not stay on top of the completion UI.
        if (endPageShown) {
            clearEndPage();
        }
        reportPlayProgress("2");
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            videoView.pauseVideo();
        }
        if (h5Manager != null) {
            h5Manager.onPause();
        }
    }

    @Override
    public void onResume() {
        // After a close, a completion or a stutter, coming back from an opened popup or H5 page
        // finishes the activity; the finish is posted so it happens after the resume finishes.
        if ((playState == 3
                || playState == 4
                || playState == 2) && (popupOpen || h5Shown) && videoView != null) {
            videoView.post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    if (videoListener != null) {
                        videoListener.onVideoCloseAfterComplete();
                        videoListener.onVideoClose(0);
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            // Cleared right away so a second onResume before the posted finish runs does not take
            // this path again by itself.
            h5Shown = false;
        } else {
            // Playback resumes only when the smart H5 layer is not covering the layout.
            if (h5Manager == null || h5Manager != null && !h5Manager.isShowing(videoView)) {
                if (videoView != null) {
                    videoView.resumePlayback();
                }
            }
        }
        if (h5Manager != null) {
            h5Manager.onResume();
        }

    }

    @Override
    public void onStop() {
        if (videoView != null) {
            videoView.pauseWebView();
        }
        if (smartH5Mode && h5Manager != null) {
            h5Manager.onStop();
        }
        if (hasEndPage && endPageWebView != null) {
            endPageWebView.pauseWebView();
        }
    }

    private void openAdPage(boolean bindDownload) {
        // The H5 page learns whether playback ended by failure or completion, the status "2" only
        // for a clean completion, and the current position (0 with no layout).
        boolean playFailedOrFinished = stutterError || completed;
        boolean completed_ = !stutterError && completed;
        String playStatus = completed_ ? "2" : "1";
        int currentPosition = videoView == null ? 0 : videoView.getCurrentPosition();
        AdShowChecker.openH5Page(activity, adItem, posId, -1, false,
                false, playFailedOrFinished, playStatus, currentPosition
                , bindDownload, new RewardCallback(mainHandler, RewardVideoAdView.this));
    }

    @Override
    public void onVideoStart(int progressMills) {
        Logger.warn(TAG, "onStart:::" + progressMills);
        startTime = System.currentTimeMillis();
        if (showTiming == 0) {
            // With timing 0 the exposure report itself is sent from onAdShow, so only the listener
            // is told here.
            if (videoListener != null) {
                videoListener.onVideoStart();
            }
        }
        if (progressMills == 0) {
            AdReportUtil.reportAction(adItem, AdEventModel.ActionType.STARTPLAY, "");
            AdReportUtil.reportStartPlay(adItem, posId);
            if (showTiming == 2) {
                reportShow();
            }
        }
    }

    @Override
    public void onVideoClose(int playFinished) {
        playState = 2;
        if (skipEnabled || closeMode != 1 || popupShown) {
            handleClose(playFinished);
        } else {
            if (videoView != null) {
                // The close control is made visible before the completion UI appears so the user
                // can leave on the next press.
                videoView.markCloseVisible();
            }
            handleCompletion();
            if (videoView != null) {
                videoView.refreshRewardView();
            }
        }

    }

    @Override
    public boolean onBackPressed() {
        if (endPageShown) {
            clearEndPage();
        }
        if (h5Manager != null && h5Manager.isShowing(videoView)) {
            return true;
        }
        if (videoView != null && videoView.isInteractiveShown()) {
            videoView.closeInteractiveView();
            return true;
        }
        if (videoView != null) {
            if (playState == 1 && !popupShown) {
                // The close hint appears only during playback and before any popup.
                videoView.showCloseHint();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onErrorClose() {
        Logger.debug(TAG, "onErrorClickClose");
        if (videoListener != null) {
            videoListener.onVideoError(new
                    VivoAdError("视频播放出错，建议重试", 402119));
            videoListener.onVideoClose(0);
        }
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onAdShow() {
        if (!exposed && !noExposure) {
            exposed = true;
            exposureTime = System.currentTimeMillis();
            // Timing 0 sends the show and position reports directly, without the listener's
            // onVideoStart, which onVideoStart already sent for this timing.
            if (showTiming == 0) {
                AdReportUtil.reportShow(adItem, AdActionUtils.getAvailability(adItem), posId,
                        requestType, videoView.getMaterialStyle(), exposureMode);
                int[] loc = AdMarkLogoInserter.getViewLocation(this);
                AdReportUtil.reportShowPosition(adItem, AdEventModel.ActionType.SHOW, loc[0], loc[1], loc[2], loc[3]);
            }

            if (showTiming == 1) {
                reportShow();
            }
            if (videoView != null) {
                videoView.setAdExposureTime(exposureTime);
            }
        }
    }

    @Override
    public void onClose() {
        Logger.debug(TAG, "onCloseWhenFinish");
        playState = 3;
        if (videoListener != null) {
            videoListener.onVideoCloseAfterComplete();
            videoListener.onVideoClose(0);
        }
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onVideoError(String msg) {
        if ("视频播放卡顿".equals(msg)) {
            stutterError = true;
            playState = 4;

            showPopWindow();

        } else {
            playState = -1;
        }
        if (videoListener != null) {
            videoListener.onVideoError(new VivoAdError(msg, 402119));
        }
        // All errors remove the end page, report load state "9" and send the progress report with
        // status "1".
        if (endPageShown) {
            clearEndPage();
        }
        AdReportUtil.reportLoadState(adItem, 1, "9");
        reportPlayProgress("1");
    }

    private void showSmartH5(final boolean isBeforePlayCompletion) {
        // isBeforePlayCompletion is false for clicks during playback: the video pauses and closing
        // the layer resumes it. It is true when renderAdPage calls it after playback: closing
        // unregisters the download, notifies the layout, dismisses after 500 ms and reports the
        // close.
        try {
            final VideoAdLayout adLayout = videoView;
            if (!isBeforePlayCompletion) {
                videoView.pauseVideo();
                adLayout.setActionViewEnabled(true);
            }
            final SmartH5Manager manager = h5Manager;
            if (manager != null) {
                manager.prepare();
                manager.setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            adShown = false;
                            // The action view stays enabled after closing only when an interactive
                            // view is still showing.
                            adLayout.setActionViewEnabled(adLayout.isInteractiveShown());
                            if (!isBeforePlayCompletion) {
                                adLayout.resumePlayback();
                                manager.dismiss(adLayout);
                            } else {
                                AdDownloadManager.unregister(adItem);
                                adLayout.notifyClose();

                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.dismiss(adLayout);
                                    }
                                }, 500);


                                // "2" only for a clean completion; a stutter or an unfinished
                                // video gives "1". The current position is sent in the close-type
                                // field.
                                String playFinished = !stutterError ? completed ? "2" : "1" : "1";
                                int closeTime = adLayout.getCurrentPosition();
                                AdReportUtil.reportClose(adItem, -1, closeTime,
                                        16, posId, playFinished, videoView.getMaterialStyle(),
                                        System.currentTimeMillis() - exposureTime);
                            }
                        } catch (Exception e) {
                            // adShown is restored if closing failed, so onDestroy still
                            // unregisters the download.
                            adShown = true;
                            Logger.trace(TAG, "showSmartH5:onClick:-->" + e.getMessage());
                        }
                    }
                });
                // With a delay, the layer is shown first with the flag true only if loading failed
                // and never succeeded, then shown again with true after the delay: a delay of 3
                // gives 3000 ms. With no delay the flag is true at once.
                if (smartH5Delay > 0) {
                    manager.show(adLayout, !h5Loaded && h5Finished);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            manager.show(adLayout, true);
                        }
                    }, smartH5Delay * 1000);
                } else {
                    manager.show(adLayout, true);
                }
            }
        } catch (Exception e) {
            Logger.trace(TAG, "showSmartH5:-->" + e.getMessage());
        }
    }

    @Override
    public void onPositionClick(int downX, int downY, int upX, int upY, String clickArea, int clickType,
                             int adAction, boolean of, String shakeExtra, double acceleration,
                             double deviateAngle, AdEventModel.ClickType clickActionType) {

        // Shared order for position clicks: set the area and clickType, register the helper, stop
        // the video, jump with clickGuard, notify the listener, then report.
        if (activity != null) {
            adItem.setClickArea(clickArea);
            this.clickType = adAction;
            initH5Helper();
            stopVideo();

            clickId = JumpUtils.
                    handleClickWithInterceptor(activity, adItem, posId, requestType, of, clickGuard);

            if (videoListener != null) {
                AdItem2 adItemData = adItem;
                AdClickInfo clickInfo = (adItemData != null && adItemData.isClickInfoEnabled()) ?
                        new AdClickInfo(adAction != 2 ? 1 : 2) : null;
                videoListener.onAdClick(clickInfo);
            }
            ShakeReportData shakeReportData = null;
            // The shake report uses the float layer's area config while that layer is showing, and
            // the item's own show-area config otherwise.
            if (videoView.isFloatLayerShowing()) {
                ShowAreaConfig info = videoView.getFloatLayerConfigInfo();
                shakeReportData = new ShakeReportData(info);
            } else {
                shakeReportData = new ShakeReportData(adItem.getShowAreaConfig());
            }
            shakeReportData.setSensorAngle(acceleration);
            shakeReportData.setSensorSpeed(deviateAngle);
            reportClickResult(of, downX, downY, upX, upY, clickType, false, shakeExtra,
                    shakeReportData, clickActionType);
        }
    }

    @Override
    public void onViewClick(View v, int downX, int downY, int upX, int upY, String area, int clickType,
                                int adAction, boolean of, boolean gridNativeMode, String slideDirection,
                                AdEventModel.ClickType type) {
        // Same order as onPositionClick but with no shake data; gridNativeMode and slideDirection
        // are passed on to the click report.
        if (activity != null) {
            adItem.setClickArea(area);
            this.clickType = adAction;
            initH5Helper();
            stopVideo();

            clickId = JumpUtils.
                    handleClickWithInterceptor(activity, adItem, posId, requestType, of, clickGuard);

            if (videoListener != null) {
                AdItem2 adItemData = adItem;
                AdClickInfo clickInfo = (adItemData != null && adItemData.isClickInfoEnabled()) ?
                        new AdClickInfo(adAction != 2 ? 1 : 2) : null;
                videoListener.onAdClick(clickInfo);
            }
            reportClickResult(of, downX, downY, upX, upY, clickType, gridNativeMode, slideDirection,
                    null, type);
        }
    }

    /**
     * Where a subclass adds its own listeners to the video layout, after the interactive page's
     * callbacks are set.
     */
    protected void setupInteractiveListeners() {
    }

    protected void reportClickResult(boolean of, int downX, int downY, int upX, int upY,
                                   int clickType, boolean gridNativeMode,
                                   String slideDirection, ShakeReportData shakeReportData,
                                   AdEventModel.ClickType type) {
        // With noExposure set, neither the click report nor the clicked flag is sent, so the
        // progress report may still go out.
        if (!noExposure) {
            clicked = true;
            AdReportUtil.reportClick(adItem, AdEventModel.ActionType.CLICK, downX, downY, upX, upY,
                    -999, -999, -999, -999, shakeReportData, type, "");
        }

        if (videoView != null) {
            // Called after every click report so the layout can delay the reward while the user is
            // away on the ad's target.
            videoView.onRewardDelayed();
        }
        Map<String, String> extraParams = null;
        if (videoView != null) {
            extraParams = ReportParamsBuilder.
                    buildStyleParams(String.valueOf(videoView.getRankOrder()), videoView.getDynamicStyle());
        }
        // The clickType field (chosen by the caller) and the clickType argument (the click source)
        // are sent as two separate values; clickId must already hold this click's JumpUtils
        // result.
        AdReportUtil.reportAdClick(of, adItem, this.clickType, clickId, getADBtnStyle(),
                clickType, posId, requestType, downX, downY, upX, upY, slideDirection,
                gridNativeMode, videoView.getMaterialStyle(), extraParams, exposureMode, null);
        DSPReportUtils.reportTouchPosition(null, adItem, AdEventModel.ActionType.VIDEO_DSP,
                downX, downY, upX, upY, shakeReportData, type);
        DSPReportUtils.reportClick(adItem);
    }

    private void setButtonText(String adButtonText, AdItem2 adItemData) {
        // Only the text and posId reach the layout; the item argument is not used.
        videoView.setActionText(posId, adButtonText);
    }

    @Override
    public void onWidgetClick(View v, int downX, int downY, int upX, int upY, int clickArea,
                            AdEventModel.ClickType type) {
        Map<String, String> bonusParams = new HashMap<>();
        if (clickArea == 101 || clickArea == 102 || clickArea == 505 || clickArea == 503) {
            recordClick();
            // Bonus parameters apply only when the click-reward style type is 1, and they come
            // from the first award entry only.
            if (adItem != null && adItem.getAdConfig() != null && adItem.getAdConfig().getClickRewardStyleType() == 1) {
                List<StoreAwardConfig> awardList = adItem.getAdConfig().getClickRewardStyleList();
                if (awardList != null && awardList.size() > 0) {
                    StoreAwardConfig award_ = awardList.get(0);
                    if (award_ != null) {
                        int bonusStyle = award_.getTriggeringBehavior();
                        // Areas 101 and 102 send any positive triggering behaviour as it is; 503
                        // and 505 send a fixed 10 only when it is 10 or more. For example,
                        // behaviour 12 sends "12" on 101 but "10" on 505, and behaviour 5 on 503
                        // sends nothing.
                        if (clickArea != 505 && clickArea != 503) {
                            if (bonusStyle > 0) {
                                bonusParams.put("bonusStyle", String.valueOf(bonusStyle));
                            }
                        } else if (bonusStyle >= 10) {
                            bonusParams.put("bonusStyle", String.valueOf(10));
                        }
                    }
                }
            }
            // detainArea tells the two retention-dialog areas apart: 0 for 505 and 1 for 503.
            if (clickArea == 505) {
                bonusParams.put("detainArea", String.valueOf(0));
            } else if (clickArea == 503) {
                bonusParams.put("detainArea", String.valueOf(1));
            }

            AdClickInfo clickInfo = null;
            boolean continueFlowForPasser;
            // Each area sets its own click area type (3, 4, 6 or 7), its own continueFlowForPasser
            // check and click info type 2 for 101 and 503, or 1 for 102 and 505.
            switch (clickArea) {
                case 101:
                    continueFlowForPasser = AdTypeChecker.isAdType2(adItem);
                    if (adItem != null) {
                        adItem.setClickAreaType(3);
                    }
                    if (adItem != null && adItem.isClickInfoEnabled()) {
                        clickInfo = new AdClickInfo(2);
                    }
                    break;
                case 102:
                    continueFlowForPasser = AdTypeChecker.isAdType1(adItem);
                    if (adItem != null) {
                        adItem.setClickAreaType(4);
                    }
                    if (adItem != null && adItem.isClickInfoEnabled()) {
                        clickInfo = new AdClickInfo(1);
                    }
                    break;
                case 503:
                    continueFlowForPasser = AdTypeChecker.isAdType4(adItem);
                    if (adItem != null) {
                        adItem.setClickAreaType(6);
                    }
                    if (adItem != null && adItem.isClickInfoEnabled()) {
                        clickInfo = new AdClickInfo(2);
                    }
                    break;
                case 505:
                    continueFlowForPasser = AdTypeChecker.isAdType3(adItem);
                    if (adItem != null) {
                        adItem.setClickAreaType(7);
                    }
                    if (adItem != null && adItem.isClickInfoEnabled()) {
                        clickInfo = new AdClickInfo(1);
                    }
                    break;
                default:
                    continueFlowForPasser = false;
                    break;
            }

            initH5Helper();
            stopVideo();
            clickId = JumpUtils.handleClickWithInterceptor(activity, adItem, posId, requestType, continueFlowForPasser, clickGuard);
            // clickType is set after the jump here, unlike the other paths, and always to 1.
            clickType = 1;
            if (videoListener != null) {
                videoListener.onAdClick(clickInfo);
            }

            if (videoView != null) {
                videoView.onRewardDelayed();
            }
            // Reports directly rather than through reportClickResult, so the noExposure check and
            // clicked flag from there are skipped; recordClick has already set clicked.
            AdReportUtil.reportAdClick(continueFlowForPasser, adItem, clickType, clickId, getADBtnStyle(), requestType, posId,
                    requestType, downX, downY, upX, upY, "", false, videoView.getMaterialStyle(),
                    bonusParams, exposureMode, null);
            DSPReportUtils.reportTouchPosition(v, adItem, AdEventModel.ActionType.VIDEO_DSP,
                    downX, downY, upX, upY, null, type);
            DSPReportUtils.reportClick(adItem);
        }
    }
}
