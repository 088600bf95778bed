package org.brivirel.features.service.pay;

import android.accounts.Account;
import android.app.Activity;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnBBKAccountsUpdateListener;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.Request2;

/** Login checks before a platform payment: the server switch for paying without login, and the account login. */
public class LoginChecker {

    private static final String TAG = "LoginChecker";

    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailed();
    }

    /** The outcome of an order's verification: pay on success, else the code and message go back. */
    public interface PayResultCallback {
        void onSuccess();

        void onFailure(int responseCode, String message);
    }

    /** The server configuration "allowPayWithoutLogin" (off by default). */
    public static boolean isAllowPayWithoutLogin(Activity activity) {
        return ConfigManager2.getInstance(activity).getBoolean("allowPayWithoutLogin", false);
    }

    public static boolean hasLogin(Request2 request) {
        Activity activity = request.getNativeInterface().getActivity();
        return BBKAccountManager.getInstance(activity).isLogin();
    }

    /** Opens the account login; the listener hears the outcome once the accounts update. */
    public static void login(Request2 request, final LoginListener listener) {
        final Activity activity = request.getNativeInterface().getActivity();
        final BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);
        OnBBKAccountsUpdateListener updateListener = new OnBBKAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(Account[] accounts) {
                accountManager.unRegistBBKAccountsUpdateListener(this);
                if (accountManager.isLogin()) {
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginFailed();
                }
            }
        };
        accountManager.registBBKAccountsUpdateListener(updateListener);
        try {
            accountManager.accountLogin(activity.getPackageName(), "pay", "1", activity);
        } catch (Exception e) {
            Logger.w(TAG, "start login fail!", e);
            accountManager.unRegistBBKAccountsUpdateListener(updateListener);
            listener.onLoginFailed();
        }
    }

    /**
     * Verifies the order with the platform's pay server before a signed-in payment. No pay server
     * is reachable from this build (a stand-in, as the account service is): no order passes, and
     * the callback hears 207.
     */
    public static void verifyOrder(Request2 request, String tradeOrderNo, PayResultCallback callback) {
        Logger.w(TAG, "no pay server to verify order " + tradeOrderNo + ", not paid");
        callback.onFailure(207, "Verify order fail.");
    }
}
