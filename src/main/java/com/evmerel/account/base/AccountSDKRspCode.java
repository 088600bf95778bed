package com.evmerel.account.base;

/** Result codes of the account SDK's calls. */
public enum AccountSDKRspCode {
    SUCCESS,
    NOT_LOGIN,
    NOT_SUPPORT,
    FAILED
}
