/*
 * Carries the verify-login response: a status code, a message, and a bean of account fields.
 * onLoginSuccess passes that bean to the account setup and token updates.
 */
package com.vivo.hybrid.game.runtime.realname.login;

/**
 * Description: 验证登录接口结果
 */

public class VerifyLoginEntity {

    public static class VerifyLoginBean {
        public String openid;
        public String uid;
        public String vivotoken;
        public String uuid;
        public String nickname;
        public String sk;
        public String email;
        public String name;
        public String phonenum;
        public String seqNo;
        public String sdkUrl;
        public String sdkParams;
    }

    public int code;
    public String msg;
    public VerifyLoginBean data;
}
