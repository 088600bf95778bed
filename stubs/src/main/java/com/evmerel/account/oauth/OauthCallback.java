// Stand-in for com.evmerel.account.oauth.OauthCallback of the vendor account SDK (sign-in), which no registry serves.
// Told the progress and result of an authorization request.
package com.evmerel.account.oauth;

public interface OauthCallback {
    void onStartLoading();

    void onEndLoading();

    void onResult(OauthResult result);
}
