// Stand-in for com.evmerel.account.base.BBKAccountManager of the vendor account SDK (sign-in), which no registry serves.
// No account service runs here: nobody is signed in, every account value is
// empty, sign-in and verification requests answer "not signed in".
package com.evmerel.account.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evmerel.account.base.listener.IAccountIdentifierCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BBKAccountManager {

    private static final String TAG = "BBKAccountManager";
    /** The status a result carries when nobody is signed in. */
    public static final int STAT_NOT_LOGIN = -1;

    private static volatile BBKAccountManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnPasswordInfoVerifyListener> mPasswordListeners = new CopyOnWriteArrayList<>();
    private final List<OnAccountsChangeListener> mAccountsListeners = new CopyOnWriteArrayList<>();
    private final List<OnBBKAccountsUpdateListener> mUpdateListeners = new CopyOnWriteArrayList<>();
    private IAccountIdentifierCallback mIdentifierCallback;
    private Activity mActivity;

    private BBKAccountManager(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public static BBKAccountManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BBKAccountManager.class) {
                if (sInstance == null) {
                    sInstance = new BBKAccountManager(context);
                }
            }
        }
        return sInstance;
    }

    public static BBKAccountManager getInstance() {
        return getInstance(null);
    }

    public void init(Context context) {
    }

    public void registerIdentifierCallback(IAccountIdentifierCallback callback) {
        mIdentifierCallback = callback;
    }

    public boolean isLogin() {
        return false;
    }

    public String getOpenid() { return null; }
    public String getvivoToken() { return null; }
    public String getPhonenum() { return null; }
    public String getUuid() { return null; }
    public String getUserName() { return null; }
    public String getSk() { return null; }
    public String getEmail() { return null; }

    public Activity getActivity() {
        return mActivity;
    }

    /** Sign-in needs the account app, which is not here: nothing opens and nobody signs in. */
    public void accountLogin(String packageName, String fromDetail, String fromContext, Activity activity) {
        mActivity = activity;
        Log.w(TAG, "accountLogin: no account service, not signed in");
    }

    /** The sign-in popup needs the account app: it is not shown (false). */
    public boolean accountLoginPopupWin(Activity activity, String packageName, String appId, int type, Bundle param,
            Bundle title) {
        mActivity = activity;
        Log.w(TAG, "accountLoginPopupWin: no account service, not shown");
        return false;
    }

    public void accountBindPhone(int requestCode, String extra, Activity activity) {
        Log.w(TAG, "accountBindPhone: no account service");
    }

    public void accountFindPwd(int source, boolean needRegist, Activity activity) {
        Log.w(TAG, "accountFindPwd: no account service");
    }

    private static String notLoginJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("stat", String.valueOf(STAT_NOT_LOGIN));
            json.put("msg", "not login");
        } catch (JSONException e) {
            // cannot happen with these values
        }
        return json.toString();
    }

    /** Answers, on the main thread, that nobody is signed in. */
    public void getAccountInfoForResult(boolean reLogin, Activity activity, OnAccountInfoResultListener listener,
            String... keys) {
        if (listener != null) {
            mHandler.post(() -> listener.onAccountInfoResult(notLoginJson()));
        }
    }

    /** Answers the registered listeners, on the main thread, that nobody is signed in. */
    public void verifyPasswordInfo(int type, String packageName, Activity activity, String extra) {
        mHandler.post(() -> {
            for (OnPasswordInfoVerifyListener l : mPasswordListeners) {
                l.onPasswordInfoVerifyResult(notLoginJson());
            }
        });
    }

    public void getNickNameRealTime(OnNickNameRealTimeListener listener, Context context) {
        if (listener != null) {
            mHandler.post(() -> listener.onNickNameRealTime(AccountSDKRspCode.NOT_LOGIN, new Bundle()));
        }
    }

    public void registeOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener l) {
        if (l != null && !mPasswordListeners.contains(l)) {
            mPasswordListeners.add(l);
        }
    }

    public void unRegistOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener l) {
        mPasswordListeners.remove(l);
    }

    public void registeOnAccountsChangeListeners(OnAccountsChangeListener l) {
        if (l != null && !mAccountsListeners.contains(l)) {
            mAccountsListeners.add(l);
        }
    }

    public void unRegistOnAccountsChangeListeners(OnAccountsChangeListener l) {
        mAccountsListeners.remove(l);
    }

    public void registerAccountsListener(OnAccountsChangeListener l) {
        registeOnAccountsChangeListeners(l);
    }

    public void unregisterAccountsListener(OnAccountsChangeListener l) {
        unRegistOnAccountsChangeListeners(l);
    }

    public void registBBKAccountsUpdateListener(OnBBKAccountsUpdateListener l) {
        if (l != null && !mUpdateListeners.contains(l)) {
            mUpdateListeners.add(l);
        }
    }

    public void unRegistBBKAccountsUpdateListener(OnBBKAccountsUpdateListener l) {
        mUpdateListeners.remove(l);
    }
}
