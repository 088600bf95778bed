/*
 * Decrypts and parses account server responses. decode picks a decryption scheme from the level
 * set by setEncryptLevel and wraps any failure as an ApiException with code -1008. parseData reads
 * the JSON into a BaseResponseBean and returns it for the four listed codes, throwing for every
 * other code.
 */
package com.vivo.hybrid.game.feature.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.game.net.bean.BaseResponseBean;
import com.vivo.hybrid.game.net.error.ApiException;
import com.vivo.hybrid.game.net.http.ResponseParser;
import com.vivo.logging.LogUtils;

public final class GameAccountResponseParser<E> implements ResponseParser<E> {

    private static final String TAG = "LoginVerifyCodeResponseParser";

    public static final int LOGIN_SUCCESS = 0;
    public static final int CODE_NOT_LOGIN = 20001;
    public static final int CODE_TOKEN_VALID = 20002;
    public static final int CODE_ACCOUNT_FREEZE = 20005;

    /**
     * At 0, or any value other than 1 and 2, decode returns the content unchanged.
     */
    private int mEncryptLevel = 0;

    @Override
    public void setEncryptLevel(int level) {
        this.mEncryptLevel = level;
    }

    @Override
    public String decode(String content) throws ApiException {
        switch (mEncryptLevel) {
            case 1:
                try {
                    return SecuritySdkManager.aesDecryptResponse(content);
                } catch (Exception e) {
                    throw new ApiException(-1008, e.getMessage());
                }
            case 2:
                try {
                    return SecurityKeyManager.decryptResponse(content);
                } catch (Exception e) {
                    throw new ApiException(-1008, e.getMessage());
                }
            default:
                return content;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public E parseData(String data) throws ApiException {
        // Null or empty input returns null without throwing.
        if (TextUtils.isEmpty(data)) {
            LogUtils.logWtf(TAG, "data is null");
            return null;
        }
        BaseResponseBean result = JSONObject.parseObject(data, BaseResponseBean.class);
        switch (result.getCode()) {
            case LOGIN_SUCCESS:
            case CODE_NOT_LOGIN:
            case CODE_TOKEN_VALID:
            case CODE_ACCOUNT_FREEZE:
                // These codes, including not logged in and frozen, come back as the bean, so
                // callers must check getCode. Example: code 20005 returns the bean, while code 500
                // throws ApiException(500, msg).
                return (E) result;
            default:
                throw new ApiException(result.getCode(), result.getMsg());
        }
    }
}
