/*
 * Process-wide singleton that opens the OAuth host activity in landscape or portrait and passes
 * its result string to the Callback registered last. setCallback must run before the activity
 * reports back, because excute hands the string straight to mCallback.
 */
package com.vivo.hybrid.game.feature.service.account;

import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;

public class AccountManagerProxy {

    private static AccountManagerProxy sAccountManagerProxy;

    private Callback mCallback;

    public static synchronized AccountManagerProxy getInstance() {
        if(sAccountManagerProxy == null) {
            sAccountManagerProxy = new AccountManagerProxy();
        }
        return sAccountManagerProxy;
    }

    private AccountManagerProxy() {

    }

    public void launchActivity(String appId, String redirectUri, String scope, String type,
                               String state, String orientation) {
        // Only a non-empty orientation equal to "landscape", ignoring case, picks landscape; null,
        // empty or any other text falls back to portrait.
        if(!TextUtils.isEmpty(orientation) && orientation.equalsIgnoreCase("landscape")) {
            EmptyActivity.launchLandscapeActivity(RuntimeApplicationDelegate.getInstance().getContext(),appId, redirectUri, scope, type, state);
        } else {
            EmptyActivity.launchPortraitActivity(RuntimeApplicationDelegate.getInstance().getContext(),appId, redirectUri, scope, type, state);
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void excute(String json) {
        mCallback.onOauthCallback(json);
    }
}
