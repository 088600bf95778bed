/*
 * Turns a raw server reply for the ad-free card into an AdFreeCardTimesEntity: decode first strips
 * the transport encryption chosen by setEncryptLevel, then parseData maps the JSON onto the entity
 * and decides whether its code is an error. Codes listed in the constants come back to the caller
 * as a normal entity, so the caller can react to each one; any other code becomes an ApiException.
 */
package com.vivo.hybrid.game.feature.ad.adcard;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.game.net.http.ResponseParser;
import com.vivo.hybrid.game.net.error.ApiException;
import com.vivo.logging.LogUtils;

/**
 * 直发免广告卡片返回参数解析器
 */
public final class AdCardResponseParser<E> implements ResponseParser<E> {
    private static final String TAG = "AdCardResponseParser";
    /**
     * Left at 0, decode hands the text back unchanged until setEncryptLevel picks level 1 or 2.
     */
    private int mEncryptLevel = 0;
    public static final int SUCCESS = 0;   //成功
    public static final int AD_CARD_CODE_INVALID = 70001;  //会员已失效
    public static final int AD_CARD_CODE_NOT_LAST_DEVICE = 70002; //不是最近使用设备
    public static final int AD_CARD_CODE_NOT_LOGIN = 70003; //未登录
    public static final int AD_CARD_CODE_REQUEST_MORE = 40109;
    public static final int AD_CARD_CODE_INTER_ERROR = 10000; // 服务器内部异常


    @Override
    public void setEncryptLevel(int level) {
        mEncryptLevel = level;
    }

    @Override
    public String decode(String result) throws ApiException {
        // Level 1 uses the SDK AES decryption and level 2 uses the key-manager decryption; any
        // other level falls through and returns the input as is.
        switch (mEncryptLevel) {
            case 1:
                try {
                    result = SecuritySdkManager.aesDecryptResponse(result);
                } catch (Exception e) {
                    // Any decryption failure is wrapped as ApiException -1008 with the cause's
                    // message, so callers deal with one exception type.
                    throw new ApiException(-1008, e.getMessage());
                }
                break;
            case 2:
                try {
                    result = SecurityKeyManager.decryptResponse(result);
                } catch (Exception e) {
                    throw new ApiException(-1008, e.getMessage());
                }
                break;
        }

        return result;
    }

    @Override
    public E parseData(String data) throws ApiException {
        // An empty or null body is logged and gives null instead of an exception, so callers must
        // check for null.
        if (TextUtils.isEmpty(data)) {
            LogUtils.logWtf(TAG,"data is null");
            return null;
        }
        final AdFreeCardTimesEntity entity = JSONObject.parseObject(data, AdFreeCardTimesEntity.class);
        // Only codes outside the accepted set throw. For example, 70002 still returns the entity,
        // while a code such as 50000 throws ApiException(50000, msg).
        if (entity.code != SUCCESS &&
                entity.code != AD_CARD_CODE_INVALID &&
                entity.code != AD_CARD_CODE_NOT_LAST_DEVICE &&
                entity.code != AD_CARD_CODE_NOT_LOGIN &&
                entity.code != AD_CARD_CODE_REQUEST_MORE &&
                entity.code != AD_CARD_CODE_INTER_ERROR ) {
            throw new ApiException(entity.code, entity.msg);
        }

        // The cast is unchecked, so the caller's E must be AdFreeCardTimesEntity or the caller
        // gets a ClassCastException.
        return (E) entity;
    }
}
