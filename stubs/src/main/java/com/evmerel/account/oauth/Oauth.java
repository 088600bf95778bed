// Stand-in for com.evmerel.account.oauth.Oauth of the vendor account SDK (sign-in), which no registry serves.
// No account service runs here: every request is answered, on the main thread,
// with status OauthResult.STATUS_NOT_LOGIN and no code, token or user.
package com.evmerel.account.oauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Oauth {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mAppId;
    private final String mRedirectUrl;
    private final boolean mSilentAuth;
    private OauthCallback mOauthCallback;
    private UserInfoCallback mUserInfoCallback;

    private Oauth(Builder builder) {
        mActivity = builder.activity;
        mAppId = builder.appId;
        mRedirectUrl = builder.redirectUrl;
        mSilentAuth = builder.silentAuth;
    }

    private void answer(OauthCallback callback) {
        mOauthCallback = callback;
        if (callback == null) {
            return;
        }
        mHandler.post(() -> {
            if (mOauthCallback == callback) {
                callback.onStartLoading();
                callback.onEndLoading();
                callback.onResult(new OauthResult(OauthResult.STATUS_NOT_LOGIN));
            }
        });
    }

    public void requestCode(OauthCallback callback) {
        answer(callback);
    }

    public void requestCode(OauthCallback callback, String authType) {
        answer(callback);
    }

    public void requestAccesstoken(OauthCallback callback) {
        answer(callback);
    }

    public void requestUserInfo(String accessToken, UserInfoCallback callback) {
        mUserInfoCallback = callback;
        if (callback != null) {
            mHandler.post(() -> {
                if (mUserInfoCallback == callback) {
                    callback.onUseInfoResult(new UserInfoResult(OauthResult.STATUS_NOT_LOGIN));
                }
            });
        }
    }

    public void unRegisterOauthCallback() {
        mOauthCallback = null;
    }

    public void unRegisterUserInfoCallback() {
        mUserInfoCallback = null;
    }

    public static class Builder {
        private final Activity activity;
        private String appId;
        private String redirectUrl;
        private boolean silentAuth;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAppID(String appId) { this.appId = appId; return this; }
        public Builder setRedirectUrl(String url) { this.redirectUrl = url; return this; }
        public Builder setSilentAuth(boolean silent) { this.silentAuth = silent; return this; }
        public Builder setScope(String scope) { return this; }
        public Builder setKeepCookie(boolean keep) { return this; }

        public Oauth build() {
            return new Oauth(this);
        }
    }
}
