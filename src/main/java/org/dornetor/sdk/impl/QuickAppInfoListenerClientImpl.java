/*
 * Forwards onResult to a listener object that may live in another class loader. It wraps the
 * QuickAppInfo in that loader's copy of QuickAppInfoClientImpl so the argument matches the
 * declared parameter type. There is no superclass fallback, so the method must be declared on the
 * target's concrete class.
 */
package org.dornetor.sdk.impl;

import java.lang.reflect.Constructor;

import org.dornetor.sdk.api.QuickAppInfo;
import org.dornetor.sdk.listener.QuickAppInfoListener;
import org.dornetor.sdk.util.ReflectUtils;
import org.dornetor.sdk.util.SdkLogger;

public class QuickAppInfoListenerClientImpl implements QuickAppInfoListener {
    private Object target;

    public QuickAppInfoListenerClientImpl(Object target) {
        this.target = target;
    }

    @Override
    public void onResult(int errorCode, QuickAppInfo quickAppInfo) {
        // A null target drops the result silently.
        if (target != null) {
            try {
                ClassLoader loader = target.getClass().getClassLoader();
                Class clazz = Class.forName("org.dornetor.sdk.api.QuickAppInfo", true, loader);
                Class implClazz = Class.forName("org.dornetor.sdk.impl.QuickAppInfoClientImpl", true, loader);
                Constructor constructor = implClazz.getConstructor(Object.class);

                ReflectUtils.invokeMethod(target.getClass(), target, "onResult", new Class[]{int.class, clazz}, errorCode, constructor.newInstance(quickAppInfo));
            } catch (Exception e) {
                SdkLogger.error(QuickAppInfoListenerClientImpl.class.getSimpleName(), "onResult.ex:", e);
            }
        }
    }

}
