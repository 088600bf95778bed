package com.evmerel.account.base;

/** Answer of the account's password check, as the account app's json result. */
public interface OnPasswordInfoVerifyListener {
    void onPasswordInfoVerifyResult(String result);
}
