/*
 * Base callback that logs each failure and then hands it to onRequestError, and leaves
 * onRequestComplete empty, so subclasses only supply onRequestFinish and onRequestError.
 */
package com.vivo.hybrid.game.net;

import com.vivo.logging.LogUtils;

/**
 * 简单的网络请求回调
 * 失败时打印log后转交onRequestError，完成回调默认不做处理
 */
public abstract class SimpleRequestCallback<E> implements HttpClientFactory.RequestCallback<E> {

    private static final String TAG = "NetWork.SimpleCallBack";

    /**
     * 内部包装请求失败的回调，主要打印log
     */
    @Override
    public final void onRequestFail(int code, String message) {
        LogUtils.logWtf(TAG, "onRequestFail code:" + code + " error:" + message);
        // onRequestFail is final, so every failure is logged first; subclasses override
        // onRequestError instead.
        onRequestError(code, message);
    }

    /**
     * @see HttpClientFactory.RequestCallback#onRequestComplete()
     */
    @Override
    public void onRequestComplete() {
        //do noting
    }

    /**
     * 请求失败的回调，其中code为错误编码，
     * error为相关的错误说明
     */
    public abstract void onRequestError(int code, String error);

}
