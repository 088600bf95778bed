/*
 * Builds a POST whose body is the text of the given JSONObject, sent with the given MediaType,
 * plus any extra headers. The URL goes through the same choice as the form creator: AES when the
 * security SDK is on, plain only with networkAllowed, and otherwise ApiException -1007. The
 * parameters are returned unchanged by prepareParams and are only exposed through getParams, never
 * written into the request. The JSON body is sent as it is, whatever the level.
 */
package com.vivo.hybrid.game.net.http;

import android.content.Context;

import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.game.net.error.ApiException;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.utils.net.EncryptionUtil;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 以指定MediaType提交JSON内容的Post请求
 */
public class MediaTypePostRequestCreator implements RequestCreator {

    private Context context;
    private String url;

    private Map<String, String> params;
    private JSONObject body;
    private MediaType mediaType;
    /**
     * Extra headers added after the User-Agent; null means none.
     */
    private HashMap<String, String> headers;

    // 是否可用
    private boolean enabled = true;

    private boolean encryptEnabled;
    private boolean networkAllowed;
    private boolean signEnabled;
    private boolean urlEncode;

    private int maxRetries;
    private int retryAttempts = 0;

    // 加密等级：0不加密，1 AES加密
    private int encryptLevel = 0;

    /**
     * body must be non-null, because createRequest calls body.toString() without a check.
     */
    public MediaTypePostRequestCreator(Context context, String url, Map<String, String> params, JSONObject body, MediaType mediaType) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.body = body;
        this.mediaType = mediaType;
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

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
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
        LogUtils.logInfo("NetWork.MediaTypePostRequestCreator", "mUrl:" + url);
        // Sets encryptLevel, which getEncryptLevel then reports.
        String requestUrl = prepareUrl(url);
        params = prepareParams(params);

        String content = body.toString();
        // OkHttp encodes the text as UTF-8 when the media type names no charset and adds it, e.g.
        // application/json is sent as application/json; charset=utf-8.
        RequestBody requestBody = RequestBody.create(mediaType, content);

        Request.Builder builder = new Request.Builder().url(requestUrl).post(requestBody);

        // 替换UA
        builder = builder.removeHeader("User-Agent").addHeader("User-Agent", UserAgentHelper.getFullHttpUserAgent());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader appends, so a User-Agent given here is sent next to the replaced one
                // instead of overriding it.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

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
        // Level 2 is never picked by this creator, even when encryptEnabled is set.
        if (!SecuritySdkManager.isDisabled()) {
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
     *
     * @return 整理好的参数
     */
    private Map<String, String> prepareParams(Map<String, String> params) {
        // 关闭加密
        return params;
    }

    /**
     * 判断请求是否进行重试
     *
     * @return 是否重试
     */
    @Override
    public boolean shouldRetry() {
        // With maxRetries 0, the first call already returns false.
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
