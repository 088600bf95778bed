/*
 * Exposes encoding, decoding and AES helpers to cards through the JS bridge. Each handler reads
 * SerializedParams and rejects a null params object or a missing required field with 202. It then
 * calls SecuritySdkManager on the calling thread, or, for aesEncryptUrl and aesDecryptResponse,
 * sends a "CardSecurity" Hybrid request and answers from its callback. Successful results are
 * wrapped in a JsParams under the key "result". Exceptions in the synchronous part map to fixed
 * codes: 601 for encode, 602 for decode, 501 for encrypt and 502 for decrypt, with the exception
 * itself discarded.
 */
package org.brivirel.vcard.features.privately.handler;

import android.text.TextUtils;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.render.jsruntime.serialize.JsException;
import org.brivirel.vcard.render.jsruntime.serialize.JsParams;
import org.brivirel.vcard.render.jsruntime.serialize.SerializedParams;

public class SecurityHandler {
    private static final String TAG = "SecurityHandler";

    /**
     * url is required; the optional params object decides whether encodeUrlWithParams or plain
     * encodeUrl is used.
     */
    public static void encodeUrl(final RequestContext context) throws JsException {
        SerializedParams params = context.getParams();
        if (params == null) {
            CardLogger.d(TAG, "encodeUrl Invalid Argument");
            BridgeResponse response =
                new BridgeResponse(202, "Invalid Argument");
            context.getCallback().respond(response);
            return;
        }

        String url = params.getString("url");
        // A null params object is allowed here and means the URL is encoded on its own.
        SerializedParams urlParams = params.getObject("params");

        if (TextUtils.isEmpty(url)) {
            CardLogger.d(TAG, "encodeUrl lack of params.");
            BridgeResponse response =
                new BridgeResponse(202,
                    "lack of params.");
            context.getCallback().respond(response);
            return;
        }

        try {
            String encryptUrl;
            if (urlParams != null) {
                // Each value is read with getValue and stored as a String, flattening the card's
                // object into string pairs, e.g. {"id":"7"} becomes id to "7".
                Map<String, String> map = new HashMap<>();
                for (String key : urlParams.keys()) {
                    map.put(key, urlParams.getValue(key));
                }
                encryptUrl = SecuritySdkManager.encodeUrlWithParams(url, map);
            } else {
                encryptUrl = SecuritySdkManager.encodeUrl(url);
            }
            // The reply has the shape {"result": encodedUrl}.
            SerializedParams builder = new JsParams();
            builder.putString("result", encryptUrl);
            context.getCallback().respond(new BridgeResponse(builder));
        } catch (Exception e) {
            // Any exception raised inside the try, whether from reading values or from the SDK, is
            // answered with 601 and is not logged.
            BridgeResponse response =
                new BridgeResponse(601,
                    "Encode failed.");
            context.getCallback().respond(response);
        }

    }

    /**
     * Unlike encodeUrl, only the params object is taken, and the reply is an object of encoded
     * pairs rather than a URL.
     */
    public static void encodeUrlParams(final RequestContext context) throws JsException {

        SerializedParams params = context.getParams();
        if (params == null) {
            CardLogger.d(TAG, "encodeUrlParams Invalid Argument");
            BridgeResponse response = new BridgeResponse(202, "Invalid Argument");
            context.getCallback().respond(response);
            return;
        }

        SerializedParams urlParams = params.getObject("params");

        if (urlParams == null) {
            CardLogger.d(TAG, "encodeUrlParams lack of params.");
            BridgeResponse response =
                new BridgeResponse(202,
                    "lack of params");
            context.getCallback().respond(response);
            return;
        }

        try {

            Map<String, String> map = new HashMap<>();
            for (String key : urlParams.keys()) {
                map.put(key, urlParams.getValue(key));
            }
            // The entries of the returned map are copied one by one into a nested JsParams, which
            // gives a reply of {"result": {key: value, ...}}.
            Map<String, String> encryptUrl = SecuritySdkManager.encodeUrlParams(map);
            SerializedParams paramBuilder = new JsParams();
            for (String key : encryptUrl.keySet()) {
                paramBuilder.putString(key, encryptUrl.get(key));
            }
            SerializedParams builder = new JsParams();
            builder.put("result", paramBuilder);

            context.getCallback().respond(new BridgeResponse(builder));

        } catch (Exception e) {
            BridgeResponse response = new BridgeResponse(601,
                "Encode failed.");
            context.getCallback().respond(response);
        }

    }

