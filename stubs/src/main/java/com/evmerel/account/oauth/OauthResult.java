// Stand-in for com.evmerel.account.oauth.OauthResult of the vendor account SDK (sign-in), which no registry serves.
// The result of an authorization request.
package com.evmerel.account.oauth;

public class OauthResult {

    /** Not signed in / no account service. */
    public static final int STATUS_NOT_LOGIN = 13;

    private int statusCode;
    private String code;
    private String accesstoken;
    private long expireIn;
    private String scope;
    private String openid;
    private String phoneNum;

    public OauthResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }
    public String getCode() { return code; }
    public String getAccesstoken() { return accesstoken; }
    public long getExpireIn() { return expireIn; }
    public String getScope() { return scope; }
    public String getOpenid() { return openid; }
    public String getPhoneNum() { return phoneNum; }
}
