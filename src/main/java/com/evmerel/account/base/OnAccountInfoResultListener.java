package com.evmerel.account.base;

/** Answer of an account information query, as the account app's json result. */
public interface OnAccountInfoResultListener {
    void onAccountInfoResult(String result);
}
