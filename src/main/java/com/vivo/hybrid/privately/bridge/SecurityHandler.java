/*
 * Exposes the security SDK's URL encoding, string and binary decoding, AES encryption and
 * decryption, and cookie value functions to JavaScript through the bridge. Every handler follows
 * the same shape: reject a null parameter object with CODE_ILLEGAL_ARGUMENT, check the fields it
 * needs, turn JavaScript objects into a Java String map or ArrayBuffers into byte arrays, call one
 * static SDK method, and answer with the value, mostly under a "result" key. Exceptions from the
 * SDK call are caught and mapped to fixed codes: 601 for encoding, 602 for decoding, 501 for
 * encryption and 502 for decryption. Each method answers the callback once on every path it
 * returns through, and none keeps state between calls.
 */
package com.vivo.hybrid.privately.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.security.Wave;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.render.jsruntime.a.JsResultObject;
import org.brivirel.render.jsruntime.a.JsParamException;
import org.brivirel.render.jsruntime.a.FeatureJsObject;
import org.json.JSONObject;

/**
 * Stateless holder of static bridge handlers; the methods do not call one another and need no
 * particular order.
 */
public class SecurityHandler {

    /**
     * 使用 sdk 提供的接口 {@link SecuritySdkManager#encodeUrl(String)} use sdk api encodeUrl
     */
    public static void encodeUrl(ActionRequest request) throws JsParamException {
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "encodeUrl Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so an absent url and an empty url both get
        // "lack of params."
        String url = jsonObject.getStringOrEmpty("url");
        // params is optional here: when absent the plain encodeUrl is used, when present every key
        // is first copied into a String map.
        FeatureJsObject params = jsonObject.optNestedObject("params");
        if (TextUtils.isEmpty(url)) {
            Logger.e("SecurityHandler", "encodeUrl lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }

        try {
            String encodeUrl;
            if (params != null) {
                Map<String, String> javaParams = new HashMap<>();
                Set<String> keys = params.keys();
                for (String key : keys) {
                    // Values are read with getStringOrNull, so the map keeps every key even where
                    // the value read is null.
                    javaParams.put(key, params.getStringOrNull(key));
                }
                encodeUrl = SecuritySdkManager.encodeUrlWithParams(url, javaParams);
            } else {
                encodeUrl = SecuritySdkManager.encodeUrl(url);
            }
            FeatureJsObject result = new JsResultObject();
            // The encoded URL goes back as text under "result", e.g. {"result":"<encoded url>"}.
            result.putText("result", encodeUrl);
            request.callback().answer(new ActionResponse(result));
        } catch (Exception e) {
            // Any exception from the map copy or the SDK call ends here as code 601 with nothing
            // logged, so the cause is not kept.
            request.callback().answer(new ActionResponse(601, "Encode failed."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link SecuritySdkManager#encodeUrlParams(Map)} use sdk api encodeUrlParams
     */
    public static void encodeUrlParams(ActionRequest request) throws JsParamException {
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "encodeUrlParams Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // Unlike encodeUrl, params is mandatory here and no url is read at all.
        FeatureJsObject params = jsonObject.optNestedObject("params");
        if (params == null) {
            Logger.e("SecurityHandler", "encodeUrlParams lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params"));
            return;
        }

        try {
            Map<String, String> javaParams = new HashMap<String, String>();
            Set<String> keys = params.keys();
            for (String key : keys) {
                javaParams.put(key, params.getStringOrNull(key));
            }

            Map<String, String> encodeResult = SecuritySdkManager.encodeUrlParams(javaParams);
            FeatureJsObject innerRes = new JsResultObject();
            // The encoded map is copied key by key into a JS object, which is then nested under
            // "result", e.g. {"result":{"a":"...","b":"..."}}.
            for (String key : encodeResult.keySet()) {
                innerRes.putText(key, encodeResult.get(key));
            }
            FeatureJsObject res = new JsResultObject();
            res.putNested("result", innerRes);

            request.callback().answer(new ActionResponse(res));
        } catch (Exception e) {
            request.callback().answer(new ActionResponse(601, "Encode failed."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link SecuritySdkManager#decodeStringStrict(String)} use sdk api decodeStringStrict
     */
    public static void decodeString(ActionRequest request) throws JsParamException {
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "decodeString Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        String rawData = jsonObject.getStringOrEmpty("rawData");
        // An empty rawData is rejected before the SDK is reached, so the strict decoder only ever
        // sees non-empty input.
        if (TextUtils.isEmpty(rawData)) {
            Logger.e("SecurityHandler", "decodeString lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }

        try {
            // Uses the strict decoding variant; any exception it throws becomes code 602.
            String decodeStr = SecuritySdkManager.decodeStringStrict(rawData);
            FeatureJsObject result = new JsResultObject();
            result.putText("result", decodeStr);
            request.callback().answer(new ActionResponse(result));
        } catch (Exception e) {
            request.callback().answer(new ActionResponse(602, "Decode failed."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link SecuritySdkManager#decodeBinary(byte[])} use sdk api decodeBinary
     */
    public static void decodeBinary(ActionRequest request) throws JsParamException {
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "decodeBinary Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        ArrayBuffer buffer = jsonObject.getArrayBufferOrNull("buffer");
        if (buffer == null) {
            Logger.e("SecurityHandler", "decodeBinary lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        FeatureJsObject result = new JsResultObject();
        try {
            // The copy covers the buffer from its current position to its limit: remaining() sizes
            // the array and get advances the position by that many bytes, so a 16-byte buffer at
            // position 0 fills a 16-byte array.
            ByteBuffer byteBuffer = buffer.getByteBuffer();
            byte[] buff = new byte[byteBuffer.remaining()];
            byteBuffer.get(buff);
            // The decoded bytes are wrapped in a new ArrayBuffer so JavaScript receives binary
            // data rather than text.
            result.putBuffer("result", new ArrayBuffer(SecuritySdkManager.decodeBinary(buff)));
            request.callback().answer(new ActionResponse(result));
        } catch (Exception e) {
            request.callback().answer(new ActionResponse(602, "Decode failed."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link SecuritySdkManager#aesEncryptUrl(String)} use sdk api aesEncryptUrl
     */
    public static void aesEncryptUrl(ActionRequest request) throws JsParamException {
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "aesEncryptUrl Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        String url = jsonObject.getStringOrEmpty("url");
        FeatureJsObject params = jsonObject.optNestedObject("params");
        // Both url and params are required here; either one missing yields "lack of params."
        if (TextUtils.isEmpty(url) || params == null) {
            Logger.e("SecurityHandler", "aesEncryptUrl lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }

        try {
            Map<String, String> javaParams = new HashMap<>();
            Set<String> keys = params.keys();
            for (String key : keys) {
                javaParams.put(key, params.getStringOrNull(key));
            }

            // The parameters are built into the url before encryption, so the length limit applies
            // to the full plain URL including its query, not to the encrypted output.
            String encodeUrl = HttpUtils.buildUrl(url, javaParams);
            // The limit is strict: a built URL of 2048 characters passes, while 2049 is rejected
            // with CODE_ILLEGAL_ARGUMENT instead of 501 and nothing is encrypted.
            if (encodeUrl.length() > 2048) {
                request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "url length > 2048!"));
                return;
            }

            encodeUrl = SecuritySdkManager.aesEncryptUrl(encodeUrl);
            FeatureJsObject result = new JsResultObject();
            result.putText("result", encodeUrl);
            request.callback().answer(new ActionResponse(result));
        } catch (Exception e) {
            // The try also covers buildUrl, so a failure while building the URL reports "Encrypt
            // failed." as well.
            request.callback().answer(new ActionResponse(501, "Encrypt failed."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link SecuritySdkManager#aesDecryptResponse(String)} use sdk API aesDecryptResponse
     */
    public static void aesDecryptString(ActionRequest request) throws JsParamException {
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "aesDecryptResponse Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        String rawData = jsonObject.getStringOrEmpty("rawData");
        if (TextUtils.isEmpty(rawData)) {
            Logger.e("SecurityHandler", "aesDecryptResponse lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        try {
            FeatureJsObject result = new JsResultObject();
            // Decrypts through SecuritySdkManager.aesDecryptResponse; the aesDecryptResponse
            // handler below reads the same rawData field but goes through SecurityKeyManager
            // instead.
            result.putText("result", SecuritySdkManager.aesDecryptResponse(rawData));
            request.callback().answer(new ActionResponse(result));
        } catch (Exception e) {
            request.callback().answer(new ActionResponse(502, "Decrypt failed."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link SecuritySdkManager#requireEncryptPostParams(Map)} use sdk API requireEncryptPostParams
     */
    public static void aesEncryptPostParams(ActionRequest request) throws JsParamException {
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "aesEncryptPostParams Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        // This uses getNestedObject, not the optNestedObject of the earlier handlers; a null
        // result still gets "lack of params."
        FeatureJsObject params = jsonObject.getNestedObject("params");
        if (params == null) {
            Logger.e("SecurityHandler", "aesEncryptPostParams lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }

        // The map copy sits outside the try, so an exception raised while reading values leaves
        // this method instead of becoming code 501.
        Map<String, String> javaParams = new HashMap<String, String>();
        Set<String> keys = params.keys();
        for (String key : keys) {
            javaParams.put(key, params.getStringOrNull(key));
        }
        try {
            Map<String, String> encodeResult = SecuritySdkManager.requireEncryptPostParams(javaParams);
            FeatureJsObject res = new JsResultObject();
            // Entries are copied as text into a new object nested under "result", the same shape
            // encodeUrlParams returns.
            for (Map.Entry<String, String> entry : encodeResult.entrySet()) {
                res.putText(entry.getKey(), entry.getValue());
            }

            FeatureJsObject result = new JsResultObject();
            result.putNested("result", res);
            request.callback().answer(new ActionResponse(result));
        } catch (Exception e) {
            request.callback().answer(new ActionResponse(501, "Encrypt failed."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link SecuritySdkManager#aesEncryptBinary(byte[])} use sdk API aesEncryptBinary
     */
    public static void aesEncryptBinary(ActionRequest request) throws JsParamException {
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "aesEncryptBinary Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        ArrayBuffer buffer = jsonObject.getArrayBufferOrNull("buffer");
        if (buffer == null) {
            Logger.e("SecurityHandler", "aesEncryptBinary lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }

        FeatureJsObject result = new JsResultObject();
        try {
            // Same buffer copy as decodeBinary: the remaining bytes go into a fresh array, which
            // is encrypted and returned as a new ArrayBuffer, with failures mapped to 501.
            ByteBuffer buf = buffer.getByteBuffer();
            byte[] buff = new byte[buf.remaining()];
            buf.get(buff);
            result.putBuffer("result", new ArrayBuffer(SecuritySdkManager.aesEncryptBinary(buff)));
            request.callback().answer(new ActionResponse(result));
        } catch (Exception e) {
            request.callback().answer(new ActionResponse(501, "Encrypt failed."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link SecuritySdkManager#aesDecryptBinary(byte[])} use sdk API aesDecryptBinary
     */
    public static void aesDecryptBinary(ActionRequest request) throws JsParamException {
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "aesDecryptBinary Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        ArrayBuffer buffer = jsonObject.getArrayBufferOrNull("buffer");
        if (buffer == null) {
            Logger.e("SecurityHandler", "aesDecryptBinary lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        FeatureJsObject result = new JsResultObject();
        try {
            // Same copy again; the decrypted bytes come back as a new ArrayBuffer, and failures
            // map to 502.
            ByteBuffer buf = buffer.getByteBuffer();
            byte[] byts = new byte[buf.remaining()];
            buf.get(byts);
            result.putBuffer("result", new ArrayBuffer(SecuritySdkManager.aesDecryptBinary(byts)));
            request.callback().answer(new ActionResponse(result));
        } catch (Exception e) {
            request.callback().answer(new ActionResponse(502, "Decrypt failed."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link Wave#getValueForCookies} use sdk API getValueForCookies
     */
    public static void getValueForCookies(ActionRequest request) throws JsParamException {
        // Checked before the arguments. Without an activity the method replies with code 200.
        Activity activity = request.hybridManager().getActivity();
        if (activity == null) {
            Logger.e("SecurityHandler", "request has no activity");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "failed to getValueForCookies."));
            return;
        }
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "getValueForCookies: Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // params is required; a null nested object gets "lack of params." before any map is built.
        FeatureJsObject jsonObjectParam = jsonObject.getNestedObject("params");
        if (jsonObjectParam == null) {
            Logger.e("SecurityHandler", "getValueForCookies lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        // Keys are copied as in the other handlers, with values read by getStringOrNull, so null
        // values can reach Wave.
        HashMap<String, String> jsonObjectParamMap = new HashMap<String, String>();
        Set<String> keys = jsonObjectParam.keys();
        for (String key : keys) {
            jsonObjectParamMap.put(key, jsonObjectParam.getStringOrNull(key));
        }
        try {
            // The activity checked at the top of this method is the one passed here, so this call
            // never receives a null activity.
            String cookie = Wave.getValueForCookies(activity, jsonObjectParamMap);
            if (!TextUtils.isEmpty(cookie)) {
                // The cookie string is answered as the bare response value, not wrapped under
                // "result" like the other handlers' results.
                request.callback().answer(new ActionResponse(cookie));
            } else {
                // An empty or null cookie counts as failure and gets the same CODE_GENERIC_ERROR
                // message as a thrown exception.
                request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "failed to getValueForCookies."));
            }
        } catch (Exception e) {
            // This is the only handler that logs the caught exception, and it does so at debug
            // level.
            Logger.d("SecurityHandler", "failed to getValueForCookies", e);
            request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "failed to getValueForCookies."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link SecurityKeyManager#decryptResponse} use sdk API decryptResponse
     */
    public static void aesDecryptResponse(ActionRequest request) throws JsParamException {
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "aesDecryptResponse Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        String rawData = jsonObject.getStringOrEmpty("rawData");
        if (TextUtils.isEmpty(rawData)) {
            Logger.e("SecurityHandler", "aesDecryptResponse lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        try {
            FeatureJsObject result = new JsResultObject();
            // Same input check as aesDecryptString, but decryption goes through
            // SecurityKeyManager.decryptResponse rather than SecuritySdkManager.
            result.putText("result", SecurityKeyManager.decryptResponse(rawData));
            request.callback().answer(new ActionResponse(result));
        } catch (Exception e) {
            request.callback().answer(new ActionResponse(502, "Decrypt failed."));
        }
    }

    /**
     * 使用 sdk 提供的接口 {@link SecurityKeyManager#encryptJsonUrl} use sdk API encryptJsonUrl
     */
    public static void aesEncryptParams(ActionRequest request) throws JsParamException {
        // The activity is read before the parameters are checked and is later handed to
        // encryptJsonUrl as its first argument.
        Activity activity = request.hybridManager().getActivity();
        FeatureJsObject jsonObject = request.jsParams();
        if (jsonObject == null) {
            Logger.e("SecurityHandler", "Invalid Argument");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        String url = jsonObject.getStringOrEmpty("url");
        // As in aesEncryptUrl, url and params are both required, but params is read with
        // getNestedObject.
        FeatureJsObject params = jsonObject.getNestedObject("params");
        if (TextUtils.isEmpty(url) || params == null) {
            Logger.e("SecurityHandler", "aesEncryptUrl lack of params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }

        // params must also give a non-null JSONObject through toJson(). Its whole JSON text is
        // encrypted together with no url, and the url is only checked for presence.
        JSONObject jsonObject1 = params.toJson();
        if (jsonObject1 == null) {
            Logger.e("SecurityHandler", "empty params.");
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "empty params."));
            return;
        }
        try {
            // Only the activity and the JSON text of params go into encryption; the returned
            // string goes back under "result", and any exception becomes 501.
            String encodeUrl = SecurityKeyManager.encryptJsonUrl(activity, jsonObject1.toString());
            FeatureJsObject result = new JsResultObject();
            result.putText("result", encodeUrl);
            request.callback().answer(new ActionResponse(result));
        } catch (Exception e) {
            request.callback().answer(new ActionResponse(501, "Encrypt failed."));
        }

    }
}
