package com.vivo.h.a.b.f;

import java.util.ArrayList;

/**
 * The http dns service settings shared by the resolvers: the servers to ask in order, the account
 * id, secret key and token, and whether to use https. Strings are never null.
 */
public final class HttpDnsConfig {
    private static final HttpDnsConfig INSTANCE = new HttpDnsConfig();

    private volatile ArrayList<String> serverList = new ArrayList<>();
    private volatile String accountId = "";
    private volatile String secretKey = "";
    private volatile String token = "";
    private volatile boolean https;

    private HttpDnsConfig() {
    }

    public static HttpDnsConfig getInstance() {
        return INSTANCE;
    }

    public ArrayList<String> getServerList() {
        return serverList;
    }

    public void setServerList(ArrayList<String> serverList) {
        this.serverList = serverList == null ? new ArrayList<String>() : serverList;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId == null ? "" : accountId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey == null ? "" : secretKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }
}
