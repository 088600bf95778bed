/*
 * Builds a GET request whose parameters are appended to the URL as a query string, optionally
 * URL-encoded and signed, after which the whole URL is encrypted. createRequest runs buildUrl and
 * then prepareUrl. prepareUrl prefers key-manager encryption (level 2) when encryptEnabled is set
 * and the key is available, then AES (level 1) when the security SDK is on, then plain (level 0)
 * only if network is allowed, and otherwise throws ApiException -1007. The chosen level is kept
 * for getEncryptLevel, and shouldRetry grants up to maxRetries retries over the object's life.
 */
package com.vivo.hybrid.game.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.game.net.error.ApiException;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.utils.net.EncryptionUtil;
import com.vivo.logging.LogUtils;
import com.vivo.security.Wave;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Request;

/**
 * 默认的Get请求
 * Get请求支持签名
 * 该请求构建唯一的异常在prepareUrl方法中抛出
 */
public final class GetRequestCreator implements RequestCreator {

    private Context context;
    private String url;

    private Map<String, String> params;

    // 是否可用
    private boolean enabled = true;

    private boolean encryptEnabled;
    private boolean networkAllowed;
    private boolean signEnabled;
    private boolean urlEncode;
    private int maxRetries;
    private int retryAttempts = 0;

    // 加密等级：0不加密，1 AES加密，2 SK加密
    private int encryptLevel = 0;

    public GetRequestCreator(Context context, String url, Map<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setEncryptEnabled(boolean encryptEnabled) {
        this.encryptEnabled = encryptEnabled;
    }

    public void setNetworkAllowed(boolean networkAllowed) {
        this.networkAllowed = networkAllowed;
    }

    public void setSignEnabled(boolean signEnabled) {
        this.signEnabled = signEnabled;
    }

    public void setUrlEncode(boolean urlEncode) {
        this.urlEncode = urlEncode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Request createRequest() throws ApiException {
        LogUtils.logInfo("NetWork.DefaultRequestCreator", "mUrl:" + url);
        // The query string and signature are added before encryption, so the encrypted URL covers
        // them too.
        String requestUrl = buildUrl(url, params);
        requestUrl = prepareUrl(requestUrl);

        Request.Builder builder = new Request.Builder().url(requestUrl);

        // 替换UA
        builder = builder.removeHeader("User-Agent").addHeader("User-Agent",
                UserAgentHelper.getFullHttpUserAgent());

        // 返回创建完成的Request
        return builder.build();
    }

    /**
     * 使用请求参数拼接请求地址
     *
     * @return 整理好的地址
     */
    private String buildUrl(String url, Map<String, String> params) {
        StringBuilder request = new StringBuilder(url);
        // Null or empty params leave the URL unchanged, and no signature is added.
        if (params == null || params.isEmpty()) {
            return request.toString();
        }

        try {
            // 初始化格式化数据用的buffer
            StringBuilder paramBuffer = new StringBuilder();

            for (Map.Entry<String, String> param : params.entrySet()) {
                String key = param.getKey();
                String value = param.getValue();
                // Entries with a null or empty key are dropped; a null value is allowed.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                // 判断是否进行urlEncode内容
                if (urlEncode) {
                    if (null != key) {
                        key = URLEncoder.encode(key, "UTF-8");
                    }
                    if (null != value) {
                        // URLEncoder writes spaces as '+', e.g. 'a b' becomes 'a+b'.
                        value = URLEncoder.encode(value, "UTF-8");
                    }
                }

                // 赋空值
                if (TextUtils.isEmpty(value)) {
                    // A null or empty value becomes '' so the pair is written as 'key='.
                    value = "";
                }

                // 存储数据
                paramBuffer.append("&").append(key).append("=").append(value);
            }

            // 将buffer置为String
            String resultstr = paramBuffer.toString();

            // 判断有数据存在才进行转换
            if (!TextUtils.isEmpty(resultstr)) {
                // url中还没有参数
                if (!url.contains("?")) {
                    // 去除头部&，换做？
                    resultstr = resultstr.replaceFirst("&", "?");
                }

                // 将数据参数添加入url
                request.append(resultstr);

                // 添加sign
                if (context != null && signEnabled) {
                    // The signature covers the base URL plus the query exactly as appended, e.g.
                    // url 'h/p' with a=1 signs 'h/p?a=1', while 'h/p?x=0' signs 'h/p?x=0&a=1'; the
                    // result goes on as a trailing s parameter that is not itself signed.
                    String s = Wave.getValueForGetRequest(context, url + resultstr);

                    request.append("&").append("s=").append(s);
                }
            }

        } catch (Exception e) {
            // Any failure while encoding or signing is printed, and the URL built so far is
            // returned, which may lack the query or the signature.
            e.printStackTrace();
        }

        return request.toString();
    }


    /**
     * 整理URL地址
     * 优先使用SK加密，其次AES加密，都不可用时在允许时不加密，不允许则抛出异常
     *
     * @return 整理好的url地址
     */
    private String prepareUrl(String url) throws ApiException {
        String requestUrl = url;
        // encryptEnabled only gates level 2; AES is tried whatever its value.
        if (encryptEnabled && SecurityKeyManager.isAvailable()) {
            encryptLevel = 2;
            requestUrl = EncryptionUtil.encodeString(url, 2);
        } else if (!SecuritySdkManager.isDisabled()) {
            encryptLevel = 1;
            requestUrl = EncryptionUtil.encodeString(url, 1);
        } else {
            // Level 0 sends the URL unencrypted; without networkAllowed the request is refused
            // with -1007.
            if (networkAllowed) {
                encryptLevel = 0;
            } else {
                throw new ApiException(-1007, "");
            }
        }
        return requestUrl;
    }

    /**
     * 判断请求是否进行重试
     *
     * @return 是否重试
     */
    @Override
    public boolean shouldRetry() {
        // Allows at most maxRetries true results over the object's life; retryAttempts is never
        // reset.
        if (retryAttempts < maxRetries) {
            retryAttempts++;
            return true;
        }
        return false;
    }

    @Override
    public int getEncryptLevel() {
        return encryptLevel;
    }

}
