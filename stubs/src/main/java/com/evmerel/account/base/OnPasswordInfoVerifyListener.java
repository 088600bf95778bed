// Stand-in for com.evmerel.account.base.OnPasswordInfoVerifyListener of the vendor account SDK (sign-in), which no registry serves.
// Told the result of a password check.
package com.evmerel.account.base;

public interface OnPasswordInfoVerifyListener {
    void onPasswordInfoVerifyResult(String result);
}
