/*
 * Keeps a process-wide record of which reflected package manager methods and which named actions
 * the device supports. On first use it reads a system property through a reflected
 * SystemProperties.get handle and turns it into an integer version. PackageManagerHook fills the
 * method list and action set while binding methods, using the package-private add and install
 * calls. Callers then query both through getInstance.
 */
package com.dornetor.hook;

import android.text.TextUtils;

import org.dornetor.sdk.util.SdkLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HookSupport {
    private static final String TAG = "Hybrid.Hook.HookSupport";

    /**
     * Parsed from the digits after the first "v" of the raw property. It stays 0 when there is no
     * "v" or parsing fails.
     */
    private int mHookVersion = 0;
    private String mRawVersion = null;
    private List<String> mSupportedMethods;
    private Set<String> mSupportedActions;
    /**
     * Stays null if SystemProperties or its get(String) cannot be found. getSystemProperty then
     * answers "" for every key.
     */
    private static Method METHOD_GET;

    static {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            METHOD_GET = clazz.getMethod("get", String.class);
        } catch (ClassNotFoundException e) {
            SdkLogger.error(TAG, "Fail to init METHOD_GET", e);
        } catch (NoSuchMethodException e) {
            SdkLogger.error(TAG, "Fail to init METHOD_GET", e);
        }
    }

    public boolean isSupportedMethod(String methodName) {
        if (TextUtils.isEmpty(methodName)) {
            return false;
        }
        return mSupportedMethods.contains(methodName);
    }

    public boolean isActionEnabled(String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        return mSupportedActions.contains(action);
    }

    /**
     * Uses a list, so binding the same name twice stores it twice. contains still answers true
     * either way.
     */
    void addSupportedMethod(String methodName) {
        if (!TextUtils.isEmpty(methodName)) {
            mSupportedMethods.add(methodName);
        }
    }

    /**
     * Only the two listed names are accepted. "hook_acount" also needs version 1 or higher, so
     * with the default version 0 it is only logged and not installed.
     */
    void installAction(String action) {
        if ("hook_wxpay".equals(action)) {
            mSupportedActions.add("hook_wxpay");
        } else if ("hook_acount".equals(action) && mHookVersion >= 1) {
            mSupportedActions.add("hook_acount");
        } else {
            SdkLogger.info(TAG, "install unsupported action:" + action);
        }
    }

    /**
     * loadVersion runs first so that mHookVersion is set before PackageManagerHook can call
     * installAction.
     */
    private HookSupport() {
        loadVersion();
        mSupportedActions = new HashSet<String>();
        mSupportedMethods = new ArrayList<String>();
        SdkLogger.info(TAG, "mRawVersion = " + mRawVersion + " , mHookVersion = " + mHookVersion);
    }

    /**
     * For example, "v2" gives indexOf 0 and substring "2", so the version is 2. An empty property
     * has no "v", so the version is 0. "v2x" throws in parseInt, so the version keeps its initial
     * 0.
     */
    private void loadVersion() {
        mRawVersion = getSystemProperty("persist.vivo.supHybrid");
        int indexOf = mRawVersion.indexOf("v");
        if (indexOf < 0) {
            mHookVersion = 0;
            return;
        }
        try {
            mHookVersion = Integer.parseInt(mRawVersion.substring(indexOf + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static HookSupport getInstance() {
        return SupportHolder.instance;
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the property read and the
     * constructor run once, lazily, under the JVM's class-initialization lock.
     */
    private static class SupportHolder {
        private static final HookSupport instance = new HookSupport();
    }

    /**
     * This is a static call, so the receiver passed to invoke is null. Any access or invocation
     * failure is logged and turned into "".
     */
    private static String getSystemProperty(String key) {
        if (METHOD_GET == null) {
            return "";
        }
        try {
            return (String)METHOD_GET.invoke(null, key);
        } catch (IllegalAccessException e) {
            SdkLogger.error(TAG, "Fail to getSystemProperty property", e);
        } catch (InvocationTargetException e) {
            SdkLogger.error(TAG, "Fail to getSystemProperty property", e);
        }
        return  "";
    }
}
