/*
 * Public entry point for a box banner ad, delegating view creation, layout and loading to a
 * BoxBannerAdWrap that gets the caller's listener wrapped in SafeBoxBannerListener. loadAd
 * consults the shared RequestLimiter, which UnifiedVivoBoxPortalAd also updates, and loads at most
 * once per instance. setActionUnLock must be called before loadAd, because the value reaches the
 * wrap only at load time.
 */
package com.vivo.mobilead.unified.box;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.box.boxbanner.BoxBannerAdWrap;
import com.vivo.mobilead.unified.box.boxbanner.SafeBoxBannerListener;
import com.vivo.mobilead.unified.box.boxbanner.UnifiedVivoBoxBannerListener;
import com.vivo.mobilead.util.VOpenLog;

public class UnifiedVivoBoxBannerAd {

    public static final String TAG = "UnifiedVivoBoxBannerAd";

    private BoxBannerAdWrap mBoxBannerAdWrap;
    private UnifiedVivoBoxBannerListener mBoxBannerListener;
    private Context mContext;

    /**
     * Set before the load runs, so a second loadAd does nothing even if the first one threw.
     */
    private volatile boolean mHasLoad = false;
    private ActionUnLock mActionUnLock;

    public UnifiedVivoBoxBannerAd(Context context, BoxAdParams params, UnifiedVivoBoxBannerListener listener) {
        mContext = context;
        mBoxBannerListener = new SafeBoxBannerListener(listener);
        mBoxBannerAdWrap = new BoxBannerAdWrap(context, params, mBoxBannerListener);
    }

    public void destroy(){
        if(mBoxBannerAdWrap != null){
            mBoxBannerAdWrap.destroy();
        }
    }

    public View getAdView(){
        if (mBoxBannerAdWrap != null){
            return mBoxBannerAdWrap.getAdView();
        }

        return null;
    }

    public FrameLayout.LayoutParams getBoxParentParams() {
        if (mBoxBannerAdWrap != null) {
            return mBoxBannerAdWrap.buildLayoutParams();
        }

        return null;
    }

    public void loadAd(){
        if (!RequestLimiter.getInstance().isRequestAllowed()) {
            // A throttled request reports its failure asynchronously on TaskExecutor, not inside
            // loadAd. The throttle check comes before the one-shot check, so a repeat call within
            // the interval still reports this failure.
            TaskExecutor.execute(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    // 频率控制了直接返回
                    mBoxBannerListener.onAdFailed(new VivoAdError(40217, "广告拉取太频繁，请间隔一定时间请求"));
                }
            });
            return;
        }

        if (!mHasLoad && mBoxBannerAdWrap != null) {
            mHasLoad = true;
            try {
                // Stamped before loading, so a load that fails still blocks further requests for
                // the whole interval.
                RequestLimiter.getInstance().setLastRequestTime(System.currentTimeMillis());
                mBoxBannerAdWrap.setActionUnLock(mActionUnLock);
                mBoxBannerAdWrap.loadAd();
            } catch (Exception e) {
                VOpenLog.w(TAG, "loadAd: " + e.getMessage());
            }
        }

    }

    public void setActionUnLock(ActionUnLock actionUnLock) {
        this.mActionUnLock = actionUnLock;
    }
}
