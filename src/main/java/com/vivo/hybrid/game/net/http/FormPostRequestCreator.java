/*
 * Builds a form-encoded POST for OkHttp. createRequest first picks the encryption level in
 * prepareUrl (AES when the security SDK is on, plain only when network is allowed, and otherwise
 * ApiException -1007), then encodes the parameters at that level and writes them into the form
 * body, with the User-Agent replaced. getEncryptLevel reports the level picked by the last
 * createRequest, and shouldRetry counts attempts against maxRetries. Setters must run before
 * createRequest to take effect.
 */
package com.vivo.hybrid.game.net.http;

import android.content.Context;

import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.game.net.error.ApiException;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.utils.net.EncryptionUtil;
import com.vivo.logging.LogUtils;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Post请求默认类
 * <p>
 * 该请求构建唯一的异常在prepareUrl方法中抛出
 */
public class FormPostRequestCreator implements RequestCreator {

    private Context context;
    private String url;

    /**
     * Holds the caller's map until the first createRequest, and after that the map actually sent,
     * which is encoded when the level is 1.
     */
    private Map<String, String> params;
    // 未加密的原始参数，重试时从此重新整理
    private Map<String, String> rawParams;

    // 是否可用
    private boolean enabled = true;

    private boolean encryptEnabled;
    private boolean networkAllowed;
    private boolean signEnabled;
    private boolean urlEncode;
    private int maxRetries;
    /**
     * Counts the retries granted by shouldRetry; it is never reset.
     */
    private int retryAttempts = 0;

    // 加密等级：0不加密，1 AES加密
    private int encryptLevel = 0;

    public FormPostRequestCreator(Context context, String url, Map<String, String> params) {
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
        LogUtils.logInfo("NetWork.DefaultPostRequest", "mUrl:" + url);
        // Must run before prepareParams, which reads the encryptLevel this call sets.
        String requestUrl = prepareUrl(url);
        // The field is replaced by the encoded map, so getParams returns encoded values
        // afterwards. A second createRequest encodes the original map again, not the encoded one.
        if (rawParams == null) {
            rawParams = params;
        }
        params = prepareParams(rawParams);

        // 构建Form表单
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            String value = param.getValue();
            if (value == null) {
                value = "";
            }
            // addEncoded sends keys and values as given, with no further percent-encoding by
            // OkHttp; a null value is sent as an empty string.
            formBuilder.addEncoded(param.getKey(), value);
        }
        Request.Builder builder = new Request.Builder().url(requestUrl).post(formBuilder.build());

        // 替换UA
        builder = builder.removeHeader("User-Agent").addHeader("User-Agent",
                UserAgentHelper.getFullHttpUserAgent());

        // 返回创建完成的Request
        return builder.build();
    }

    /**
     * 整理URL地址
     * 可用时使用AES加密，否则在允许时不加密，不允许则抛出异常
     *
     * @return 整理好的url地址
     */
    private String prepareUrl(String url) throws ApiException {
        if (!SecuritySdkManager.isDisabled()) {
            // Level 2 is never picked by this creator; only AES or plain are possible.
            encryptLevel = 1;
            return EncryptionUtil.encodeString(url, 1);
        }
        if (networkAllowed) {
            encryptLevel = 0;
            return url;
        }
        throw new ApiException(-1007, "");
    }

    /**
     * 整理请求参数
     * AES加密等级时对参数加密
     *
     * @return 整理好的参数
     */
    private Map<String, String> prepareParams(Map<String, String> params) {
        Map<String, String> map = params;
        if (encryptLevel == 1) {
            map = EncryptionUtil.encodeMap(map, 1);
        }
        return map;
    }

    /**
     * 判断请求是否进行重试
     *
     * @return 是否重试
     */
    @Override
    public boolean shouldRetry() {
        // With maxRetries 2, the calls return true, true, then false from then on.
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
