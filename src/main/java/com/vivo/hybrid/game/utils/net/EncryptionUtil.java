/*
 * Sends urls and POST params to one of two encryption schemes by type: 1 uses SecuritySdkManager's
 * AES calls, 2 uses SecurityKeyManager, and any other type returns the input. When isEncodeEnabled
 * returns true, both methods skip encryption and return the input unchanged.
 */
package com.vivo.hybrid.game.utils.net;

import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.Map;

public class EncryptionUtil {
    // When the system property is "1", urls and params are passed through unencrypted.
    private static final boolean encodeEnabled =
            SystemPropertiesUtils.getProperty("persist.sys.encode.ctrl", "0").equals("1") ? true : false;

    public static String encodeString(String url, int type) {
        if (isEncodeEnabled()) {
            return url;
        }
        if (type == 1) {
            return SecuritySdkManager.aesEncryptUrl(url);
        } else if (type == 2) {
            return SecurityKeyManager.encryptUrl(url);
        } else {
            return url;
        }
    }

    public static Map<String, String> encodeMap(Map<String, String> map, int type) {
        if (isEncodeEnabled()) {
            return map;
        }
        if (type == 1) {
            return SecuritySdkManager.aesEncryptPostParams(map);
        } else if (type == 2) {
            return SecurityKeyManager.encryptPostParams(map);
        } else {
            return map;
        }
    }

    public static boolean isEncodeEnabled() {
        return encodeEnabled;
    }
}
