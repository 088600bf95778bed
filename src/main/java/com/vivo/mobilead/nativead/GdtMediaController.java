/*
 * Drives playback of a GDT MediaView for a native ad. bind hands the view and sdkMediaListener to
 * NativeUnifiedADData, whose callbacks then write the shared status field and relay events to the
 * app's MediaListener. release starts the video, start pauses it, and reset stops it and detaches
 * the window-focus listener. When release or start arrives before the video can act, retryCount
 * records the request, and onVideoInit or onVideoReady replays it. A window-focus listener,
 * attached at most once until reset, resumes and restarts the video whenever the window regains
 * focus.
 */
package com.vivo.mobilead.nativead;

import android.view.ViewTreeObserver;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.nativead.MediaController;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.util.AdReportUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class GdtMediaController extends MediaController<MediaView> {

    private NativeUnifiedADData nativeAd;
    private MediaListener mediaListener;
    /**
     * Set after the first onVideoStart, so the start report goes out once per controller; reset
     * does not clear it, so playback after reset is not reported again.
     */
    private boolean startReported = false;
    /**
     * Keeps addFocusListener from registering focusListener twice; reset clears it so that a later
     * release or onVideoReady can attach the listener again.
     */
    private AtomicBoolean focusAttached = new AtomicBoolean(false);
    private String requestId, slotId, adToken, pageId;


    public GdtMediaController(String requestId, String slotId, String adToken, String pageId) {
        this.requestId = requestId;
        this.slotId = slotId;
        this.adToken = adToken;
        this.pageId = pageId;
    }

    /**
     * Does nothing once focusAttached is true; target must already be set, which release checks
     * and which bind ensures before any SDK callback reaches onVideoReady.
     */
    private void addFocusListener() {
        if (!focusAttached.get()) {
            focusAttached.set(true);
            ViewTreeObserver vto = target.getViewTreeObserver();
            if (vto != null) {
                vto.addOnWindowFocusChangeListener(focusListener);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (nativeAd != null) {
            nativeAd.stopVideo();
        }
        // Removing focusListener here and clearing focusAttached below let the next
        // addFocusListener register it afresh instead of skipping it.
        if (target != null && focusListener != null) {
            (target).getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        focusAttached.set(false);
        status = 7;
        // A retryCount of 3 matches neither pending value checked in onVideoInit or onVideoReady,
        // so any deferred release or start is dropped.
        retryCount = 3;
    }

    @Override
    public void release() {
        if (target != null) {
            // Attaches the focus listener even when no playback starts here, so a later regain of
            // window focus starts the video.
            addFocusListener();
            // 视频尚未初始化时记下请求，待 onVideoInit 后再执行
            if (status == 1) {
                retryCount = 1;
            } else if (target.isShown()) {
                if (nativeAd != null) {
                    nativeAd.startVideo();
                }
            }
        }
    }

    @Override
    public void start() {
        if (target != null) {
            if (status == 9) {
                // While loading (state 9) the call is deferred, and a retryCount of 2 makes
                // onVideoInit or onVideoReady run this method again.
                retryCount = 2;
            } else {
                if (nativeAd != null) {
                    nativeAd.pauseVideo();
                }
            }
        }
    }

    public void setNativeAd(NativeUnifiedADData nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void bind(MediaView view) {
        // setNativeAd must run first; sdkMediaListener is a field initializer that runs before the
        // constructor body, so it is already set here.
        if (view == null || nativeAd == null || sdkMediaListener == null) {
            return;
        }

        // target is assigned before bindMediaView, so SDK callbacks such as onVideoReady find it
        // set when they call addFocusListener.
        target = view;
        // The video starts muted and the SDK's user controls are turned off; the auto-play policy
        // value comes from GlobalConfig2.
        VideoOption.Builder builder = new VideoOption.Builder().setAutoPlayPolicy(GlobalConfig2.getInstance().getRequestTimeout())
                .setAutoPlayMuted(true)
                .setEnableUserControl(false);
        VideoOption option = builder.build();
        nativeAd.bindMediaView(target, option, sdkMediaListener);
    }

    @Override
    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    private NativeADMediaListener sdkMediaListener = new NativeADMediaListener() {
        @Override
        public void onVideoInit() {
            // A pending release (retryCount 1) or start (retryCount 2) is replayed here. Status is
            // set to 2 first, so the replayed start takes its pause branch instead of deferring
            // again.
            status = 2;
            if (retryCount == 1) {
                release();
            } else if (retryCount == 2) {
                start();
            }
        }

        @Override
        public void onVideoLoading() {
            status = 9;
        }

        @Override
        public void onVideoReady() {
            // onVideoLoading set status 9, which made start defer; with status back at 2, a
            // replayed start pauses the video.
            status = 2;
            if (retryCount == 2) {
                start();
            }
            addFocusListener();
        }

        @Override
        public void onVideoLoaded(int i) {
        }

        @Override
        public void onVideoStart() {
            // Each start notifies both onVideoStart and onVideoPlay on the listener, while the
            // report is sent only on the first start.
            status = 4;
            if (mediaListener != null) {
                mediaListener.onVideoStart();
                mediaListener.onVideoPlay();
            }
            if (!startReported) {
                AdReportUtil.reportVideoStart("4", String.valueOf(AdConstants.AdType.NATIVE), requestId, slotId, adToken, pageId);
                startReported = true;
            }
        }

        @Override
        public void onVideoPause() {
            status = 5;
            if (mediaListener != null) {
                mediaListener.onVideoPause();
            }
        }

        @Override
        public void onVideoResume() {
            status = 6;
            if (mediaListener != null) {
                mediaListener.onVideoPlay();
            }
        }

        @Override
        public void onVideoStop() {
            // The listener receives a stop as a pause.
            status = 7;
            if (mediaListener != null) {
                mediaListener.onVideoPause();
            }
        }

        @Override
        public void onVideoCompleted() {
            status = 10;
            if (mediaListener != null) {
                mediaListener.onVideoCompletion();
            }
        }

        @Override
        public void onVideoError(AdError adError) {
            status = 8;
            if (mediaListener != null) {
                // The GDT error's code and message are copied into the SDK's own AdError, with the
                // other two fields null.
                mediaListener.onVideoError(new com.vivo.ad.model.AdError(adError.getErrorCode(), adError.getErrorMsg(), null, null));
            }
        }

        @Override
        public void onVideoClicked() {
        }
    };

    private ViewTreeObserver.OnWindowFocusChangeListener focusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Each regain of window focus resumes and restarts the video, even after a pause
            // issued through start.
            if (hasFocus && nativeAd != null) {
                nativeAd.resume();
                nativeAd.startVideo();
            }
        }
    };
}
