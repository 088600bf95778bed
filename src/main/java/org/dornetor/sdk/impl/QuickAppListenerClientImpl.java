/*
 * Forwards quick app creation callbacks to a listener object that may come from another class
 * loader. onPreloadFinish wraps the QuickApp in that loader's copy of QuickAppClientImpl so the
 * argument matches the declared parameter type. onFailure passes its arguments unchanged, because
 * int and String are the same types in every loader. A null target ignores both callbacks, and
 * reflection failures are only logged.
 */
package org.dornetor.sdk.impl;

import java.lang.reflect.Constructor;

import org.dornetor.sdk.api.QuickApp;
import org.dornetor.sdk.listener.QuickAppListener;
import org.dornetor.sdk.util.ReflectUtils;
import org.dornetor.sdk.util.SdkLogger;

public class QuickAppListenerClientImpl implements QuickAppListener {
    private Object target;

    public QuickAppListenerClientImpl(Object target) {
        this.target = target;
    }

    @Override
    public void onPreloadFinish(QuickApp quickApp) {
        if (target != null) {
            try {
                ClassLoader loader = target.getClass().getClassLoader();
                Class clazz = Class.forName("org.dornetor.sdk.api.QuickApp", true, loader);
                Class implClazz = Class.forName("org.dornetor.sdk.impl.QuickAppClientImpl", true, loader);
                Constructor constructor = implClazz.getConstructor(Object.class);

                // The wrapper keeps this side's QuickApp as a plain Object and reaches it by
                // reflection in turn.
                ReflectUtils.invokeMethod(target.getClass(), target, "onPreloadFinish", new Class[]{clazz}, constructor.newInstance(quickApp));
            } catch (Exception e) {
                SdkLogger.error(QuickAppListenerClientImpl.class.getSimpleName(), "onPreloadFinish.ex:", e);
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        if (target != null) {
            try {
                ReflectUtils.invokeMethod(target.getClass(), target, "onFailure", new Class[]{int.class, String.class}, errorCode, msg);
            } catch (Exception e) {
                SdkLogger.error(QuickAppListenerClientImpl.class.getSimpleName(), "onFailed.ex:", e);
            }
        }
    }


}
