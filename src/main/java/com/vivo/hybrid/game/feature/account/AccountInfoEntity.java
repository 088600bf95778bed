/*
 * Response body with result code, message and data holding an app key and app secret.
 */
package com.vivo.hybrid.game.feature.account;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

public class AccountInfoEntity extends BaseEntity {

    public int code;
    public String msg;
    public AccountInfo data;

    public static class AccountInfo {
        public String appKey;
        public String appSecret;
    }
}
