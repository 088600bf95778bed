/*
 * Public entry point for an interstitial ad. The constructor checks the inputs, and load picks
 * InsertAdProxy or ParallelInsertAd for the position and starts it. The other methods forward
 * show, close, bidding win or loss notices and price queries to that implementation. Each callback
 * from the implementation passes through mListener, which forwards it to the caller's listener and
 * swallows any exception that listener throws. Before load runs, the forwarding methods do nothing
 * or return a default value.
 */
package com.vivo.mobilead.insert;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.Logger;

/**
 * 插屏广告.
 */
public class VivoInsertAd {

    private static final String TAG = "VivoInsertAd";

    private Context mContext;
    private InsertAdParams mParams;
    private InsertAdBase mBaseInsertAd;
    private IAdListener openAdListener;

    private ActionUnLock mActionUnLock;

    /**
     * A null context falls back to the application context. If any input is invalid the
     * constructor returns with the fields unset, so load does nothing and the caller's listener is
     * never called.
     */
    public VivoInsertAd(Context context, InsertAdParams params, IAdListener listener) throws NullPointerException {
        if (context == null) {
            context = AppContextHolder.getAppContext();
        }
        if (context == null
                || listener == null
                || params == null
                || TextUtils.isEmpty(params.getPositionId())) {
            Logger.info(TAG, "context or listener or videoAdParams is null");
            return;
        }
        this.mContext = context;
        this.mParams = params;
        this.openAdListener = listener;
    }

    public void load() {
        if (mContext == null) {
            return;
        }
        try {
            // Any earlier implementation is released before it is replaced, so repeated loads do
            // not keep an old ad alive.
            if (mBaseInsertAd != null) {
                mBaseInsertAd.release();
            }
            // AdConfigUtil decides from the position id whether the proxy or the parallel
            // implementation serves it.
            if (AdConfigUtil.isProxyPosition(mParams.getPositionId())) {
                mBaseInsertAd = new InsertAdProxy(mContext, mParams, mListener);
            } else {
                mBaseInsertAd = new ParallelInsertAd(mContext, mParams, mListener);
            }
            GlobalConfig2.getInstance().requestStrategy();
            // The unlock action is read only here, so setActionUnLock must be called before load
            // to reach the current implementation.
            mBaseInsertAd.setUnlockAction(mActionUnLock);
            mBaseInsertAd.load();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Passed to the implementation in place of the caller's listener, so an exception inside the
     * caller's callbacks cannot break the implementation's flow.
     */
    private IAdListener mListener = new IAdListener() {

        @Override
        public void onAdClick(ClickInfo clickInfo) {
            try {
                if (openAdListener != null) {
                    openAdListener.onAdClick(clickInfo);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onAdClosed() {
            try {
                if (openAdListener != null) {
                    openAdListener.onAdClosed();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            try {
                if (openAdListener != null) {
                    openAdListener.onAdFailed(vivoAdError);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onAdReady() {
            try {
                if (openAdListener != null) {
                    openAdListener.onAdReady();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onAdShow() {
            try {
                if (openAdListener != null) {
                    openAdListener.onAdShow();
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * 展示AD.
     */
    public void showAd(Activity activity) {
        // Does nothing if load has not run; exceptions while showing are only logged.
        if (mBaseInsertAd != null) {
            try {
                mBaseInsertAd.show(activity);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * 释放资源，不再接收广告信息.
     */
    public void close() {
        // The unlock action is cleared before the implementation is closed, so the next load
        // passes a null action unless setActionUnLock is called again.
        mActionUnLock = null;
        if (mBaseInsertAd != null) {
            mBaseInsertAd.close();
        }
    }

    public int getAppDownloadState() {
        // Returns -1 before load, otherwise the implementation's getSortIndex.
        return mBaseInsertAd == null ? -1 : mBaseInsertAd.getSortIndex();
    }

    /**
     * 获取app信息的接口
     *
     * @return AppInfo
     */
    public AppInfo getAppInfo() {
        return mBaseInsertAd == null ? null : mBaseInsertAd.getAppInfo();
    }


    /**
     * 竞争获胜，通知最终价格
     */
    public void sendWinNotification(int price) {
        if (mBaseInsertAd != null) {
            // The win price goes to onStatusChanged; in the GDT wrapper it is checked there and
            // reported once.
            mBaseInsertAd.onStatusChanged(price);
        }
    }

    /**
     * 竞争失败通知
     */
    public void sendLossNotification(int feedPrice, int type) {
        if (mBaseInsertAd != null) {
            // The loss arguments go to onSizeChanged in the same order.
            mBaseInsertAd.onSizeChanged(feedPrice, type);
        }
    }

    /**
     * 获取广告价格
     */
    public int getPrice() {
        // Returns -3 before load; after load it returns getStatus, where a non-negative value is
        // the price and a negative value is a status code.
        return mBaseInsertAd == null ? -3 : mBaseInsertAd.getStatus();
    }

    /**
     * 获取价格等级
     */
    public String getPriceLevel() {
        // Returns "" before load; otherwise it returns the implementation's getAppPackageName,
        // which the GDT wrapper fills with the price level.
        return mBaseInsertAd == null ? "" : mBaseInsertAd.getAppPackageName();
    }

    /**
     * 设置ActionUnLock
     */
    public void setActionUnLock(final ActionUnLock unLock) {
        mActionUnLock = unLock;
    }

}
