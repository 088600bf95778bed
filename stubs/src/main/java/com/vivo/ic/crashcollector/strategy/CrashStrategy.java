// Stand-in for com.vivo.ic.crashcollector.strategy.CrashStrategy of the vendor crash collector SDK.
package com.vivo.ic.crashcollector.strategy;

import com.vivo.ic.crashcollector.utils.OnCrashCallBack;

public class CrashStrategy {

    private OnCrashCallBack mOnCrashCallBack;

    public void setOnCrashCallBack(OnCrashCallBack callBack) {
        mOnCrashCallBack = callBack;
    }

    public OnCrashCallBack getOnCrashCallBack() {
        return mOnCrashCallBack;
    }
}
