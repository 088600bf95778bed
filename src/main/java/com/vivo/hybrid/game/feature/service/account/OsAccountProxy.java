/*
 * A lazily created singleton that relays OAuth results from OsAccountActivity to the last callback
 * given to launchActivity. It holds only one callback, so a second launch replaces the first
 * caller's callback.
 */
package com.vivo.hybrid.game.feature.service.account;

import android.content.Context;
import android.text.TextUtils;

import com.evmerel.account.oauth.OauthResult;

public class OsAccountProxy {
    private static OsAccountProxy sAccountManagerProxy;
    private OsAccountCallback mCallback;

    public static synchronized OsAccountProxy getInstance() {
        if (sAccountManagerProxy == null) {
            sAccountManagerProxy = new OsAccountProxy();
        }
        return sAccountManagerProxy;
    }

    private OsAccountProxy() {
    }

    public void launchActivity(
            Context context,
            String appId,
            String redirectUri,
            String scope,
            String type,
            String state,
            String orientation,
            OsAccountCallback callback) {
        mCallback = callback;
        // The match ignores case, so "Landscape" or "LANDSCAPE" picks landscape; null, empty or
        // any other value opens the portrait variant.
        if (!TextUtils.isEmpty(orientation) && orientation.equalsIgnoreCase("landscape")) {
            OsAccountActivity.launchLandscapeActivity(
                    context, appId, redirectUri, scope, type, state);
        } else {
            OsAccountActivity.launchPortraitActivity(context, appId, redirectUri, scope, type, state);
        }
    }

    public void execute(OauthResult oauthResult) {
        // A result that arrives while no callback is stored is dropped.
        if (mCallback != null) {
            mCallback.onOauthCallback(oauthResult);
        }
    }

    public interface OsAccountCallback {
        public void onOauthCallback(OauthResult oauthResult);
    }
}
