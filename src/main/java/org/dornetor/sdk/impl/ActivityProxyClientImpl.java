/*
 * Presents an object from another class loader as an ActivityProxy: startActivity calls the
 * target's declared startActivity(Context, Intent) through reflection and unboxes its result. A
 * missing method, a thrown exception, a null or non-Boolean result, or a null target is logged and
 * gives false.
 */
package org.dornetor.sdk.impl;

import android.content.Context;
import android.content.Intent;

import org.dornetor.sdk.api.ActivityProxy;
import org.dornetor.sdk.util.ReflectUtils;
import org.dornetor.sdk.util.SdkLogger;

public class ActivityProxyClientImpl implements ActivityProxy {
    Object target;

    public ActivityProxyClientImpl(Object target) {
        this.target = target;
    }

    @Override
    public boolean startActivity(Context context, Intent intent) {
        try {
            Object result = ReflectUtils.invokeMethod(target.getClass(), target, "startActivity", new Class[]{Context.class, Intent.class}, context, intent);
            return (boolean)result;
        } catch (Exception e) {
            SdkLogger.error("ActivityProxyClientImpl", "startActivity.ex:", e);
        }

        return false;
    }
}
