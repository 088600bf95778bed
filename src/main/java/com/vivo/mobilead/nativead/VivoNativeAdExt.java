/*
 * Serves as the public entry point for loading native ads. The constructor checks its inputs,
 * falls back to the application context when none is given, and sets the global ad mode to 2.
 * loadAd cancels any earlier task, clamps the requested count, picks a wrapper by position id,
 * passes it the stored ActionUnLock, starts it, and then asks for the global strategy. Caller
 * callbacks go through mListener, which stops exceptions thrown by the caller from spreading.
 */
package com.vivo.mobilead.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.Logger;

import java.util.List;

/**
 * 信息流对外的主要入口
 */
public class VivoNativeAdExt {

    private static final String TAG = "VivoNativeAdExt";
    /**
     * Bounds used by loadAd to clamp the ad count into the range 1 to 3.
     */
    private static final int MAX_COUNT = 3;
    private static final int MIN_COUNT = 1;
    /**
     * Holds the task from the latest loadAd; it is replaced on each call.
     */
    private AdLoadTask mBaseNativeAdWrap;
    private NativeAdParams mParams;
    private NativeAdExtListener openAdExtListener;
    private ActionUnLock mActionUnLock;
    private Context mContext;


    public VivoNativeAdExt(Context activityContext, NativeAdParams nativeAdParams, NativeAdExtListener openAdExtListener)
            throws NullPointerException {
        // A null activity context is replaced with the application context before validation.
        if(activityContext == null) {
            activityContext = AppContextHolder.getAppContext();
        }
        // On invalid input the fields stay null, so a later loadAd does nothing and nothing is
        // reported.
        if (activityContext == null || openAdExtListener == null || nativeAdParams == null
                || TextUtils.isEmpty(nativeAdParams.getPositionId())) {
            Logger.info(TAG, "context or listener or videoAdParams is null");
            return;
        }
        mContext = activityContext;
        mParams = nativeAdParams;
        this.openAdExtListener = openAdExtListener;
        GlobalConfig2.getInstance().setAdMode(2);

    }

    /**
     * Every callback forwards to the caller's listener and discards any exception it throws.
     */
    private NativeAdExtListener mListener = new NativeAdExtListener() {
        @Override
        public void onNoAD(AdError adError) {
            try {
                if (openAdExtListener != null) {
                    openAdExtListener.onNoAD(adError);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onADLoaded(List<NativeResponseExt> list) {
            try {
                if (openAdExtListener != null) {
                    openAdExtListener.onADLoaded(list);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdShow(NativeResponseExt nativeResponse) {
            try {
                if (openAdExtListener != null) {
                    openAdExtListener.onAdShow(nativeResponse);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(NativeResponseExt nativeResponse, ClickInfo clickInfo) {
            try {
                if (openAdExtListener != null) {
                    openAdExtListener.onClick(nativeResponse, clickInfo);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClose(NativeResponseExt nativeResponse) {
            try {
                if (openAdExtListener != null) {
                    openAdExtListener.onAdClose(nativeResponse);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * 请求广告
     */
    public void loadAd() {
        // mContext is null only when the constructor rejected its input.
        if(mContext != null) {
            try {
                // Any earlier task is cancelled before being replaced, so two loads are not left
                // running through this object.
                if (mBaseNativeAdWrap != null) {
                    mBaseNativeAdWrap.cancel();
                }

                // 根据传入的adCount初始化请求广告数量
                int adCount = mParams.getAdCount();
                // For example, a count of 0 becomes 1, a count of 5 becomes 3, and a count of 2
                // stays 2.
                if (adCount < MIN_COUNT) {
                    adCount = MIN_COUNT;
                } else if (adCount > MAX_COUNT) {
                    adCount = MAX_COUNT;
                }

                // The clamped value is written back because the wrappers read the count from
                // mParams.
                mParams.setAdCount(adCount);

                // Position ids that AdConfigUtil marks as wrapper positions use
                // ExtPositionNativeAdWrap; all others use DefaultNativeAdWrap.
                if (AdConfigUtil.isWrapperPosition(mParams.getPositionId())) {
                    mBaseNativeAdWrap = new ExtPositionNativeAdWrap(mContext, mParams, mListener);
                } else {
                    mBaseNativeAdWrap = new DefaultNativeAdWrap(mContext, mParams, mListener);
                }
                // This must happen before load. It uses whatever setActionUnLock stored, which may
                // be null.
                mBaseNativeAdWrap.setActionUnLock(mActionUnLock);
                mBaseNativeAdWrap.load();
                GlobalConfig2.getInstance().requestStrategy();
            } catch (Exception e) {
                // Failures are only logged; the caller's listener gets no onNoAD for them.
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * 设置自定义交互
     * @param actionUnLock
     */
    public void setActionUnLock(ActionUnLock actionUnLock) {
        // Only stored here, so a value set after loadAd takes effect on the next loadAd.
        this.mActionUnLock = actionUnLock;
    }
}
