// Stand-in for com.evmerel.account.oauth.UserInfoCallback of the vendor account SDK (sign-in), which no registry serves.
// Told the result of a user info request.
package com.evmerel.account.oauth;

public interface UserInfoCallback {
    void onUseInfoResult(UserInfoResult result);
}
