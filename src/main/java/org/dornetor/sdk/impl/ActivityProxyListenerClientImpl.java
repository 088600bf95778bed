/*
 * Bridges a listener object, whose classes may come from another class loader, to this side's
 * ActivityProxyListener type and delivers each callback through reflection. For onSuccess, the
 * proxy is wrapped so the argument matches the parameter type the target declares. Both callbacks
 * first look up the method on the target's concrete class and then on its direct superclass,
 * because the reflective lookup sees only declared methods. A null target makes both callbacks do
 * nothing, and failures end in a log entry rather than an exception.
 */
package org.dornetor.sdk.impl;

import java.lang.reflect.Constructor;

import org.dornetor.sdk.api.ActivityProxy;
import org.dornetor.sdk.listener.ActivityProxyListener;
import org.dornetor.sdk.util.ReflectUtils;
import org.dornetor.sdk.util.SdkLogger;

public class ActivityProxyListenerClientImpl implements ActivityProxyListener {
    private Object target;

    public ActivityProxyListenerClientImpl(Object target) {
        this.target = target;
    }

    @Override
    public void onSuccess(ActivityProxy proxy) {
        if (target != null) {
            try {
                notifySuccess(proxy, false);
            } catch (Exception e) {
                SdkLogger.debug("ActivityProxyListenerClientImpl", "invoke onSuccess fail , try parent class");
                // Second attempt: the superclass lookup reaches an onSuccess that the concrete
                // class inherits rather than declares; any exception from the first attempt leads
                // here.
                try {
                    notifySuccess(proxy, true);
                } catch (Exception ex) {
                    SdkLogger.error("ActivityProxyListenerClientImpl", "onSuccess.ex:", ex);
                }
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        if (target != null) {
            try {
                ReflectUtils.invokeMethod(target.getClass(), target, "onFailure", new Class[]{int.class, String.class}, errorCode, msg);
            } catch (Exception e) {
                SdkLogger.debug("ActivityProxyListenerClientImpl", "invoke onFailure fail , try parent class");
                try {
                    ReflectUtils.invokeMethod(target.getClass().getSuperclass(), target, "onFailure", new Class[]{int.class, String.class}, errorCode, msg);
                } catch (Exception ex) {
                    SdkLogger.error("ActivityProxyListenerClientImpl", "onFailed.ex:", ex);
                }
            }
        }
    }

    private void notifySuccess(ActivityProxy proxy, boolean isSuper) throws Exception {
        // Loading through the target's loader makes Class.forName return that side's ActivityProxy
        // and ActivityProxyClientImpl, which are distinct classes from this side's even though the
        // names match.
        ClassLoader loader = target.getClass().getClassLoader();
        Class clazz = Class.forName("org.dornetor.sdk.api.ActivityProxy", true, loader);
        Class implClazz = Class.forName("org.dornetor.sdk.impl.ActivityProxyClientImpl", true, loader);
        Constructor constructor = implClazz.getConstructor(Object.class);

        // The new instance holds this side's proxy as a plain Object and forwards startActivity
        // back to it by reflection.
        ReflectUtils.invokeMethod(isSuper ? target.getClass().getSuperclass() : target.getClass(),
                target, "onSuccess", new Class[]{clazz}, constructor.newInstance(proxy));
    }

}
