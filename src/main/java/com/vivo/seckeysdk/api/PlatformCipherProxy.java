/*
 * Builds a dynamic proxy over the interfaces PlatformSecurityKey declares directly and forwards
 * each call to a PlatformSecurityKey instance fetched once, on the first forwarded call, from the
 * Context given to create. Exceptions thrown by the target are unwrapped from reflection and
 * resurface as SecurityKeyException, with code -1000 when they are of another type.
 */
package com.vivo.seckeysdk.api;

import android.content.Context;

import com.vivo.seckeysdk.utils.LogUtils;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 *Dynamic delegation of sdk interface.<p>
 *</p><p>
 *The target is created lazily on the first call.<p>
 *</p>
 */
public class PlatformCipherProxy implements InvocationHandler {

    /** Target delegate implementation. */
    private PlatformSecurityKey target = null;
    private final Context context;

    private volatile boolean initialized = false;
    /**
     * Double-checked locking: the volatile flag is written after target, so a thread that sees it
     * true also sees target. A null from getInstance still sets the flag, so it is never retried
     * and every later call fails.
     */
    private void ensureInitialized() {
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    LogUtils.info("PlatformCipherProxy", "init target");
                    target = PlatformSecurityKey.getInstance(context);
                    initialized = true;
                }
            }
        }
    }

    private PlatformCipherProxy(Context context) {
        this.context = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws SecurityKeyException {
        Object result;
        // toString is answered by the handler without creating the target; equals and hashCode are
        // still forwarded.
        if (method.getName().equals("toString")) {
            return this.toString();
        }

        ensureInitialized();

        if (target == null) {
            LogUtils.error("PlatformCipherProxy", "target is null");
            throw new SecurityKeyException("target is null", -1000);
        }
        try {
            // delegate current call to the target.
            result = method.invoke(target, args);
        } catch (Throwable e) {
            Throwable cause = e;
            if (e instanceof InvocationTargetException) {
                cause = e.getCause();
            }
            LogUtils.error("PlatformCipherProxy", method.getName() + " invoke error, msg=" + cause.toString());
            if (cause instanceof SecurityKeyException) {
                throw (SecurityKeyException) cause;
            }
            throw new SecurityKeyException(cause, -1000);
        }

        return result;
    }

    public static SecurityKeyApi create(Context context) {
        if (context == null)
            return null;

        ClassLoader loader = PlatformSecurityKey.class.getClassLoader();
        if (loader == null) {
            LogUtils.error("PlatformCipherProxy", "classLoader is null");
            return null;
        }
        PlatformCipherProxy handler = new PlatformCipherProxy(context);
        // Create a proxy for the associated class
        SecurityKeyApi proxy = (SecurityKeyApi) Proxy.newProxyInstance(loader,
                PlatformSecurityKey.class.getInterfaces(), handler);
        return proxy;
    }
}
