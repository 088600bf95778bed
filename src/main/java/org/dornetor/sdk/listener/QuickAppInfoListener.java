package org.dornetor.sdk.listener;

import org.dornetor.sdk.api.QuickAppInfo;

/**
 * 查询快应用信息回调
 */
public interface QuickAppInfoListener {

    /**
     * Values passed as resultCode to onResult: 0 success, 1 failure.
     */
    int SUC_CODE = 0;
    int FAIL_CODE = 1;

    /**
     * 查询快应用信息结果回调
     *
     * @param resultCode 结果码
     * @param quickAppInfo 快应用信息
     */
    void onResult(int resultCode, QuickAppInfo quickAppInfo);

}
