package com.evmerel.account.base;

import android.accounts.Account;

/** Told the system accounts when they change. */
public interface OnBBKAccountsUpdateListener {
    void onAccountsUpdated(Account[] accounts);
}
