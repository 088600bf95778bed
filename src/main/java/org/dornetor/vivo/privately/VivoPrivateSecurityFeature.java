/*
 * Routes the ten encoding, decoding, AES and cookie actions to SecurityHandler once the inherited
 * permission check passes.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.SecurityHandler;

/**
 * security entry.
 */
public class VivoPrivateSecurityFeature extends VivoPrivateAbstractFeature {
    private static String className = "VivoPrivateSecurityFeature";

    @Override
    public ApiResult dispatch(ApiRequest request) throws Exception {
        String action = request.getAction();
        // Each case calls the SecurityHandler method of the same name, so adding an action means a
        // new case here and, to keep the combined entry in step, a matching branch in
        // VivoPrivateFeature.
        switch (action) {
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
            // The five aes actions are separate cases even where they look alike, because each
            // maps to its own handler method; none of them falls through to another.
            case "aesEncryptUrl":
                SecurityHandler.aesEncryptUrl(request);
                break;
            case "aesDecryptResponse":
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
            default:
                break;
        }
        // A handler's outcome is not inspected; SUCCESS is returned unless the handler throws, in
        // which case the exception propagates out of dispatch.
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.security";
    }
}
