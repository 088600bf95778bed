package com.evmerel.account.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evmerel.account.base.listener.IAccountIdentifierCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the vendor account SDK's BBKAccountManager (sign-in through the device's account
 * app, which this host does not have). Nobody is ever signed in: isLogin() is false, the account
 * fields are null, sign-in, phone binding and password pages do not open, and queries answer with
 * the SDK's "not signed in" result (stat 20002 for account info, NOT_LOGIN for the nick name,
 * a failed password check).
 */
public class BBKAccountManager {
    private static final String TAG = "BBKAccountManager";
    /** The account SDK's state for a missing or expired sign-in. */
    private static final String NOT_LOGIN_RESULT = "{\"stat\":20002,\"msg\":\"not signed in\"}";

    private static volatile BBKAccountManager sInstance;

    private Context mContext;
    private IAccountIdentifierCallback mIdentifierCallback;
    private final List<OnPasswordInfoVerifyListener> mPasswordListeners = new CopyOnWriteArrayList<>();
    private final List<OnAccountsChangeListener> mAccountsChangeListeners = new CopyOnWriteArrayList<>();
    private final List<OnBBKAccountsUpdateListener> mAccountsUpdateListeners = new CopyOnWriteArrayList<>();

    public static BBKAccountManager getInstance() {
        if (sInstance == null) {
            synchronized (BBKAccountManager.class) {
                if (sInstance == null) {
                    sInstance = new BBKAccountManager();
                }
            }
        }
        return sInstance;
    }

    public static BBKAccountManager getInstance(Context context) {
        BBKAccountManager manager = getInstance();
        if (manager.mContext == null && context != null) {
            manager.mContext = context.getApplicationContext();
        }
        return manager;
    }

    public void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    public void registerIdentifierCallback(IAccountIdentifierCallback callback) {
        mIdentifierCallback = callback;
    }

    public boolean isLogin() {
        return false;
    }

    public String getOpenid() {
        return null;
    }

    public String getvivoToken() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUuid() {
        return null;
    }

    public String getPhonenum() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getSk() {
        return null;
    }

    public void accountLogin(String packageName, String fromDetail, String fromType, Activity activity) {
        Log.w(TAG, "no account app on this device, sign-in not available");
    }

    public void accountLoginPopupWin(Activity activity, String packageName, String fromDetail, int requestCode,
                                     Bundle options, Bundle extras) {
        Log.w(TAG, "no account app on this device, sign-in not available");
    }

    public void accountBindPhone(int requestCode, String extra, Activity activity) {
        Log.w(TAG, "no account app on this device, phone binding not available");
    }

    public void accountFindPwd(int requestCode, boolean fromLogin, Activity activity) {
        Log.w(TAG, "no account app on this device, password page not available");
    }

    public void getAccountInfoForResult(boolean showDialog, Activity activity, OnAccountInfoResultListener listener) {
        if (listener != null) {
            listener.onAccountInfoResult(NOT_LOGIN_RESULT);
        }
    }

    public void getNickNameRealTime(OnNickNameRealTimeListener listener, Context context) {
        if (listener != null) {
            listener.onNickNameRealTime(AccountSDKRspCode.NOT_LOGIN, null);
        }
    }

    /** No password page: the registered listeners hear a failed check. */
    public void verifyPasswordInfo(int requestCode, String randomNum, Activity activity, String extra) {
        for (OnPasswordInfoVerifyListener listener : mPasswordListeners) {
            listener.onPasswordInfoVerifyResult(NOT_LOGIN_RESULT);
        }
    }

    public void registeOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
        if (listener != null && !mPasswordListeners.contains(listener)) {
            mPasswordListeners.add(listener);
        }
    }

    public void unRegistOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
        mPasswordListeners.remove(listener);
    }

    public void registeOnAccountsChangeListeners(OnAccountsChangeListener listener) {
        if (listener != null && !mAccountsChangeListeners.contains(listener)) {
            mAccountsChangeListeners.add(listener);
        }
    }

    public void unRegistOnAccountsChangeListeners(OnAccountsChangeListener listener) {
        mAccountsChangeListeners.remove(listener);
    }

    public void registBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener) {
        if (listener != null && !mAccountsUpdateListeners.contains(listener)) {
            mAccountsUpdateListeners.add(listener);
        }
    }

    public void unRegistBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener) {
        mAccountsUpdateListeners.remove(listener);
    }
}
