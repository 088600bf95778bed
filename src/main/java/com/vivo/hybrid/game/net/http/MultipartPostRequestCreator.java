/*
 * Builds a multipart/form-data POST that carries each parameter as a text part and, when
 * setFilePart named a usable file, one file part. createRequest picks the encryption level through
 * prepareUrl, then runs the original parameters through EncryptionUtil.encodeMap at AES level, or
 * leaves them unchanged at level 0. The file bytes are attached as they are. rawParams keeps the
 * caller's map, so a repeated createRequest encodes it afresh instead of the already encoded map.
 * Retries are capped at maxRetries over the object's life.
 */
package com.vivo.hybrid.game.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.game.net.error.ApiException;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.utils.net.EncryptionUtil;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Multipart形式的Post请求
 * <p>
 * 该请求构建唯一的异常在prepareUrl方法中抛出
 */
public class MultipartPostRequestCreator implements RequestCreator {

    private Context context;
    private String url;

    private Map<String, String> params;
    // 未加密的原始参数，重试时从此重新整理
    private Map<String, String> rawParams;
    private String fieldName;
    private String mimeType;
    /**
     * Optional file part, set with setFilePart before createRequest.
     */
    private File file;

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

    public MultipartPostRequestCreator(Context context, String url, Map<String, String> params) {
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

    /**
     * All three values must be set and the file must exist as a regular file, or the part is left
     * out without error.
     */
    public void setFilePart(String fieldName, String mimeType, File file) {
        this.fieldName = fieldName;
        this.mimeType = mimeType;
        this.file = file;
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
        // Must run before prepareParams, which reads the level this call sets.
        String requestUrl = prepareUrl(url);
        // Saved only once; after the first call, params and getParams hold the encoded map, which
        // is never fed into a second encoding.
        if (rawParams == null) {
            rawParams = params;
        }
        params = prepareParams(rawParams);

        // 构建Multipart表单
        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        // FORM sets multipart/form-data; the builder's default would be multipart/mixed.
        formBuilder.setType(MultipartBody.FORM);

        for (Map.Entry<String, String> param : params.entrySet()) {
            String value = param.getValue();
            if (value == null) {
                value = "";
            }
            // Each parameter becomes its own text part, and null values are sent as empty strings.
            formBuilder.addFormDataPart(param.getKey(), value);
        }
        // 检测文件
        if (!TextUtils.isEmpty(fieldName) && !TextUtils.isEmpty(mimeType) && file != null && file.exists() && file.isFile()) {
            // The part's filename is the file's own name, e.g. /sdcard/a/shot.png is sent as
            // shot.png, with the content type parsed from mimeType.
            formBuilder.addFormDataPart(fieldName, file.getName(),
                    RequestBody.create(MediaType.parse(mimeType), file));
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
        // Encoding depends only on the level; encryptEnabled does not affect it.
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
        // Each true result uses up one of the maxRetries attempts for good.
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
