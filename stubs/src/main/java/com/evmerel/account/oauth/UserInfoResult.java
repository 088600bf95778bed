// Stand-in for com.evmerel.account.oauth.UserInfoResult of the vendor account SDK (sign-in), which no registry serves.
// The result of a user info request.
package com.evmerel.account.oauth;

public class UserInfoResult {

    private int statusCode;
    private String openid;
    private String nickname;
    private String avatar;
    private String phoneNum;

    public UserInfoResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }
    public String getOpenid() { return openid; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public String getPhoneNum() { return phoneNum; }
}
