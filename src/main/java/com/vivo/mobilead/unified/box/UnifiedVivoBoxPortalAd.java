/*
 * Public entry point for a box portal ad whose loading, showing and dismissing go through a
 * BoxPortalAdWrap. loadAd passes three gates in order: the shared RequestLimiter, an overlay
 * permission check when the strategy version is 2 on Android 11 or later, and a once-per-instance
 * flag. showAd is likewise one-shot, while closeAd, destroy and configuration changes are
 * forwarded on every call.
 */
package com.vivo.mobilead.unified.box;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.box.boxportal.BoxPortalAdWrap;
import com.vivo.mobilead.unified.box.boxportal.SafeBoxPortalListener;
import com.vivo.mobilead.unified.box.boxportal.UnifiedVivoBoxPortalListener;
import com.vivo.mobilead.util.OverlayPermissionUtils;
import com.vivo.mobilead.util.VOpenLog;

public class UnifiedVivoBoxPortalAd {
    public static final String TAG = "UnifiedVivoBoxPortalAd";

    private BoxPortalAdWrap mBoxPortalAdWrap;
    private UnifiedVivoBoxListener mBoxListener;
    private Context mContext;

    private volatile boolean mHasLoad = false;
    private volatile boolean mHasShow = false;
    private ActionUnLock mActionUnLock;

    public UnifiedVivoBoxPortalAd(Context context, BoxAdParams params,  UnifiedVivoBoxPortalListener listener){
        mContext = context;
        // Failures raised in this class go through the SafeBoxPortalListener wrapper, while the
        // wrap receives the caller's listener directly.
        mBoxListener = new SafeBoxPortalListener(listener);
        mBoxPortalAdWrap = new BoxPortalAdWrap(context, params, listener);
    }

    public void loadAd(){
        if (!RequestLimiter.getInstance().isRequestAllowed()) {
            // Throttle and permission failures are both posted on TaskExecutor, reaching the
            // listener asynchronously rather than inside loadAd.
            TaskExecutor.execute(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    // 频率控制了直接返回
                    mBoxListener.onAdFailed(new VivoAdError(40217, "广告拉取太频繁，请间隔一定时间请求"));
                }
            });
            return;
        }

        int version = GlobalConfig2.getInstance().getStrategyVersion();
        if (version == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // Runs before the timestamp is recorded, so a missing permission does not start a new
            // throttle interval.
            if (!OverlayPermissionUtils.hasOverlayPermission(mContext)){
                TaskExecutor.execute(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        mBoxListener.onAdFailed(new VivoAdError(402131, "没有弹窗权限"));
                    }
                });
                return;
            }
        }

        if (!mHasLoad && mBoxPortalAdWrap != null){
            mHasLoad = true;
            try {
                // Recorded before loading, so a failing load still blocks requests from this and
                // banner ads until the interval passes.
                RequestLimiter.getInstance().setLastRequestTime(System.currentTimeMillis());
                // The unlock value is read only here, so setActionUnLock has to come before
                // loadAd.
                mBoxPortalAdWrap.setActionUnLock(mActionUnLock);
                mBoxPortalAdWrap.loadAd();
            } catch (Exception e) {
                VOpenLog.w(TAG, "loadAd: " + e.getMessage());
            }
        }
    }

    public void showAd(){
        // Does not check that loading happened; the flag is set first, so a showDialog that throws
        // is not retried.
        if (!mHasShow && mBoxPortalAdWrap != null){
            mHasShow = true;
            try {
                mBoxPortalAdWrap.showDialog();
            } catch (Exception e) {
                VOpenLog.w(TAG, "showAd: " + e.getMessage());
            }
        }
    }

    public void closeAd(){
        // Not guarded by a flag, so each call is forwarded.
        if (mBoxPortalAdWrap != null){
            mBoxPortalAdWrap.dismissDialog();
        }
    }

    public void destroy(){
        if (mBoxPortalAdWrap != null){
            mBoxPortalAdWrap.destroy();
        }
    }

    public void nofifyConfigureChanged(Configuration newConfig) {
        if (mBoxPortalAdWrap != null){
            mBoxPortalAdWrap.onConfigurationChanged(newConfig);
        }
    }

    public void setActionUnLock(ActionUnLock actionUnLock) {
        this.mActionUnLock = actionUnLock;
    }
}
