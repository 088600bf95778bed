// Stand-in for com.evmerel.account.base.AccountSDKRspCode of the vendor account SDK (sign-in), which no registry serves.
// The result codes of the SDK.
package com.evmerel.account.base;

public enum AccountSDKRspCode {
    SUCCESS,
    NOT_LOGIN,
    NETWORK_ERROR,
    UNKNOWN_ERROR
}
