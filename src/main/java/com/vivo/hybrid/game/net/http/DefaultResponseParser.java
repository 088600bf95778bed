/*
 * Turns a response body into a bean in two steps: decode undoes the encryption picked by
 * setEncryptLevel, then parseData reads a code/msg/data envelope and maps its data part onto the
 * target class. A nonzero code or a failed decryption becomes an ApiException, while an empty body
 * or a missing class gives null.
 */
package com.vivo.hybrid.game.net.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.game.net.bean.BaseResponseBean;
import com.vivo.hybrid.game.net.bean.NullDataBean;
import com.vivo.hybrid.game.net.error.ApiException;
import com.vivo.logging.LogUtils;

public final class DefaultResponseParser<E> implements ResponseParser<E> {
    private Class<E> beanClass;

    // 加密等级：0不加密，1 AES加密，2 SK加密
    private int encryptLevel = 0;

    public DefaultResponseParser(Class<E> cls) {
        beanClass = cls;
    }

    @Override
    public void setEncryptLevel(int level) {
        encryptLevel = level;
    }

    @Override
    public String decode(String body) throws ApiException {
        String bodyStr = body;
        // Level 1 goes through the AES path and level 2 through the key-manager path; any other
        // value, including the default 0, returns the body unchanged.
        switch (encryptLevel) {
            case 1:
                try {
                    bodyStr = SecuritySdkManager.aesDecryptResponse(body);
                } catch (Exception e) {
                    // Both decryption failures use code -1008 and keep the cause's message.
                    throw new ApiException(-1008, e.getMessage());
                }
                break;
            case 2:
                try {
                    bodyStr = SecurityKeyManager.decryptResponse(body);
                } catch (Exception e) {
                    throw new ApiException(-1008, e.getMessage());
                }
                break;
            default:
                break;
        }
        return bodyStr;
    }

    /**
     * 解析网络返回的String内容为相应的Bean对象
     *
     * @param body 网络请求返回的Body体
     * @return 构建好的Bean对象
     * @throws ApiException 解析失败的异常
     */
    @Override
    public E parseData(String body) throws ApiException {
        if (TextUtils.isEmpty(body)) {
            LogUtils.logWtf("HttpLog.DefaultResponseParser", "data is null");
            return null;
        }
        if (beanClass == null) {
            LogUtils.logWtf("HttpLog.DefaultResponseParser", "mBeanClass is null");
            return null;
        }

        // 使用JSON字符串初始化
        BaseResponseBean responseBean = JSONObject.parseObject(body, BaseResponseBean.class);

        // 获取错误码
        int code = responseBean.getCode();

        // 判断返回结果
        if (code != 0) {
            // A nonzero code stops parsing and passes the server's code and msg on, e.g. code 5
            // gives ApiException(5, msg).
            throw new ApiException(code, responseBean.getMsg());
        }

        // 解析网络返回的数据
        if (responseBean.getData() != null || beanClass != NullDataBean.class) {
            // Data is written back to JSON and parsed as the bean class. This runs whenever data
            // is present or the target is any class other than NullDataBean, so only NullDataBean
            // with null data falls through.
            return JSONObject.parseObject(JSONObject.toJSONString(responseBean.getData()), beanClass);
        }
        // 空数据的情况，返回NullDataBean对象
        try {
            // NullDataBean with no data is built through its public no-arg constructor instead of
            // being parsed from null.
            return beanClass.getConstructor().newInstance();
        } catch (Exception e) {
            LogUtils.logError("HttpLog.DefaultResponseParser", "NullDataBean init failed", e);
        }
        // Reached only when that constructor failed; it parses the serialized null data.
        return JSONObject.parseObject(JSONObject.toJSONString(responseBean.getData()), beanClass);
    }
}
