/*
 * Public banner ad entry point for apps. The constructor only validates and stores the context,
 * params and listener. Each load() releases any previous banner, builds a fresh BannerAdSelector
 * and starts loading it, and getAdView, getAppInfo, getAppDownloadState, setDownloadListener and
 * setRefresh act on that current banner. Callbacks reach the app through mListener, and destroy
 * releases the banner.
 */
package com.vivo.mobilead.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.ActionUnLockWrapper;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.Logger;

/**
 * 包名：com.vivo.mobilead.banner
 * <p>
 * 功能描述：Banner广告展示入口
 */
public class VivoBannerAd {

    private static final String TAG = "VivoBannerAd";

    private Context mContext;
    private BannerAdParams mParams;
    private IAdListener openAdListener;
    private AbstractBannerAd mBaseBanner;
    /**
     * Applied to each new banner at load time; it stays null until setActionUnLock receives a
     * non-null action.
     */
    private ActionUnLock mActionUnLock;

    /**
     * Forwards every event to the app's listener and catches exceptions thrown by the app's
     * callbacks, so they do not propagate back into the banner code.
     */
    private IAdListener mListener = new IAdListener() {
        @Override
        public void onAdReady() {
            try {
                if (openAdListener != null) {
                    openAdListener.onAdReady();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdShow() {
            try {
                if (openAdListener != null) {
                    openAdListener.onAdShow();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdFailed(VivoAdError errorCode) {
            try {
                if (openAdListener != null) {
                    openAdListener.onAdFailed(errorCode);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClick(ClickInfo clickInfo) {
            try {
                if (openAdListener != null) {
                    openAdListener.onAdClick(clickInfo);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClosed() {
            try {
                if (openAdListener != null) {
                    openAdListener.onAdClosed();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * 广告类构造方法
     *
     * @param context          上下文对象
     * @param bannerAdParams   广告参数，必须包含广告ID
     * @param openAdsListener 广告监听接口对象
     */
    public VivoBannerAd(Context context, BannerAdParams bannerAdParams, IAdListener openAdsListener) throws NullPointerException {
        // A null context falls back to the application context.
        if (context == null) {
            context = AppContextHolder.getAppContext();
        }
        // On invalid input the constructor only logs and returns, leaving mContext null. A later
        // load() then does nothing, and no failure callback is made.
        if (context == null || openAdsListener == null || bannerAdParams == null || TextUtils.isEmpty(bannerAdParams.getPositionId())) {
            Logger.info(TAG, "context or listener or videoAdParams is null");
            return;
        }
        mContext = context;
        mParams = bannerAdParams;
        openAdListener = openAdsListener;
    }

    /**
     * 释放广告对象
     */
    public void destroy() {
        try {
            // With the unlock action cleared, a later load() passes null to the new banner unless
            // setActionUnLock is called again.
            mActionUnLock = null;
            if (mBaseBanner != null) {
                mBaseBanner.release();
                mBaseBanner = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取广告View
     *
     * @return 广告view，可用于展示到开发者界面中。如果返回null，表示view无效
     */
    public View getAdView() {
        if (mBaseBanner != null) {
            return mBaseBanner.getAdView();
        }
        return null;
    }

    //-1(获取失败),0(未下载),1(下载中),2(暂停中),3(下载失败),4(安装中),5(安装失败)，6(安装成功)

    /**
     * 获取当前 App 状态
     *
     * @return App 状态
     */
    public int getAppDownloadState() {
        // Returns -1 before load() has run or after destroy; otherwise returns the current
        // banner's own state.
        return mBaseBanner == null ? -1 : mBaseBanner.getSortIndex();
    }

    /**
     * 获取 API 返回数据模型 {@link AppInfo}
     *
     * @return {@link AppInfo}
     */
    public AppInfo getAppInfo() {
        return mBaseBanner == null ? null : mBaseBanner.getAppInfo();
    }

    /**
     * 加载并展示广告(若需要加载广告，必须调用此方法)
     */
    public void load() {
        if (mContext == null) {
            return;
        }
        try {
            // Releasing the previous banner first keeps at most one live banner per VivoBannerAd.
            if (mBaseBanner != null) {
                mBaseBanner.release();
            }
            mBaseBanner = new BannerAdSelector(mContext,mParams,mListener);
            GlobalConfig2.getInstance().requestStrategy();
            // The unlock action is applied before loadAd. A later setActionUnLock therefore
            // affects only the next load, not a banner already loading.
            mBaseBanner.setUnlockAction(mActionUnLock);
            mBaseBanner.loadAd();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 设置监听器，用于监听各态回调
     *
     * @param actionUnLock 回调监听
     */
    public void setActionUnLock(ActionUnLock actionUnLock) {
        if (actionUnLock != null) {
            // Stored for the next load() only; the current banner keeps the action it was given.
            mActionUnLock = new ActionUnLockWrapper(actionUnLock);
        } else {
            mActionUnLock = null;
        }
    }

    /**
     * 设置下载状态监听器
     *
     * @param downloadListener 下载状态监听器
     */
    public void setDownloadListener(AppDownloadListener downloadListener) {
        // Applies only to the current load's banner and does nothing before load(). Call it again
        // after each load(), because each load creates a new banner.
        if (mBaseBanner != null) {
            mBaseBanner.setDownloadListener(downloadListener);
        }
    }

    @Deprecated
    public void setShowClose(boolean showClose) {
    }


    /**
     * 设置广告刷新间隔时间
     */
    @Deprecated
    public void setRefresh(int refresh) {
        // Like setDownloadListener, this does nothing before load() and does not carry over to the
        // next load.
        if (mBaseBanner != null) {
            mBaseBanner.setRefreshInterval(refresh);
        }
    }
}
