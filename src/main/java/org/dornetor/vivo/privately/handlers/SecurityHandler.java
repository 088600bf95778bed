/*
 * Exposes encoding, decoding, AES encryption and cookie-value helpers from SecuritySdkManager and
 * Wave to script. Each method reads serialized params and answers CODE_ILLEGAL_ARGUMENT when the
 * params object or a required field is absent. It then copies JS values into Java strings, string
 * maps or byte arrays, calls the SDK, and returns the output. Most methods wrap that output in a
 * JsObject under "result". SDK exceptions become fixed codes: 601 for encode, 602 for decode, 501
 * for encrypt, 502 for decrypt, and CODE_GENERIC_ERROR for cookies. Everything runs synchronously
 * on the calling thread.
 */
package org.dornetor.vivo.privately.handlers;

import android.app.Activity;
import android.text.TextUtils;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.security.Wave;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.brivirel.render.jsruntime.serialize.JsException;
import org.brivirel.render.jsruntime.serialize.JsObject;
import org.dornetor.sdk.util.SdkLogger;

public class SecurityHandler {

    /**
     * encodeUrl
     *
     * @param apiRequest apiRequest
     */
    public static void encodeUrl(ApiRequest apiRequest) throws JsException {
        JsObject params = apiRequest.getSerializeParams();
        if (params == null) {
            SdkLogger.error("SecurityHandler", "encodeUrl Invalid Argument");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // url is required and params is optional here, and an empty url string is rejected like a
        // missing one.
        String url = params.getString("url");
        JsObject paramObj = params.optObject("params");
        if (TextUtils.isEmpty(url)) {
            SdkLogger.error("SecurityHandler", "encodeUrl lack of params.");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        try {
            String result;
            // The presence of params chooses between encodeUrlWithParams, which takes the key map,
            // and plain encodeUrl.
            if (paramObj != null) {
                Map<String, String> keyValues = new HashMap<>();
                // Values are copied as strings through optString, giving the SDK a flat
                // String-to-String map.
                for (String key : paramObj.keySet()) {
                    keyValues.put(key, paramObj.optString(key));
                }
                result = SecuritySdkManager.encodeUrlWithParams(url, keyValues);
            } else {
                result = SecuritySdkManager.encodeUrl(url);
            }
            JsObject jsonObject = new JsObject();
            jsonObject.putString("result", result);
            apiRequest.getCallback().callback(new ApiResult(jsonObject));
        } catch (Exception e) {
            apiRequest.getCallback().callback(new ApiResult(601, "Encode failed."));
        }
    }

    /**
     * encodeUrlParams
     *
     * @param apiRequest apiRequest
     */
    public static void encodeUrlParams(ApiRequest apiRequest) throws JsException {
        JsObject params = apiRequest.getSerializeParams();
        if (params == null) {
            SdkLogger.error("SecurityHandler", "encodeUrlParams Invalid Argument");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // Unlike encodeUrl, a params object is mandatory here.
        JsObject paramsObj = params.optObject("params");
        if (paramsObj == null) {
            SdkLogger.error("SecurityHandler", "encodeUrlParams lack of params.");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params"));
            return;
        }
        try {
            Map<String, String> originParams = new HashMap<>();
            for (String key : paramsObj.keySet()) {
                originParams.put(key, paramsObj.optString(key));
            }
            Map<String, String> encodeParams = SecuritySdkManager.encodeUrlParams(originParams);
            JsObject jsonObject = new JsObject();
            // The SDK's output keys are copied as returned and nested under "result", giving
            // {"result":{...}}.
            for (String key : encodeParams.keySet()) {
                jsonObject.putString(key, encodeParams.get(key));
            }

            JsObject jsonObjectResult = new JsObject();
            jsonObjectResult.putObject("result", jsonObject);
            apiRequest.getCallback().callback(new ApiResult(jsonObjectResult));
        } catch (Exception e) {
            apiRequest.getCallback().callback(new ApiResult(601, "Encode failed."));
        }
    }

    /**
     * decodeString
     *
     * @param apiRequest apiRequest
     */
    public static void decodeString(ApiRequest apiRequest) throws JsException {
        JsObject params = apiRequest.getSerializeParams();
        if (params == null) {
            SdkLogger.error("SecurityHandler", "decodeString Invalid Argument");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        String rawData = params.getString("rawData");
        if (TextUtils.isEmpty(rawData)) {
            SdkLogger.error("SecurityHandler", "decodeString lack of params.");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        try {
            // The strict decoder's failures surface as code 602.
            String result = SecuritySdkManager.decodeStringStrict(rawData);
            JsObject object = new JsObject();
            object.putString("result", result);
            apiRequest.getCallback().callback(new ApiResult(object));
        } catch (Exception e) {
            apiRequest.getCallback().callback(new ApiResult(602, "Decode failed."));
        }
    }

    /**
     * decodeBinary
     *
     * @param apiRequest apiRequest
     */
    public static void decodeBinary(ApiRequest apiRequest) throws JsException {
        JsObject params = apiRequest.getSerializeParams();
        if (params == null) {
            SdkLogger.error("SecurityHandler", "decodeBinary Invalid Argument");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        ArrayBuffer arrayBuffer = params.getArrayBuffer("buffer");
        if (arrayBuffer == null) {
            SdkLogger.error("SecurityHandler", "decodeBinary lack of params.");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }

        JsObject object = new JsObject();
        try {
            // Copies the bytes between the buffer's current position and its limit, e.g. 16
            // remaining bytes give a 16-byte array. get() advances that ByteBuffer's position as
            // it copies.
            ByteBuffer rawData = arrayBuffer.getByteBuffer();
            byte[] data = new byte[rawData.remaining()];
            rawData.get(data);
            byte[] buffer = SecuritySdkManager.decodeBinary(data);
            // The decoded bytes go back to script as a new ArrayBuffer under "result".
            object.putArrayBuffer("result", new ArrayBuffer(buffer));
            apiRequest.getCallback().callback(new ApiResult(object));
        } catch (Exception e) {
            apiRequest.getCallback().callback(new ApiResult(602, "Decode failed."));
        }
    }

    /**
     * aesEncryptUrl：URI的加密
     *
     * @param apiRequest apiRequest
     */
    public static void aesEncryptUrl(ApiRequest apiRequest) throws JsException {
        JsObject params = apiRequest.getSerializeParams();
        if (params == null) {
            SdkLogger.error("SecurityHandler", "aesEncryptUrl Invalid Argument");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        String url = params.getString("url");
        JsObject paramObj = params.optObject("params");
        // Both url and params are mandatory for encryption.
        if (TextUtils.isEmpty(url) || paramObj == null) {
            SdkLogger.error("SecurityHandler", "aesEncryptUrl lack of params.");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        try {
            Map<String, String> params2 = new HashMap<>();
            for (String key : paramObj.keySet()) {
                params2.put(key, paramObj.optString(key));
            }
            // The limit is checked on the built URL, so query parameters count toward it. For
            // example, a 2000-character url plus 60 characters of encoded parameters is rejected.
            String completeUrl = HttpUtils.buildUrl(url, params2);
            //URL 最大长度为2048
            String result;
            if (completeUrl.length() <= 2048) {
                result = SecuritySdkManager.aesEncryptUrl(completeUrl);
            } else {
                // Over the limit, the method returns CODE_ILLEGAL_ARGUMENT from inside the try and
                // never calls the SDK.
                apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "url length > 2048!"));
                return;
            }
            JsObject object = new JsObject();
            object.putString("result", result);
            apiRequest.getCallback().callback(new ApiResult(object));
        } catch (Exception e) {
            // Any failure while building or encrypting maps to 501.
            apiRequest.getCallback().callback(new ApiResult(501, "Encrypt failed."));
        }
    }

    /**
     * aesDecryptResponse 请求返回解密
     *
     * @param apiRequest apiRequest
     */
    public static void aesDecryptResponse(ApiRequest apiRequest) throws JsException {
        JsObject params = apiRequest.getSerializeParams();
        if (params == null) {
            SdkLogger.error("SecurityHandler", "aesDecryptResponse Invalid Argument");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        String rawData = params.getString("rawData");
        if (TextUtils.isEmpty(rawData)) {
            SdkLogger.error("SecurityHandler", "aesDecryptResponse lack of params.");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        try {
            JsObject object = new JsObject();
            // Decryption failures map to 502, not to the 602 used by the decode methods.
            object.putString("result", SecuritySdkManager.aesDecryptResponse(rawData));
            apiRequest.getCallback().callback(new ApiResult(object));
        } catch (Exception e) {
            apiRequest.getCallback().callback(new ApiResult(502, "Decrypt failed."));
        }

    }

    /**
     * aesEncryptPostParams
     *
     * @param apiRequest apiRequest
     */
    public static void aesEncryptPostParams(ApiRequest apiRequest) throws JsException {
        JsObject params = apiRequest.getSerializeParams();
        if (params == null) {
            SdkLogger.error("SecurityHandler", "aesEncryptPostParams Invalid Argument");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // getObject is used here, not optObject, and a null result is treated as missing params.
        JsObject paramsObject = params.getObject("params");
        if (paramsObject == null) {
            SdkLogger.error("SecurityHandler", "aesEncryptPostParams lack of params.");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        //解析参数
        Map<String, String> allParams = new HashMap<>();
        // This copy runs outside the try, so a JsException thrown while reading values reaches the
        // caller instead of becoming 501.
        for (String key : paramsObject.keySet()) {
            allParams.put(key, paramsObject.optString(key));
        }
        try {
            // The SDK's output map replaces the input map. The raw Map.Entry casts below assume
            // its keys and values are Strings.
            allParams = SecuritySdkManager.requireEncryptPostParams(allParams);
            JsObject object = new JsObject();
            for (Map.Entry entry : allParams.entrySet()) {
                object.putString((String) entry.getKey(), (String) entry.getValue());
            }
            JsObject jsonObjectResult = new JsObject();
            jsonObjectResult.putObject("result", object);
            apiRequest.getCallback().callback(new ApiResult(jsonObjectResult));
        } catch (Exception e) {
            apiRequest.getCallback().callback(new ApiResult(501, "Encrypt failed."));
        }
    }

    /**
     * aesEncryptBinary
     *
     * @param apiRequest apiRequest
     */
    public static void aesEncryptBinary(ApiRequest apiRequest) throws JsException {
        JsObject params = apiRequest.getSerializeParams();
        if (params == null) {
            SdkLogger.error("SecurityHandler", "aesEncryptBinary Invalid Argument");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        ArrayBuffer arrayBuffer = params.getArrayBuffer("buffer");
        if (arrayBuffer == null) {
            SdkLogger.error("SecurityHandler", "aesEncryptBinary lack of params.");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        JsObject object = new JsObject();
        try {
            ByteBuffer rawData = arrayBuffer.getByteBuffer();
            byte[] data = new byte[rawData.remaining()];
            rawData.get(data);
            // Same byte-copy path as decodeBinary, but encryption failures map to 501.
            byte[] buffer = SecuritySdkManager.aesEncryptBinary(data);
            object.putArrayBuffer("result", new ArrayBuffer(buffer));
            apiRequest.getCallback().callback(new ApiResult(object));
        } catch (Exception e) {
            apiRequest.getCallback().callback(new ApiResult(501, "Encrypt failed."));
        }

    }

    /**
     * aesDecryptBinary
     *
     * @param apiRequest apiRequest
     */
    public static void aesDecryptBinary(ApiRequest apiRequest) throws JsException {
        JsObject params = apiRequest.getSerializeParams();
        if (params == null) {
            SdkLogger.error("SecurityHandler", "aesDecryptBinary Invalid Argument");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        ArrayBuffer arrayBuffer = params.getArrayBuffer("buffer");
        if (arrayBuffer == null) {
            SdkLogger.error("SecurityHandler", "aesDecryptBinary lack of params.");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        JsObject object = new JsObject();
        try {
            ByteBuffer rawData = arrayBuffer.getByteBuffer();
            byte[] data = new byte[rawData.remaining()];
            rawData.get(data);
            // Same byte-copy path, and decryption failures map to 502.
            byte[] buffer = SecuritySdkManager.aesDecryptBinary(data);
            object.putArrayBuffer("result", new ArrayBuffer(buffer));
            apiRequest.getCallback().callback(new ApiResult(object));
        } catch (Exception e) {
            apiRequest.getCallback().callback(new ApiResult(502, "Decrypt failed."));
        }
    }

    /**
     * getValueForCookies
     *
     * @param apiRequest apiRequest
     */
    public static void getValueForCookies(ApiRequest apiRequest) throws JsException {
        // The activity is checked before the params because Wave needs it as its first argument.
        Activity activity = apiRequest.getNativeInterface().getActivity();
        if (activity == null) {
            SdkLogger.error("SecurityHandler", "request has no activity");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "failed to getValueForCookies."));
            return;
        }
        JsObject params = apiRequest.getSerializeParams();
        if (params == null) {
            SdkLogger.error("SecurityHandler", "getValueForCookies: Invalid Argument");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        JsObject param = params.getObject("params");
        if (param == null) {
            SdkLogger.error("SecurityHandler", "getValueForCookies lack of params.");
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        //将原始参数取出
        HashMap<String, String> initParams = new HashMap<>();
        for (String key : param.keySet()) {
            initParams.put(key, param.optString(key));
        }
        try {
            // The string is passed straight to ApiResult rather than wrapped under "result". An
            // empty or null value is reported as a failure.
            String result = Wave.getValueForCookies(activity, initParams);
            if (!TextUtils.isEmpty(result)) {
                apiRequest.getCallback().callback(new ApiResult(result));
            } else {
                apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "failed to getValueForCookies."));
            }
        } catch (Exception e) {
            // This is the only method here that logs the caught exception before replying.
            SdkLogger.error("SecurityHandler", "failed to getValueForCookies", e);
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "failed to getValueForCookies."));
        }
    }
}
