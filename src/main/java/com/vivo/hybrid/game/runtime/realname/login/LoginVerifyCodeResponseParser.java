/*
 * Turns a login verification response into a VerifyLoginEntity. decode first undoes the encryption
 * selected by setEncryptLevel, and parseData then maps the JSON and raises ApiException for any
 * result code outside the accepted set.
 */
package com.vivo.hybrid.game.runtime.realname.login;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.game.net.error.ApiException;
import com.vivo.hybrid.game.net.http.ResponseParser;
import com.vivo.logging.LogUtils;

/**
 * 网络请求的响应体解析
 */
public final class LoginVerifyCodeResponseParser<E> implements ResponseParser<E> {

    private static final String TAG = "LoginVerifyCodeResponseParser";

    /**
     * Result codes that, along with LOGIN_SUCCESS, parseData returns as a model instead of
     * throwing.
     */
    public static final int CODE_SEND_SUCCESS = 10147;

    public static final int CODE_SEND_ALREADY = 10209;

    public static final int RISK_VERIFY = 10110;

    public static final int VERIFY_CODE = 12105;

    // 0 success
    public static final int LOGIN_SUCCESS = 0;

    /**
     * Level 0, or any level other than 1 and 2, leaves the body unchanged.
     */
    private int mEncryptLevel = 0;

    @Override
    public void setEncryptLevel(int level) {
        mEncryptLevel = level;
    }

    @Override
    public String decode(String body) throws ApiException {
        // Level 1 decrypts through SecuritySdkManager and level 2 through SecurityKeyManager. A
        // failure in either becomes ApiException -1008 carrying the cause's message.
        switch (mEncryptLevel) {
            case 1:
                try {
                    body = SecuritySdkManager.aesDecryptResponse(body);
                } catch (Exception e) {
                    throw new ApiException(-1008, e.getMessage());
                }
                break;
            case 2:
                try {
                    body = SecurityKeyManager.decryptResponse(body);
                } catch (Exception e) {
                    throw new ApiException(-1008, e.getMessage());
                }
                break;
        }
        return body;
    }

    @Override
    public E parseData(String data) throws ApiException {
        // Empty data gives null rather than an exception.
        if (TextUtils.isEmpty(data)) {
            LogUtils.logWtf(TAG, "data is null");
            return null;
        }

        VerifyLoginEntity model = JSONObject.parseObject(data, VerifyLoginEntity.class);
        // For example, code 10110 returns the model for the caller to handle, while any unlisted
        // code throws with the server's code and msg.
        if (model.code != LOGIN_SUCCESS && model.code != CODE_SEND_SUCCESS && model.code != CODE_SEND_ALREADY
                && model.code != RISK_VERIFY && model.code != VERIFY_CODE) {
            throw new ApiException(model.code, model.msg);
        }
        // Unchecked cast, so E must be VerifyLoginEntity or a supertype of it.
        return (E) model;
    }
}
