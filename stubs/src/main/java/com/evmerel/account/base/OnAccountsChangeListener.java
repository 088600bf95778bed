// Stand-in for com.evmerel.account.base.OnAccountsChangeListener of the vendor account SDK (sign-in), which no registry serves.
// Told when the signed-in account changes.
package com.evmerel.account.base;

public interface OnAccountsChangeListener {
    void onAccountsChanged(String userName);
}
