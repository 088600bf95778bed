/*
 * Presents an object from another class loader as a QuickAppInfo by calling the same-named getter
 * declared on the target's concrete class through reflection. Failures are logged, after which the
 * string getters return null and the int getters return 0.
 */
package org.dornetor.sdk.impl;

import org.dornetor.sdk.api.QuickAppInfo;
import org.dornetor.sdk.util.ReflectUtils;
import org.dornetor.sdk.util.SdkLogger;

public class QuickAppInfoClientImpl implements QuickAppInfo {
    Object target;

    public QuickAppInfoClientImpl(Object target) {
        this.target = target;
    }

    @Override
    public String getRpkVersionName() {
        try {
            Object versionName = ReflectUtils.invokeMethod(target.getClass(), target, "getRpkVersionName");
            // A non-String result throws ClassCastException, which is caught below and gives null.
            return (String) versionName;
        } catch (Exception e) {
            SdkLogger.error("QuickAppInfoClientImpl", "getRpkVersionName.ex:", e);
        }
        return null;
    }

    @Override
    public String getRpkName() {
        try {
            Object rpkName = ReflectUtils.invokeMethod(target.getClass(), target, "getRpkName");
            return (String) rpkName;
        } catch (Exception e) {
            SdkLogger.error("QuickAppInfoClientImpl", "getRpkName.ex:", e);
        }
        return null;
    }

    @Override
    public String getRpkIcon() {
        try {
            Object rpkIcon = ReflectUtils.invokeMethod(target.getClass(), target, "getRpkIcon");
            return (String) rpkIcon;
        } catch (Exception e) {
            SdkLogger.error("QuickAppInfoClientImpl", "getRpkIcon.ex:", e);
        }
        return null;
    }

    @Override
    public int getRpkVersionCode() {
        try {
            Object versionCode = ReflectUtils.invokeMethod(target.getClass(), target, "getRpkVersionCode");
            // Casting Object to int unboxes an Integer; a null or any other type throws, is caught
            // and gives 0, so a failure cannot be told apart from a real version code of 0.
            return (int) versionCode;
        } catch (Exception e) {
            SdkLogger.error("QuickAppInfoClientImpl", "getRpkVersionCode.ex:", e);
        }
        return 0;
    }

    @Override
    public int getMiniPlatformVersion() {
        try {
            Object platformVersion = ReflectUtils.invokeMethod(target.getClass(), target, "getMiniPlatformVersion");
            return (int) platformVersion;
        } catch (Exception e) {
            SdkLogger.error("QuickAppInfoClientImpl", "getMiniPlatformVersion.ex:", e);
        }
        return 0;
    }
}
