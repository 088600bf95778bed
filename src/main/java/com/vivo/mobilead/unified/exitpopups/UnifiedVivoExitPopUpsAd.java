/*
 * Public entry point for exit pop-up ads: the constructor wraps the caller's listener in
 * SafeUnifiedVivoExitPopUpsListener, builds an ExitPopupAd with it and asks GlobalConfig2 to
 * request its strategy. loadAd and showAd each go through once per instance, guarded by volatile
 * flags, and both also require isAllowLoad to be true. setActionUnLock has to be called before
 * loadAd, because loadAd hands the current value to the wrapper. closeAd, destroy and isShowing
 * forward to the wrapper.
 */
package com.vivo.mobilead.unified.exitpopups;

import android.content.Context;

import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.manager.AdManagerHolder;
import com.vivo.mobilead.model.AdRequestData;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

/**
 * 退出弹窗广告
 */
public class UnifiedVivoExitPopUpsAd {

    public static final String TAG = "UnifiedVivoExitPopUpsAd";
    private Context mContext;

    /**
     * Does the loading and the dialog work; every public method here forwards to it.
     */
    private ExitPopupAd mExitPopUpsAdWrap;

    private UnifiedVivoExitPopUpsListener mExitPopUpsListener;

    private ActionUnLock mActionUnLock;

    // load和show方法只放行一次。
    private volatile boolean mHasLoad = false;
    /**
     * Each flag is set before its attempt, so a refused or failing attempt still uses up the only
     * pass.
     */
    private volatile boolean mHasShow = false;

    public UnifiedVivoExitPopUpsAd(Context context, AdParams params, UnifiedVivoExitPopUpsListener popUpsListener) {
        this.mContext = context;
        // Only the wrapped listener is used, both by the ExitPopupAd and by loadAd's own failure
        // callback.
        mExitPopUpsListener = new SafeUnifiedVivoExitPopUpsListener(popUpsListener);
        mExitPopUpsAdWrap = new ExitPopupAd(context, params, mExitPopUpsListener);

        GlobalConfig2.getInstance().requestStrategy();
    }

    /**
     * 是否允许请求退出弹窗广告
     * @return true 允许请求广告
     * false 不允许
     */
    public static boolean isAllowLoad(){
        AdRequestData requestData = AdManagerHolder.getInstance().getAdRequestData();
        if(requestData != null){
            // True only when loadedCount is exactly 1; 0, 2 or a missing AdRequestData all refuse.
            return requestData.loadedCount == 1;
        }
        return false;
    }

    /**
     * 关闭弹窗
     */
    public void closeAd() {
        if (mContext == null) {
            return;
        }
        if(mExitPopUpsAdWrap != null) {
            mExitPopUpsAdWrap.dismissDialog();
        }
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        if (mContext == null) {
            return;
        }
        if(mExitPopUpsAdWrap != null) {
            mExitPopUpsAdWrap.destroy();
        }
    }

    /**
     * 是否正在展示
     * @return true 正在展示，false 没有展示
     */
    public boolean isShowing() {
        if(mExitPopUpsAdWrap != null) {
            return mExitPopUpsAdWrap.isDialogShowing();
        }
        return false;
    }

    /**
     * 加载广告
     */
    public boolean loadAd() {
        if (mContext == null) {
            return false;
        }
        // A second call, or a call with no wrapper, skips everything and returns false with no
        // callback.
        if (!mHasLoad && mExitPopUpsAdWrap != null) {
            mHasLoad = true;
            try {
                if(isAllowLoad()){
                    // The unlock value is read here, so a value set after loadAd does not reach
                    // this load.
                    mExitPopUpsAdWrap.setActionUnLock(mActionUnLock);
                    mExitPopUpsAdWrap.loadAd();
                    return true;
                } else {
                    // The refusal goes through the listener with an empty event and error code
                    // 402131, and the method also returns false.
                    mExitPopUpsListener.onAdFailed("",
                            new VivoAdError(402131, "不允许请求退出弹窗"));
                    return false;
                }
            } catch (Exception e) {
                // A thrown exception is only logged; the method returns false, and mHasLoad stays
                // true so the load cannot be retried.
                VOpenLog.w(TAG, "loadAd: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * 设置解锁参数
     * @param actionUnLock 解锁参数
     */
    public void setActionUnLock(ActionUnLock actionUnLock) {
        mActionUnLock = actionUnLock;
    }

    /**
     * 显示广告
     * @return true 正在展示，false 没有展示
     */
    public boolean showAd(final String actionData) {
        if (mContext == null) {
            return false;
        }
        if (!mHasShow && mExitPopUpsAdWrap != null) {
            mHasShow = true;
            try {
                // Unlike loadAd, a refusal here sends no callback and falls through to the showing
                // check below.
                if(isAllowLoad()){
                    return mExitPopUpsAdWrap.showDialog(actionData);
                }
            } catch (Exception e) {
                VOpenLog.w(TAG, "showAd: " + e.getMessage());
            }
        }
        // Later calls, refusals and exceptions all report whether the dialog is showing right now.
        if(mExitPopUpsAdWrap != null) {
            return mExitPopUpsAdWrap.isDialogShowing();
        }
        return false;
    }
}
