/*
 * Reads a hook version from a system property and records which package manager hooks and features
 * are available, through a singleton that is built lazily. The static block looks up
 * android.os.SystemProperties.get by reflection once. The constructor then parses the version from
 * that property. PackageManagerHook fills the registered list with the reflected method names it
 * found, and the installed set with the features those methods enable. Callers read the results
 * through getHookVersion, isRegistered and isInstalled.
 */
package com.vivo.hook;

import android.text.TextUtils;

import com.vivo.hybrid.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HookSupport {

    private static final String TAG = "Hybrid.Hook.HookSupport";

    /** 获取系统属性值的方法引用 */
    private static Method getMethod;

    // 私有化构造方法，实现单例
    private HookSupport() {
        // loadVersion only touches the version fields, so it can run before the two collections
        // are created.
        loadVersion();
        installedActions = new HashSet<String>();
        registeredActions = new ArrayList<String>();
        Logger.info(TAG, "mRawVersion = " + mRawVersion + " , mHookVersion = " + mHookVersion);
    }

    // 通过静态内部类来实现单例模式
    private static class HookSupportHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the JVM's class
         * initialization gives exactly one instance without explicit locking.
         */
        private final static HookSupport INSTANCE = new HookSupport();
    }

    private String mRawVersion;
    private int mHookVersion;// hook版本号
    /**
     * A list, so registering the same name twice keeps two entries, and contains still answers
     * true.
     */
    private List<String> registeredActions;
    private Set<String> installedActions;

    /**
     * Only the two known feature names are accepted, and anything else is just logged.
     */
    void installAction(String action){
        if("hook_wxpay".equals(action)){
            installedActions.add("hook_wxpay");
        }else if("hook_acount".equals(action) && mHookVersion >= 1){
            installedActions.add("hook_acount");
        }else{
            Logger.info(TAG, "install unsupported action:"+action);
        }
    }

    /**
     * Null or empty names are ignored rather than stored.
     */
    void registerAction(String action){
        if(!TextUtils.isEmpty(action))
            registeredActions.add(action);
    }

    public boolean isRegistered(String action){
        if(TextUtils.isEmpty(action))
            return false;
        return registeredActions.contains(action);
    }

    public boolean isInstalled(String action){
        if(TextUtils.isEmpty(action))
            return false;
        return  installedActions.contains(action);
    }


    /**
     * The version is the integer after the first 'v' in the property. For example, "v2" gives
     * index 0, so "2" is parsed and the version is 2. A value with no 'v', including the empty
     * string returned on lookup failure, gives 0.
     */
    private void loadVersion(){
        mRawVersion = getSystemProperty("persist.vivo.supHybrid");
        int index = mRawVersion.indexOf("v");
        if(index < 0){
            mHookVersion = 0;
            return;
        }
        try {
            mHookVersion = Integer.parseInt(mRawVersion.substring(index+1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HookSupport getInstance(){
        return HookSupportHolder.INSTANCE;
    }

    /**
     * 获取hook版本
     *
     * @return
     */
    public static int getHookVersion() {
        return getInstance().mHookVersion;
    }

    /**
     * 获取系统属性的值
     *
     * @param property
     *
     * @return
     */
    private static String getSystemProperty(String property) {
        // This is null when the static lookup failed, and then every property reads as empty.
        if (getMethod == null) {
            return "";
        }

        try {
            return (String) getMethod.invoke(null, property);
        } catch (IllegalAccessException e) {
            Logger.debug(TAG, "Fail to getSystemProperty property", e);
        } catch (InvocationTargetException e) {
            Logger.debug(TAG, "Fail to getSystemProperty property", e);
        }

        return "";
    }

    static {
        // This runs once during class initialization, before getInstance can build the singleton,
        // so the constructor already sees the lookup result. Any failure leaves getMethod null.
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            getMethod = clz.getMethod("get", String.class);
        } catch (ClassNotFoundException e) {
            Logger.debug(TAG, "Fail to init METHOD_GET", e);
        } catch (NoSuchMethodException e) {
            Logger.debug(TAG, "Fail to init METHOD_GET", e);
        }
    }
}
