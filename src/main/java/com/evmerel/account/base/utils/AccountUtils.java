package com.evmerel.account.base.utils;

/**
 * Stands in for the account SDK's utils: the vendor's account app is not on this host, so it has
 * no AIDL service either.
 */
public class AccountUtils {
    public static boolean isAccountAppSupportAIDL() {
        return false;
    }
}