    /**
     * rawData must be a non-empty string; decodeStringStrict does the decoding, and any exception
     * it throws becomes 602.
     */
    public static void decodeString(final RequestContext context) throws JsException {
        SerializedParams params = context.getParams();
        if (params == null) {
            CardLogger.d(TAG, "decodeString Invalid Argument");
            BridgeResponse response = new BridgeResponse(202, "Invalid Argument");
            context.getCallback().respond(response);
            return;
        }

        String encryptedString = params.getString("rawData");

        if (TextUtils.isEmpty(encryptedString)) {
            CardLogger.d(TAG, "decodeString lack of params.");
            BridgeResponse response =
                new BridgeResponse(202,
                    "lack of params.");
            context.getCallback().respond(response);
            return;
        }

        try {
            String decryptString = SecuritySdkManager.decodeStringStrict(encryptedString);
            SerializedParams builder = new JsParams();
            builder.putString("result", decryptString);

            context.getCallback().respond(new BridgeResponse(builder));

        } catch (Exception e) {
            BridgeResponse response = new BridgeResponse(602,
                "Decode failed.");
            context.getCallback().respond(response);

        }

    }

    public static void decodeBinary(final RequestContext context) throws JsException {
        SerializedParams params = context.getParams();
        if (params == null) {
            CardLogger.d(TAG, "decodeBinary Invalid Argument");
            BridgeResponse response = new BridgeResponse(202, "Invalid Argument");
            context.getCallback().respond(response);
            return;
        }

        // The "buffer" field must hold an ArrayBuffer; a null one is reported with 202.
        ArrayBuffer array = params.getArrayBuffer("buffer");

        if (array == null) {
            CardLogger.d(TAG, "decodeBinary lack of params.");
            BridgeResponse response =
                new BridgeResponse(202,
                    "lack of params.");
            context.getCallback().respond(response);
            return;
        }

        SerializedParams builder = new JsParams();

        try {
            // Only the bytes between the ByteBuffer's position and limit are copied: remaining()
            // gives the count, and get() fills the array and advances the position by that amount.
            ByteBuffer buffer = array.getByteBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);

            // The decoded bytes are wrapped in a new ArrayBuffer, so the JS side receives binary
            // data rather than a string.
            ArrayBuffer ndbuf = new ArrayBuffer(SecuritySdkManager.decodeBinary(bytes));

            builder.put("result", ndbuf);
            context.getCallback().respond(new BridgeResponse(builder));

        } catch (Exception e) {
            BridgeResponse response = new BridgeResponse(602,
                "Decode failed.");
            context.getCallback().respond(response);
        }
    }

    /**
     * Both url and params are required here, unlike encodeUrl, where params is optional.
     */
    public static void aesEncryptUrl(final RequestContext context) throws JsException {
        SerializedParams params = context.getParams();
        if (params == null) {
            CardLogger.d(TAG, "aesEncryptUrl Invalid Argument");
            BridgeResponse response = new BridgeResponse(202, "Invalid Argument");
            context.getCallback().respond(response);
            return;
        }

        String url = params.getString("url");
        SerializedParams urlParams = params.getObject("params");

        if (TextUtils.isEmpty(url) || urlParams == null) {
            CardLogger.d(TAG, "aesEncryptUrl lack of params.");
            BridgeResponse response =
                new BridgeResponse(202,
                    "lack of params.");
            context.getCallback().respond(response);
            return;
        }

        try {


            Map<String, String> map = new HashMap<>();
            for (String key : urlParams.keys()) {
                map.put(key, urlParams.getValue(key));
            }
            // The params are first merged into the URL with HttpUtils.encodeUrlWithParams, and
            // only the combined URL is sent for encryption.
            String newUrl = HttpUtils.encodeUrlWithParams(url, map);

            // Encryption is done by the Hybrid "CardSecurity" service with the action
            // aesEncryptUrl, and the reply is sent from its callback.
            Request request = new Request("CardSecurity");
            request.addParam("url", newUrl);
            request.setAction("aesEncryptUrl");
            //encrypto action
            Hybrid.execute(context.getHapEngine().getContext(), request,
                new Hybrid.Callback() {
                    @Override
                    public void callback(int op, String output) {
                        // Code 0 returns the service output as the result; any other code, or an
                        // exception while building the reply, sends CODE_GENERIC_ERROR with the
                        // raw output as the message.
                        if (op == 0) {
                            try {
                                SerializedParams builder = new JsParams();
                                builder.putString("result", output);
                                context.getCallback().respond(new BridgeResponse(builder));
                                return;
                            } catch (Exception e) {
                                CardLogger.d(TAG, "parsing error", e);
                            }
                        }
                        BridgeResponse response = new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR,
                            output);
                        context.getCallback().respond(response);
                    }
                });
        } catch (Exception e) {
            // Reached only from the synchronous part, such as merging params into the URL or
            // issuing the request; failures reported by the service go through the callback
            // instead.
            BridgeResponse response = new BridgeResponse(501,
                "Encrypt failed.");
            context.getCallback().respond(response);
        }


    }

    /**
     * rawData is sent to the service under the parameter name "url" with the action
     * aesDecryptResponse.
     */
    public static void aesDecryptResponse(final RequestContext context) throws JsException {
        SerializedParams params = context.getParams();
        if (params == null) {
            CardLogger.d(TAG, "aesDecryptResponse Invalid Argument");
            BridgeResponse response = new BridgeResponse(202, "Invalid Argument");
            context.getCallback().respond(response);
            return;
        }

        String encryptedString = params.getString("rawData");

        if (TextUtils.isEmpty(encryptedString)) {
            CardLogger.d(TAG, "aesDecryptResponse lack of params.");
            BridgeResponse response =
                new BridgeResponse(202,
                    "lack of params.");
            context.getCallback().respond(response);
            return;
        }

        try {

            new JsParams();
            Request request = new Request("CardSecurity");
            request.addParam("url", encryptedString);
            request.setAction("aesDecryptResponse");
            Hybrid.execute(context.getHapEngine().getContext(), request,
                new Hybrid.Callback() {
                    @Override
                    public void callback(int op, String output) {
                        // Same reply rule as the encrypt callback: status 0 yields the output as
                        // the result, and anything else yields a generic error carrying the
                        // output.
                        if (op == 0) {
                            try {
                                SerializedParams builder = new JsParams();
                                builder.putString("result", output);
                                context.getCallback().respond(new BridgeResponse(builder));
                                return;
                            } catch (Exception e) {
                                CardLogger.d(TAG, "parsing error", e);
                            }
                        }
                        BridgeResponse response = new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR,
                            output);
                        context.getCallback().respond(response);
                    }

                });

        } catch (Exception e) {
            // 502 covers only failures that happen before the service's callback.
            BridgeResponse response = new BridgeResponse(502,
                "Decrypt failed.");
            context.getCallback().respond(response);
        }
    }

    public static void aesEncryptPostParams(final RequestContext context) throws JsException {

        SerializedParams params = context.getParams();
        if (params == null) {
            CardLogger.d(TAG, "aesEncryptPostParams Invalid Argument");
            BridgeResponse response = new BridgeResponse(202, "Invalid Argument");
            context.getCallback().respond(response);
            return;
        }

        // A null result from getNullableObject is rejected with 202, the same as a missing field
        // elsewhere.
        SerializedParams urlParams = params.getNullableObject("params");

        if (urlParams == null) {
            CardLogger.d(TAG, "aesEncryptPostParams lack of params.");
            BridgeResponse response =
                new BridgeResponse(202,
                    "lack of params.");
            context.getCallback().respond(response);
            return;
        }

        // Values are flattened to strings before the try, so only the SDK call and the building of
        // the reply fall under the 501 handler.
        Map<String, String> map = new HashMap<>();
        for (String key : urlParams.keys()) {
            map.put(key, urlParams.getValue(key));
        }

        try {

            // requireEncryptPostParams returns the encrypted pairs, which are copied entry by
            // entry into {"result": {...}}.
            Map<String, String> encryptUrl = SecuritySdkManager.requireEncryptPostParams(map);

            SerializedParams paramBuilder = new JsParams();
            for (Map.Entry<String, String> entry : encryptUrl.entrySet()) {
                paramBuilder.putString(entry.getKey(), entry.getValue());
            }
            SerializedParams builder = new JsParams();
            builder.put("result", paramBuilder);
            context.getCallback().respond(new BridgeResponse(builder));

        } catch (Exception e) {
            BridgeResponse response = new BridgeResponse(501,
                "Encrypt failed.");
            context.getCallback().respond(response);
        }

    }

    /**
     * Binary encryption runs in-process through SecuritySdkManager, whereas URL encryption goes
     * through a Hybrid request.
     */
    public static void aesEncryptBinary(final RequestContext context) throws JsException {
        SerializedParams params = context.getParams();
        if (params == null) {
            CardLogger.d(TAG, "aesEncryptBinary Invalid Argument");
            BridgeResponse response = new BridgeResponse(202, "Invalid Argument");
            context.getCallback().respond(response);
            return;
        }

        ArrayBuffer array = params.getArrayBuffer("buffer");

        if (array == null) {
            CardLogger.d(TAG, "aesEncryptBinary lack of params.");
            BridgeResponse response =
                new BridgeResponse(202,
                    "lack of params.");
            context.getCallback().respond(response);
            return;
        }

        // builder is created before the try but is sent only when encryption succeeds.
        SerializedParams builder = new JsParams();
        try {

            ByteBuffer buffer = array.getByteBuffer();
            byte[] encryBytes = new byte[buffer.remaining()];
            buffer.get(encryBytes);

            ArrayBuffer ndbuf = new ArrayBuffer(SecuritySdkManager.aesEncryptBinary(encryBytes));

            builder.put("result", ndbuf);
            context.getCallback().respond(new BridgeResponse(builder));
        } catch (Exception e) {
            BridgeResponse response = new BridgeResponse(501,
                "Encrypt failed.");
            context.getCallback().respond(response);
        }
    }

    /**
     * Mirrors aesEncryptBinary, calling aesDecryptBinary and reporting failures as 502.
     */
    public static void aesDecryptBinary(final RequestContext context) throws JsException {
        SerializedParams params = context.getParams();
        if (params == null) {
            CardLogger.d(TAG, "aesDecryptBinary Invalid Argument");
            BridgeResponse response = new BridgeResponse(202, "Invalid Argument");
            context.getCallback().respond(response);
            return;
        }

        ArrayBuffer array = params.getArrayBuffer("buffer");

        if (array == null) {
            CardLogger.d(TAG, "aesDecryptBinary lack of params.");
            BridgeResponse response =
                new BridgeResponse(202,
                    "lack of params.");
            context.getCallback().respond(response);
            return;
        }

        SerializedParams builder = new JsParams();
        try {
            ByteBuffer buffer = array.getByteBuffer();
            byte[] ecryBytes = new byte[buffer.remaining()];
            buffer.get(ecryBytes);

            ArrayBuffer nbuf = new ArrayBuffer(SecuritySdkManager.aesDecryptBinary(ecryBytes));
            builder.put("result", nbuf);
            context.getCallback().respond(new BridgeResponse(builder));
        } catch (Exception e) {
            BridgeResponse response = new BridgeResponse(502,
                "Decrypt failed.");
            context.getCallback().respond(response);
        }
    }
}
