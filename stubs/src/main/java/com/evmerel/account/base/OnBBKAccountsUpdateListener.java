// Stand-in for com.evmerel.account.base.OnBBKAccountsUpdateListener of the vendor account SDK (sign-in), which no registry serves.
// Told when the accounts are updated.
package com.evmerel.account.base;

import android.accounts.Account;

public interface OnBBKAccountsUpdateListener {
    void onAccountsUpdated(Account[] accounts);
}
