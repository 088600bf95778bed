// Stand-in for com.evmerel.account.base.OnAccountInfoResultListener of the vendor account SDK (sign-in), which no registry serves.
// Told the account info as JSON.
package com.evmerel.account.base;

public interface OnAccountInfoResultListener {
    void onAccountInfoResult(String infoJson);
}
