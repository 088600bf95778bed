package com.evmerel.account.base;

/** Told the user name when the signed-in account changes. */
public interface OnAccountsChangeListener {
    void onAccountsChanged(String userName);
}
