/*
 * Two remote handlers each pass a single url parameter to SecuritySdkManager and reply with its
 * result and code 0. Only decryption is guarded: when SecuritySdkManager throws, it replies -500
 * with the original input.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * 对卡片请求信息进行aes加解密
 */
public class CardSecurityResponse extends Response {
    String TAG = "CardSecurityResponse";

    public CardSecurityResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod(name = "aesEncryptUrl")
    public void aesEncryptUrl(
            @RemoteParam(key = "url", paramType = 1) String url) {
        String resultStr = SecuritySdkManager.aesEncryptUrl(url);
        this.callback(0, resultStr);
    }

    @RemoteMethod(name = "aesDecryptResponse")
    public void aesDecryptResponse(
            @RemoteParam(key = "url", paramType = 1) String url) {
        String resultStr;
        try {
            resultStr = SecuritySdkManager.aesDecryptResponse(url);
        } catch (Exception e) {
            CardLogger.error(TAG, "aesDecryptResponse e:", e);
            // On failure the caller gets its own input back rather than an error text. Only the
            // -500 code tells the two outcomes apart.
            this.callback(-500, url);
            return;
        }
        this.callback(0, resultStr);
    }

}
