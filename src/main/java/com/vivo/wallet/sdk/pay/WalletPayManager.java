package com.vivo.wallet.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the wallet SDK's payment entry. The wallet app is not installed on this host:
 * the status is {@link #STATUS_NOT_INSTALLED}, and a payment is not made; it returns -1 and
 * reports the unpaid outcome to its callback.
 */
public class WalletPayManager {
    private static final String TAG = "WalletPayManager";
    public static final int STATUS_NOT_INSTALLED = -1;
    public static final String KEY_RESULT_CODE = "resultCode";
    public static final String KEY_RESULT_MSG = "resultMsg";

    private static volatile WalletPayManager sInstance;

    private WalletPayManager() {
    }

    public static WalletPayManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WalletPayManager.class) {
                if (sInstance == null) {
                    sInstance = new WalletPayManager();
                }
            }
        }
        return sInstance;
    }

    public int getStatus() {
        return STATUS_NOT_INSTALLED;
    }

    /**
     * @return -1: the wallet app is not installed, nothing is paid
     */
    public int pay(Activity activity, String tn, WalletPayCallback callback) {
        Log.i(TAG, "wallet app not installed, order " + tn + " not paid");
        if (callback != null) {
            Bundle result = new Bundle();
            result.putInt(KEY_RESULT_CODE, STATUS_NOT_INSTALLED);
            result.putString(KEY_RESULT_MSG, "wallet app not installed");
            callback.onResult(result);
        }
        return STATUS_NOT_INSTALLED;
    }
}
