/*
 * Presents an object from another class loader as a QuickApp by forwarding each call, through
 * reflection, to the method of the same name and parameter types declared on the target's concrete
 * class. Any failure is caught and logged, whether a missing method, an exception thrown by the
 * target, a result of the wrong type or a null target; calls that return a value then give null or
 * false. onUninstall alone is not forwarded. The listener bridge builds instances reflectively
 * through the one-argument Object constructor, so that constructor must stay public.
 */
package org.dornetor.sdk.impl;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import org.json.JSONObject;
import org.dornetor.sdk.api.QuickApp;
import org.dornetor.sdk.util.ReflectUtils;
import org.dornetor.sdk.util.SdkLogger;

public class QuickAppClientImpl implements QuickApp {
    Object target;

    public QuickAppClientImpl(Object target) {
        this.target = target;
    }

    @Override
    public View getView() {
        try {
            // The no-argument overload looks up only methods declared on the concrete class, so an
            // inherited getView is not found and null is returned.
            Object view = ReflectUtils.invokeMethod(target.getClass(), target, "getView");
            return (View) view;
        } catch (Exception e) {
            SdkLogger.error("QuickAppClientImpl", "getView.ex:", e);
        }

        return null;
    }

    @Override
    public boolean goBack() {
        try {
            Object result = ReflectUtils.invokeMethod(target.getClass(), target, "goBack");
            // A null result fails unboxing and a non-Boolean result fails the cast; both are
            // caught below and give false.
            return (boolean)result;
        } catch (Exception e) {
            SdkLogger.error("QuickAppClientImpl", "goBack.ex:", e);
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            ReflectUtils.invokeMethod(target.getClass(), target, "onActivityResult", new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, intent);
        } catch (Exception e) {
            SdkLogger.error("QuickAppClientImpl", "onActivityResult.ex:", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Parameter types must match the target's declaration exactly, including primitive int
            // and the array classes, or the lookup throws NoSuchMethodException.
            ReflectUtils.invokeMethod(target.getClass(), target, "onRequestPermissionsResult", new Class[]{int.class, String[].class, int[].class}, requestCode, permissions, grantResults);
        } catch (Exception e) {
            SdkLogger.error("QuickAppClientImpl", "onRequestPermissionsResult.ex:", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        try {
            ReflectUtils.invokeMethod(target.getClass(), target, "onConfigurationChanged", new Class[]{Configuration.class}, configuration);
        } catch (Exception e) {
            SdkLogger.error("QuickAppClientImpl", "onConfigurationChanged.ex:", e);
        }
    }

    @Override
    public Object invoke(JSONObject params) {
        try {
            // The target's result passes through unchanged, so a null here may be the target's own
            // result or a caught failure.
            return ReflectUtils.invokeMethod(target.getClass(), target, "invoke", new Class[]{JSONObject.class}, params);
        } catch (Exception e) {
            SdkLogger.error("QuickAppClientImpl", "invoke.ex:", e);
        }
        return null;
    }

    @Override
    public boolean isMethodExist(String action) {
        try {
            return (boolean)ReflectUtils.invokeMethod(target.getClass(), target, "isMethodExist", new Class[]{String.class}, action);
        } catch (Exception e) {
            SdkLogger.error("QuickAppClientImpl", "invoke.ex:", e);
        }

        return false;
    }

    @Override
    public void destroy() {
        try {
            ReflectUtils.invokeMethod(target.getClass(), target, "destroy");
        } catch (Exception e) {
            SdkLogger.error("QuickAppClientImpl", "destroy.ex:", e);
        }
    }

    @Override
    public void onUninstall(String packageName) {
        // Not forwarded to the target: the call only logs at error level and returns.
        SdkLogger.error("QuickAppClientImpl", "onUninstall illegal invoke");
    }
}
