/*
 * Routes encoding, decoding and AES bridge actions to SecurityHandler, which does the work and
 * answers the page itself. dispatch always returns a new success response right away, and
 * unrecognised actions are ignored.
 */
package com.vivo.hybrid.privately;

import com.vivo.hybrid.privately.bridge.SecurityHandler;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;

public class VivoPrivateSecurityFeature extends VivoPrivateAbstractFeature{

    private static String TAG = "VivoPrivateSecurityFeature";

    @Override
    public String getName() {
        return "vivo.security";
    }

    @Override
    public Response2 dispatch(Request2 request) throws Exception {
        switch (request.getAction()){
            case "encodeUrl":
                SecurityHandler.encodeUrl(request);
                break;
            case "encodeUrlParams":
                SecurityHandler.encodeUrlParams(request);
                break;
            case "decodeString":
                SecurityHandler.decodeString(request);
                break;
            case "decodeBinary":
                SecurityHandler.decodeBinary(request);
                break;
            case "aesEncryptUrl":
                SecurityHandler.aesEncryptUrl(request);
                break;
            // Action names and handler names differ here. "aesDecryptResponse" goes to
            // aesDecryptString, "aesEncryptJsonUrl" to aesEncryptParams, and
            // "aesDecryptJsonResponse" to aesDecryptResponse, so match on the case string when
            // changing routes.
            case "aesDecryptResponse":
                SecurityHandler.aesDecryptString(request);
                break;
            case "aesEncryptJsonUrl":
                SecurityHandler.aesEncryptParams(request);
                break;
            case "aesDecryptJsonResponse":
                SecurityHandler.aesDecryptResponse(request);
                break;
            case "aesEncryptPostParams":
                SecurityHandler.aesEncryptPostParams(request);
                break;
            case "aesEncryptBinary":
                SecurityHandler.aesEncryptBinary(request);
                break;
            case "aesDecryptBinary":
                SecurityHandler.aesDecryptBinary(request);
                break;
            case "getValueForCookies":
                SecurityHandler.getValueForCookies(request);
                break;
            default:break;
        }
        return new Response2(Response2.SUCCESS);
    }
}
