/*
 * Public entry point for exit-float ads. The constructor wraps the caller's listener in the
 * exception-catching forwarder and builds the loading wrapper with it. loadAd starts one request
 * per instance and passes on any ActionUnLock set beforehand; destroy cancels delivery of results.
 */
package com.vivo.mobilead.unified.boxexitfloat;

import android.content.Context;

import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.util.VOpenLog;

public class UnifiedVivoBoxExitFloatAd {
    public static final String TAG = "UnifiedVivoBoxExitFloatAd";
    private BoxExitFloatAdWrap mExitFloatAdWrap;
    private UnifiedVivoBoxExitFloatListener mExitFloatListener;
    private boolean mHasLoad;
    private ActionUnLock mActionUnLock;

    public UnifiedVivoBoxExitFloatAd(Context context, BoxAdParams params, UnifiedVivoBoxExitFloatListener exitFloatListener) {
        mExitFloatListener = new SafeBoxExitFloatListener(exitFloatListener);
        mExitFloatAdWrap = new BoxExitFloatAdWrap(context, params, mExitFloatListener);
    }

    public void destroy() {
        mExitFloatAdWrap.cancel();
    }


    public void loadAd() {
        // The flag is set before the request, so even a request that throws is not repeated by a
        // second call.
        if (!mHasLoad && mExitFloatAdWrap != null) {
            mHasLoad = true;
            try {
                // Only an unlock set before loadAd is applied; one set later never reaches the
                // request.
                mExitFloatAdWrap.setActionUnLock(mActionUnLock);
                mExitFloatAdWrap.requestAd();
            } catch (Exception e) {
                VOpenLog.w(TAG, "loadAd: " + e.getMessage());
            }
        }
    }

    public void setActionUnLock(ActionUnLock unLock) {
        this.mActionUnLock = unLock;
    }
}
