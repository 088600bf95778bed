/*
 * Parses the response of the slide-verification request into a SlideVerifyBean. decode first
 * removes the response encryption chosen by encryptLevel, the only state the parser keeps, which
 * is set through setEncryptLevel. parseData hands the text to parseVerifyResponse. That method
 * reads the shared code/msg/data envelope: code 0 means no verification is needed, 30002 means
 * verification is needed and the SDK fields come from the data payload, and any other code becomes
 * an ApiException.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.adapter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.SlideVerifyBean;
import com.vivo.hybrid.game.net.http.ResponseParser;
import com.vivo.hybrid.game.net.bean.BaseResponseBean;
import com.vivo.hybrid.game.net.error.ApiException;

/*
 * 描述  : 滑动验证接口解码器
 */

public class SlideVerifyResponseParser implements ResponseParser {

    private static final String TAG = "HttpLog.VerifyResponseParser";

    @Override
    public Object parseData(String data) throws ApiException {
        return parseVerifyResponse(data);
    }

    /**
     * Starts at 0, so decode passes text through unchanged until setEncryptLevel picks 1 or 2.
     */
    private int encryptLevel = 0;

    @Override
    public void setEncryptLevel(int level){
        encryptLevel = level;
    }

    @Override
    public String decode(String data) throws ApiException{
        String decryptedData;

        // Level 1 uses SecuritySdkManager AES decryption and level 2 uses SecurityKeyManager; 0,
        // negative or any other value falls to the default and returns the input as is.
        switch (encryptLevel) {
            case 1:
                try {
                    decryptedData = SecuritySdkManager.aesDecryptResponse(data);
                } catch (Exception e) {
                    // Any decryption failure, whatever its exception type, is rethrown as
                    // ApiException code -1008 with the original message, so callers only need to
                    // handle ApiException.
                    throw new ApiException(-1008,
                            e.getMessage());
                }
                break;
            case 2:
                try {
                    decryptedData = SecurityKeyManager.decryptResponse(data);
                } catch (Exception e) {
                    throw new ApiException(-1008,
                            e.getMessage());
                }
                break;
            default:
                decryptedData = data;
                break;
        }
        return decryptedData;
    }

    public SlideVerifyBean parseVerifyResponse(String data) throws ApiException {
        // Null or empty input is logged and yields null rather than an exception, so callers must
        // null-check the result.
        if (TextUtils.isEmpty(data)) {
            LogUtils.logWtf(TAG, "data is null");
            return null;
        }
        // The generic envelope is parsed first so the status code can pick the branch before the
        // payload is given a concrete type.
        BaseResponseBean response = JSONObject.parseObject(data,
                BaseResponseBean.class);
        final int statusCode = response.getCode();
        LogUtils.logInfo(TAG, "parse data code:" + statusCode);
        SlideVerifyBean verifyBean = null;
        if (statusCode == 0) {
            // 条件满足，不需要验证
            verifyBean = new SlideVerifyBean();
            verifyBean.setShouldVerify(false);
        } else if (statusCode == 30002) {
            // 需要进行验证
            verifyBean = JSONObject.parseObject(JSONObject.toJSONString(response.getData()),
                    SlideVerifyBean.class);
            if (verifyBean != null) {
                verifyBean.setShouldVerify(true);
            }
        } else {
            // For example, code 1 or 30001 throws with the server's msg instead of returning a
            // bean.
            throw new ApiException(statusCode, response.getMsg());
        }
        return verifyBean;
    }
}
