/*
 * Forwards each QuickAppService call to a target object by reflection, finding the method by name
 * and parameter types. For the calls that take a callback, it first loads a wrapper class and the
 * listener interface through the class loader cached by PluginUtils. It wraps the caller's
 * listener in that wrapper and passes the wrapper on, so the parameter type in the lookup is the
 * one that loader defines. A null target makes every method log and return, and any exception is
 * logged and swallowed, so callers never see a failure.
 */
package org.dornetor.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Constructor;

import org.dornetor.sdk.api.QuickAppService;
import org.dornetor.sdk.listener.ActivityProxyListener;
import org.dornetor.sdk.listener.QuickAppInfoListener;
import org.dornetor.sdk.listener.QuickAppListener;
import org.dornetor.sdk.util.PluginUtils;
import org.dornetor.sdk.util.ReflectUtils;
import org.dornetor.sdk.util.SdkLogger;

/**
 * QuickAppService客户端实现类
 */
public class QuickAppServiceClientImpl implements QuickAppService {

    /**
     * 真正实现功能的Object
     */
    private Object target;

    /**
     * The target may be null; every method checks it before use instead of failing here.
     */
    public QuickAppServiceClientImpl(Object target) {
        this.target = target;
    }

    /**
     * 客户端初始化
     *
     * @param context   应用上下文
     * @param privateKey 初始化参数
     */
    @Override
    public void init(Context context, String privateKey) {
        if (target == null) {
            SdkLogger.error("QuickClientServiceImpl", "init.err: mObject is null");
            return;
        }
        
        try {
            // Looks up an "init" method on the target's runtime class taking exactly Context and
            // String, then calls it with the given arguments.
            ReflectUtils.invokeMethod(
                    target.getClass(),
                    target,
                    "init",
                    new Class[] {Context.class, String.class},
                    context, privateKey);
        } catch (Exception e) {
            SdkLogger.error("QuickClientServiceImpl", "init.exp", e);
        }
    }

    /**
     * 创建快应用
     *
     * @param hostActivity 承载快应用的Activity
     * @param context      应用的上下文
     * @param intent       创建快应用的intent
     * @param listener     创建快应用的回调
     */
    @Override
    public void createQuickApp(Activity hostActivity, Context context, Intent intent, QuickAppListener listener) {
        if (target == null) {
            SdkLogger.error("QuickClientServiceImpl", "createCard.err: mObject is null");
            return;
        }
        
        try {
            // When no class loader is cached, the whole call is skipped without any log entry, so
            // a missing callback here leaves no trace.
            ClassLoader classLoader = PluginUtils.getCachedClassLoader();
            if (classLoader != null) {
                Class<?> implClass = classLoader.loadClass(
                        "org.dornetor.sdk.impl.QuickAppListenerClientImpl");
                // The listener interface is loaded through the cached loader instead of using the
                // imported type. A same-named class from this class's own loader would be a
                // distinct Class and would not match the target's parameter type.
                Class realListenerClass = classLoader.loadClass(
                        "org.dornetor.sdk.listener.QuickAppListener");
                // The wrapper must expose a public constructor taking Object; the caller's
                // listener, which may be null, is handed to it unchanged.
                Constructor constructor = implClass.getConstructor(Object.class);
                Object proxyListener = constructor.newInstance(listener);
                
                ReflectUtils.invokeMethod(
                        target.getClass(),
                        target,
                        "createQuickApp",
                        new Class[] {Activity.class, Context.class, Intent.class, realListenerClass},
                        hostActivity, context, intent, proxyListener);
            }
        } catch (Exception e) {
            SdkLogger.error("QuickClientServiceImpl", "createQuickApp.exp", e);
        }
    }

    /**
     * 创建ActivityProxy
     *
     * @param activityProxyListener 事件回调
     */
    @Override
    public void createActivityProxy(ActivityProxyListener activityProxyListener) {
        if (target == null) {
            SdkLogger.error("QuickClientServiceImpl", "createActivityProxy.err: mObject is null");
            return;
        }
        
        try {
            ClassLoader classLoader = PluginUtils.getCachedClassLoader();
            if (classLoader != null) {
                // Follows the same wrap-and-forward sequence as createQuickApp, using the
                // activity-proxy wrapper and listener types.
                Class<?> implClass = classLoader.loadClass(
                        "org.dornetor.sdk.impl.ActivityProxyListenerClientImpl");
                Class realListenerClass = classLoader.loadClass(
                        "org.dornetor.sdk.listener.ActivityProxyListener");
                Constructor constructor = implClass.getConstructor(Object.class);
                Object listener = constructor.newInstance(activityProxyListener);
                
                ReflectUtils.invokeMethod(target.getClass(),
                        target,
                        "createActivityProxy",
                        new Class[] {realListenerClass},
                        listener);
            }
        } catch (Exception e) {
            SdkLogger.error("QuickClientServiceImpl", "createActivityProxy.exp", e);
        }
    }

    /**
     * 获取指定包名的快应用信息
     *
     * @param pkg      指定快应用的包名
     * @param listener 快应用信息的回调
     */
    @Override
    public void getQuickAppInfo(String pkg, QuickAppInfoListener listener) {
        if (target == null) {
            SdkLogger.error("QuickClientServiceImpl", "getQuickAppInfo.err: mObject is null");
            return;
        }
        
        try {
            ClassLoader classLoader = PluginUtils.getCachedClassLoader();
            if (classLoader != null) {
                // Follows the same wrap-and-forward sequence, using the app-info wrapper and
                // listener types, with the package name passed through as is.
                Class<?> implClass = classLoader.loadClass(
                        "org.dornetor.sdk.impl.QuickAppInfoListenerClientImpl");
                Class realListenerClass = classLoader.loadClass(
                        "org.dornetor.sdk.listener.QuickAppInfoListener");
                Constructor constructor = implClass.getConstructor(Object.class);
                Object proxyListener = constructor.newInstance(listener);
                
                ReflectUtils.invokeMethod(target.getClass(),
                        target,
                        "getQuickAppInfo",
                        new Class[] {String.class, realListenerClass},
                        pkg, proxyListener);
            }
        } catch (Exception e) {
           SdkLogger.error("QuickClientServiceImpl", "getQuickAppInfo.exp", e);
        }
    }
    
    /**
     * 销毁
     */
    @Override
    public void destroy() {
        if (target == null) {
            SdkLogger.error("QuickClientServiceImpl", "destroy.err: mObject is null");
            return;
        }
        
        try {
            // Uses the lookup with no parameter types, so the target needs a no-argument "destroy"
            // method.
            ReflectUtils.invokeMethod(target.getClass(), target, "destroy");
        } catch (Exception e) {
            SdkLogger.error("QuickClientServiceImpl", "destroy.exp", e);
        }
    }
}
