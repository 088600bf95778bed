/*
 * Wraps an InsertClickEyeAd for callers. loadAd builds fresh AdParams from the shared request data
 * plus the caller's scene, app description, title and extra JSON, then creates and loads the
 * wrapped ad once. showAd, getAppInfo and getAppDownloadState forward to the wrapped ad when it
 * exists, and destroy releases it. The caller's listener is wrapped in SafeClickEyeAdListener
 * before being passed on.
 */
package com.vivo.mobilead.unified.clickeye;

import android.app.Activity;

import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.manager.AdManagerHolder;
import com.vivo.mobilead.model.AdRequestData;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.Logger;

public class UnifiedInsertClickEyeAd {

    /**
     * Set on the first loadAd call and never cleared, so each instance loads at most once, even
     * after destroy.
     */
    private volatile boolean hasLoad = false;

    private ActionUnLock mActionUnLock;

    private Activity mActivity;

    private AdParams mAdParams;

    private InsertClickEyeAd mClickAdWrap;

    private SafeClickEyeAdListener mAdListener;

    private static final String TAG="UnifiedInsertClickEyeAd";

    public UnifiedInsertClickEyeAd(Activity activity, AdParams  adParams, UnifiedInsertClickEyeAdListener listener) {
        // If any argument is null, the constructor logs and returns, leaving every field null.
        if(null==activity||null==listener||null==adParams){
            Logger.info(TAG,"activity or listener or adParams is null");
            return;
        }
        this.mActivity = activity;
        this.mAdParams=adParams;
        mAdListener =new SafeClickEyeAdListener(listener);
    }

    public void setActionUnLock(ActionUnLock mActionUnLock) {
        this.mActionUnLock = mActionUnLock;
    }

    public void loadAd() {
        try {
            // The flag is set before any request work, so a second call returns early even if the
            // first one threw.
            if (hasLoad) {
                return;
            } else {
                hasLoad = true;
            }
            String positionId = "";
            int maxLoadCount = 1;
            AdRequestData requestData = AdManagerHolder.getInstance().getAdRequestData();
            // Without request data from the holder, positionId stays empty and maxLoadCount stays
            // 1.
            if (requestData != null) {
                positionId = requestData.adId;
                maxLoadCount = requestData.maxLoadCount;
            }
            AdParams.Builder builder = new AdParams.Builder(positionId);
            builder.setScene(mAdParams.getScene());
            builder.setOrientation(maxLoadCount);
            builder.setAppDesc(mAdParams.getAppDesc());
            builder.setAppTitle(mAdParams.getAppTitle());
            builder.setExtraParamsJSON(mAdParams.getExtraParamsJSON());
            mClickAdWrap = new InsertClickEyeAd(mActivity, builder.build(), mAdListener);
            // The unlock action must be set before loadAd, because a later setActionUnLock call
            // never reaches this wrapped ad.
            mClickAdWrap.setActionUnLock(mActionUnLock);
            mClickAdWrap.loadAd();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public void showAd() {
        if (mClickAdWrap != null) {
            mClickAdWrap.showClickEye();
        }
    }

    public void destroy() {
        // Clearing the wrapper makes a later showAd do nothing, getAppInfo return null and
        // getAppDownloadState return -1.
        if (hasLoad && mClickAdWrap != null) {
            mClickAdWrap.release();
            mClickAdWrap = null;
        }
    }

    public AppInfo getAppInfo() {
        if(mClickAdWrap == null){
            return null;
        }
        return  mClickAdWrap.getAppInfo();
    }

    public int getAppDownloadState() {
        if(mClickAdWrap == null){
            // -1 means no wrapped ad exists, either before loadAd or after destroy.
            return -1;
        }
        return  mClickAdWrap.getAppDownloadState();
    }

}
