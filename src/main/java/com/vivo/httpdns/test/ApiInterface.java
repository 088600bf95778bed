package com.vivo.httpdns.test;

/**
 * A custom lookup service asked before the built-in resolvers; null or empty means no answer.
 */
public interface ApiInterface {
    String[] getIpsByHost(String hostName);
}
