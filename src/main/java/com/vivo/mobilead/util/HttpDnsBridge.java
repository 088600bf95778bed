/*
 * Calls the HTTP DNS SDK's service class and its socket factory by reflection and catches every
 * exception, so a missing or changed SDK ends in a caught exception. initHttpDns configures the
 * service with a package name, and initialized records whether that attempt succeeded.
 * getIpsByHost resolves a host name to IP strings. setTlsSniSocketFactory fits an HTTPS connection
 * with the SDK's socket factory and a verifier bound to the given host name.
 */
package com.vivo.mobilead.util;

import android.content.Context;

import com.vivo.httpdns.ConfigOptions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.net.ssl.HttpsURLConnection;

public class HttpDnsBridge {
    
    /**
     * Set true only after init returns without error, and reset to false by any later failed
     * attempt.
     */
    private static boolean initialized = false;
    
    public static boolean isInitialized() {
        return initialized;
    }
    
    public static void initHttpDns(Context appContext, String packageName) {
        try {
            Class<?> sdkServiceClass = Class.forName("com.vivo.httpdns.HttpDnsSDKService");
            
            ConfigOptions.Builder builder = new ConfigOptions.Builder();
            // setPackageName is looked up on the builder's runtime class and invoked reflectively
            // rather than called directly.
            Method setPackageName = builder.getClass().getMethod("setPackageName", String.class);
            setPackageName.invoke(builder, packageName);
            
            ConfigOptions config = builder.build();
            
            Method init = sdkServiceClass.getDeclaredMethod("init", Context.class, ConfigOptions.class);
            // init is invoked as a static method, hence the null receiver.
            init.invoke(null, appContext, config);
            
            initialized = true;
        } catch (Exception e) {
            initialized = false;
        }
    }
    
    public static String[] getIpsByHost(String hostname, String packageName) {
        try {
            Class<?> sdkServiceClass = Class.forName("com.vivo.httpdns.HttpDnsSDKService");
            Method getIpsByHostSync = sdkServiceClass.getDeclaredMethod("getIpsByHostSync", String.class, String.class);
            // Returns null on any failure, including an absent SDK class or method, so callers
            // must check for null.
            return (String[]) getIpsByHostSync.invoke(null, hostname, packageName);
        } catch (Exception e) {
            return null;
        }
    }
    
    public static void setTlsSniSocketFactory(HttpsURLConnection conn, final String host) {
        try {
            Class<?> factoryClass = Class.forName("com.vivo.httpdns.http.TlsSniSocketFactory");
            Constructor<?> constructor = factoryClass.getDeclaredConstructor(HttpsURLConnection.class);
            Object factory = constructor.newInstance(conn);
            
            // If building or installing the factory throws, the catch leaves the verifier
            // unchanged, and the factory too unless installing it had already succeeded.
            conn.setSSLSocketFactory((javax.net.ssl.SSLSocketFactory) factory);
            
            // 校验证书时使用原始域名而非连接所用的IP
            conn.setHostnameVerifier(new javax.net.ssl.HostnameVerifier() {
                @Override
                public boolean verify(String hostname, javax.net.ssl.SSLSession session) {
                    // The hostname argument is ignored; the default verifier checks the session
                    // against the host captured from the caller.
                    return javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            });
        } catch (Exception e) {
        }
    }
}
