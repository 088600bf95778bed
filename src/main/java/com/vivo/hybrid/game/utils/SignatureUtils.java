package com.vivo.hybrid.game.utils;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.security.Wave;

/**
 * Signs the account params of a game request with the vendor security SDK (Wave), as the request
 * creators sign theirs.
 */
public class SignatureUtils {

    public static String sign(String content) {
        return Wave.getValueForGetRequest(RuntimeApplicationDelegate.getInstance().getContext(), content);
    }
}
