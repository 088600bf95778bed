/*
 * Public entry point for video ads. The constructor only validates and stores the context, params
 * and listener; each loadAd call, if the shared VideoShowTracker allows it, releases any previous
 * wrapper, builds a new one (VideoAdWrapper or VideoAdLoader depending on the position) and
 * requests an ad. Callbacks go through an internal listener that forwards to the caller's
 * listener, discards its exceptions and stamps the tracker's last time on load success or failure.
 * Query, bidding, download and show methods delegate to the current wrapper and return fixed
 * values or do nothing when there is none.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.SharedPrefsStore;

public class VivoVideoAd {

    private static final String TAG = "VivoVideoAd";
    private BaseVideoAdWrap mBaseVideoAdWrap;
    private VideoAdListener mOpenVideoAdListener;
    private Context mContext;
    private VideoAdParams mParams;
    // 封装的openVideoAdListener
    private VideoAdListener mVideoAdListener = new VideoAdListener() {

        @Override
        public void onAdLoad() {
            // Exceptions from the caller's listener are discarded here and in every callback
            // below.
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onAdLoad();
                }
                // Stamping the time on both load and failure restarts the interval checked in
                // loadAd from the latest result.
                VideoShowTracker.getInstance().setLastShowTime(System.currentTimeMillis());
            } catch (Exception e) {
            }

        }

        @Override
        public void onAdFailed(VivoAdError error) {
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onAdFailed(error);
                }
                VideoShowTracker.getInstance().setLastShowTime(System.currentTimeMillis());
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdClick(ClickInfo clickInfo) {
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onAdClick(clickInfo);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onRewardVerify() {
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onRewardVerify();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onVideoCached() {
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onVideoCached();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onVideoStart() {
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onVideoStart();
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onVideoCompletion() {
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onVideoCompletion();
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onVideoCloseAfterComplete() {
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onVideoCloseAfterComplete();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onVideoClose(int position) {
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onVideoClose(position);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onVideoError(VivoAdError error) {
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onVideoError(error);
                }

            } catch (Exception e) {

            }
        }

        @Override
        public void onRewardVerify(int i) {
            try {
                if (null != mOpenVideoAdListener) {
                    mOpenVideoAdListener.onRewardVerify(i);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * 视频广告
     *
     * @param context       上下文，为空时使用应用上下文
     * @param videoAdParams 广告参数{@link VideoAdParams}
     * @param listener      视频广告回调监听 {@link VideoAdListener}
     */
    public VivoVideoAd(Context context,  VideoAdParams videoAdParams, VideoAdListener listener) {
        // A null context falls back to the application context.
        if (context == null) {
            context = AppContextHolder.getAppContext();
        }
        // On rejection nothing is stored, so mContext stays null and loadAd returns immediately.
        if (context == null || listener == null || null == videoAdParams || TextUtils.isEmpty(videoAdParams.getPositionId())) {
            Logger.info(TAG, "context or listener or videoAdParams is null");
        } else {
            this.mOpenVideoAdListener = listener;
            this.mContext = context;
            this.mParams = videoAdParams;

        }
    }

    /**
     * 释放广告资源
     */
    public void destroy() {
        // If release throws, the field keeps the old wrapper and the exception is dropped.
        if (null != mBaseVideoAdWrap) {
            try {
                mBaseVideoAdWrap.release();
                mBaseVideoAdWrap = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * 获取广告应用的下载状态
     *
     * @return 下载状态，无广告时返回-1
     */
    public int getAppDownloadState() {
        if (null == mBaseVideoAdWrap) {
            // -1 without a wrapper (before loadAd, after destroy, or after rejected input);
            // otherwise the wrapper's getSortIndex value.
            return -1;
        }

        return mBaseVideoAdWrap.getSortIndex();
    }

    /**
     * 获取广告中的应用信息
     *
     * @return the value of app information
     */
    public AppInfo getAppInfo() {
        return null == mBaseVideoAdWrap ? null : mBaseVideoAdWrap.getAppInfo();
    }

    public int getPrice() {
        if (null == mBaseVideoAdWrap) {
            // -3 without a wrapper; otherwise the wrapper's getStatus value.
            return -3;
        }

        return mBaseVideoAdWrap.getStatus();
    }

    /**
     * 获取价格等级，无广告时返回空字符串
     *
     * @return string str
     */
    public String getPriceLevel() {

        if (null == mBaseVideoAdWrap) {
            return "";
        }

        return mBaseVideoAdWrap.getAppPackageName();
    }

    public void loadAd() {
        // mContext is set only together with mParams by an accepted constructor, so mParams is
        // non-null past this check.
        if (null == mContext) return;
        // Loading needs an elapsed time since the tracker's last stamp of at least getVideoValue()
        // times 1000 ms and no ad currently shown; e.g. with a value of 30 and the last stamp 20 s
        // ago, 20000 < 30000 so the request is refused.
        try {
            //满足时间间隔以及没有正在播放的广告，可以去拉取广告
            boolean envOk = System.currentTimeMillis()
                    - VideoShowTracker.getInstance().getLastShowTime()
                    >= SharedPrefsStore.getInstance().getVideoValue() * 1000L;
            boolean isEnvDone = envOk && !VideoShowTracker.getInstance().isShown();
            if (isEnvDone) {
                if (null != mBaseVideoAdWrap) {
                    // The previous wrapper is released before being replaced, so only one is live
                    // per VivoVideoAd.
                    mBaseVideoAdWrap.release();
                }
                if(AdConfigUtil.isWrapperPosition(mParams.getPositionId())) {
                    mBaseVideoAdWrap = new VideoAdWrapper(mContext, mParams, mVideoAdListener);
                } else {
                    mBaseVideoAdWrap = new VideoAdLoader(mContext, mParams, mVideoAdListener);
                }
                // The strategy request is issued on every allowed load, just before the ad
                // request.
                GlobalConfig2.getInstance().requestStrategy();
                mBaseVideoAdWrap.requestAd();
            } else {
                // A refused request still reports onAdFailed with code 40217, posted through
                // TaskExecutor rather than called inline; since it passes through mVideoAdListener
                // it also re-stamps the last time, so calling again too early pushes the next
                // allowed time further out.
                TaskExecutor.execute(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        mVideoAdListener.onAdFailed(new VivoAdError("广告拉取太频繁，请间隔一定时间请求", 40217));
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

    }

    public void noticeBiddingPriceError(VivoAdError error) {
        if (mBaseVideoAdWrap != null) {
            mBaseVideoAdWrap.noticeBiddingPriceError(error);
        }
    }

    public void sendLossNotification(int winPrice, int winEcpmLevel) {
        if (mBaseVideoAdWrap != null) {
            // Win price and ECPM level are forwarded to onSizeChanged; these bidding calls are
            // no-ops before loadAd or after destroy.
            mBaseVideoAdWrap.onSizeChanged(winPrice, winEcpmLevel);
        }
    }

    public void sendWinNotification(int secPrice) {
        if (mBaseVideoAdWrap != null) {
            // The second price is forwarded to onStatusChanged.
            mBaseVideoAdWrap.onStatusChanged(secPrice);
        }
    }

    public void setDownloadListener(AppDownloadListener listener) {
        if (mBaseVideoAdWrap != null) {
            // Applies only to the current wrapper: before the first loadAd it is dropped, and a
            // later loadAd builds a new wrapper without passing it on.
            mBaseVideoAdWrap.setDownloadListener(listener);
        }
    }

    public void showAd(Activity activity) {
        if (null != mBaseVideoAdWrap) {
            try {
                mBaseVideoAdWrap.showVideo(activity);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * 显示广告
     *
     * @param activity Activity
     * @param isShow   展示参数
     */
    public void showAd(Activity activity, boolean isShow) {
        if (null != mBaseVideoAdWrap) {
            try {
                // The base class's two-argument showVideo does nothing, so isShow takes effect
                // only if the wrapper subclass overrides it.
                mBaseVideoAdWrap.showVideo(activity, isShow);
            } catch (Exception e) {
                Logger.error(TAG, "" + e.getMessage());
            }
        }
    }

}
