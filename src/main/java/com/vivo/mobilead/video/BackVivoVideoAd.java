/*
 * Public entry point for Back video ads: the constructor validates its inputs and, only when they
 * pass, builds a BackVideoAdWrap that reports to an internal listener. That listener forwards each
 * callback to the caller's listener and discards any exception the caller throws. loadAd and
 * getActivityBridge delegate to the wrapper and log exceptions instead of throwing; after rejected
 * input the wrapper is null, so loadAd does nothing and getActivityBridge returns null.
 */
package com.vivo.mobilead.video;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.BackVideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.AppContextHolder;

public class BackVivoVideoAd {
    private static final String TAG = "BackVivoVideoAd";
    /**
     * Null when the constructor rejected its arguments; both loadAd and getActivityBridge check
     * it.
     */
    private BackBaseVideoAd mBaseVideoAdWrap;
    private BackVideoAdListener openVideoAdListener;
    // 封装的openVideoAdListener
    private BackVideoAdListener videoAdListener = new BackVideoAdListener() {

        @Override
        public void onAdLoad(VideoAdResponse response) {
            // Exceptions thrown by the caller's listener are discarded so they cannot unwind into
            // the ad code that raised the callback.
            try {
                if (null != openVideoAdListener) {
                    openVideoAdListener.onAdLoad(response);
                }

            } catch (Exception e) {
            }

        }

        @Override
        public void onAdFailed(VivoAdError error) {
            try {
                if (null != openVideoAdListener) {
                    openVideoAdListener.onAdFailed(error);
                }

            } catch (Exception e) {

            }
        }

        @Override
        public void onVideoStart() {
            try {
                if (null != openVideoAdListener) {
                    openVideoAdListener.onVideoStart();
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onVideoCompletion() {
            try {
                if (null != openVideoAdListener) {
                    openVideoAdListener.onVideoCompletion();
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onVideoCloseAfterComplete() {
            try {
                if (null != openVideoAdListener) {
                    openVideoAdListener.onVideoCloseAfterComplete();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onVideoClose(int position) {
            try {
                if (null != openVideoAdListener) {
                    openVideoAdListener.onVideoClose(position);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onVideoError(VivoAdError error) {
            try {
                if (null != openVideoAdListener) {
                    openVideoAdListener.onVideoError(error);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * 后贴片策略广告构造函数
     *
     * @param activity      上下文
     * @param videoAdParams 广告参数
     * @param listener      视频广告回调监听 {@link BackVideoAdListener}
     */
    public BackVivoVideoAd(Context activity, VideoAdParams videoAdParams, BackVideoAdListener listener) {
        // A null context falls back to the application context; if that is also null the ad is
        // left unconfigured.
        if (activity == null) {
            activity = AppContextHolder.getAppContext();
        }
        // An empty position ID is rejected as well; in any rejected case only a log line is
        // written and no wrapper is created, so later calls are no-ops.
        if (activity == null || listener == null || null == videoAdParams || TextUtils.isEmpty(videoAdParams.getPositionId())) {
            Logger.info(TAG, "context or listener or videoAdParams is null");
        } else {
            this.openVideoAdListener = listener;
            mBaseVideoAdWrap = new BackVideoAdWrap(activity, videoAdParams, videoAdListener);
        }
    }

    public ActivityBridge getActivityBridge() {
        if (null != mBaseVideoAdWrap) {
            try {
                // Returns the wrapper's bridge, or null if the call throws.
                return mBaseVideoAdWrap.getActivityBridge();
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
                return null;
            }
        }

        return null;
    }

    public void loadAd() {
        if (null != mBaseVideoAdWrap) {
            try {
                mBaseVideoAdWrap.requestAd();
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

}
