package org.brivirel.vcard.features;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.cipher of a card: rsa {operate, text, key, transformation} encrypts the text with the
 * base64 public key ("encrypt", answered in base64) or decrypts base64 text with the base64
 * private key ("decrypt"); the transformation defaults to RSA/None/OAEPwithSHA-256andMGF1Padding.
 */
public class CipherFeature extends FeatureExtension {

    @Override
    public String getName() {
        return "system.cipher";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        if (!"rsa".equals(request.getAction())) {
            return BridgeResponse.NO_ACTION;
        }
        JSONObject params = request.getJsonParams();
        String operate = params == null ? null : params.optString("operate");
        String text = params == null ? null : params.optString("text");
        String key = params == null ? null : params.optString("key");
        if (!"encrypt".equals(operate) && !"decrypt".equals(operate)
                || TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            return new BridgeResponse(202, "operate, text and key are required");
        }
        boolean encrypt = "encrypt".equals(operate);
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        Key rsaKey = encrypt ? factory.generatePublic(new X509EncodedKeySpec(keyBytes))
                : factory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(
                params.optString("transformation", "RSA/None/OAEPwithSHA-256andMGF1Padding"));
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, rsaKey);
        JSONObject result = new JSONObject();
        result.put("text", encrypt
                ? Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)),
                        Base64.NO_WRAP)
                : new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)),
                        StandardCharsets.UTF_8));
        request.getCallback().callback(new BridgeResponse(result));
        return BridgeResponse.NO_RESULT;
    }
}
