package com.vivo.hybrid.game.runtime.realname.login;

import android.content.Context;

import com.vivo.hybrid.common.data.CryptoException;

/**
 * Stand-in for the system account app's cipher, with which the login info handed to that app is
 * encrypted. The cipher is the account app's own and is not here: nothing can be encrypted for it.
 */
public class AccountHelpers {

    public static String encryptAccountInfo(String info) throws CryptoException {
        throw new CryptoException("account cipher not supported");
    }

    public static String encryptAccountInfoFromSdk(Context context, String info) throws CryptoException {
        throw new CryptoException("account sdk cipher not supported");
    }
}
