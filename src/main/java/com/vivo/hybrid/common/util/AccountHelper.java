/*
 * Tracks whether a system account is signed in and starts that account's login flow. One shared
 * manager and one listener are kept in static fields. registerAccountListener must run before any
 * state callbacks arrive. unregisterAccountListener clears both fields, so the next registration
 * starts fresh.
 */
package com.vivo.hybrid.common.util;

import android.accounts.Account;
import android.app.Activity;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnBBKAccountsUpdateListener;

public class AccountHelper {
    private static BBKAccountManager accountManager;
    private static OnBBKAccountsUpdateListener accountsListener;

    public static void registerAccountListener(Activity context, LoginCallback callback) {
        if (accountManager == null) {
            accountManager = BBKAccountManager.getInstance(context);
        }
        if (accountsListener == null) {
            // The listener captures only the callback from this first registration; while it stays
            // registered, callbacks passed to later calls are ignored. The accounts array is not
            // read, and the state comes from isLogin.
            accountsListener = accounts ->
                notifyLoginState(callback, accounts);
            accountManager.registBBKAccountsUpdateListener(accountsListener);
        }
    }

    private static void notifyLoginState(LoginCallback callback, Account[] accounts) {
        if (callback != null && accountManager != null) {
            if (accountManager.isLogin()) {
                callback.onLoggedIn(accountManager);
            } else {
                callback.onLoggedOut();
            }
        }
    }

    public static void unregisterAccountListener(Activity context) {
        if (accountsListener != null) {
            if (accountManager == null) {
                accountManager = BBKAccountManager.getInstance(context);
            }
            accountManager.unRegistBBKAccountsUpdateListener(accountsListener);
            // Nulling both fields lets a later register call create a new manager and listener.
            accountManager = null;
            accountsListener = null;
        }
    }

    public static void login(Activity context) {
        if (accountManager == null) {
            accountManager = BBKAccountManager.getInstance(context);
        }
        // The login UI starts only when no account is signed in; otherwise the call does nothing.
        if (!accountManager.isLogin()) {
            accountManager.accountLogin(context.getPackageName(), "hybrid_integral", "1", context);
        }
    }

    public interface LoginCallback {
        void onLoggedIn(BBKAccountManager accountManager);

        void onLoggedOut();
    }
}
