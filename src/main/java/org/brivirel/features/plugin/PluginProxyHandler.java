/*
 * Lets objects cross class loaders. A call on a proxy is forwarded to the target's public method
 * with the same name and the same printed parameter type names. Arguments and the result pass
 * through wrapValue. It wraps any IPlugin, IPluginInstance or IPluginHost instance in a new proxy
 * built on the receiving loader's copy of that interface, and returns other values unchanged. When
 * no matching method exists, an exception with the message proxy error is thrown.
 */
package org.brivirel.features.plugin;

import android.text.TextUtils;

import com.lansabex.plugin.IPlugin;
import com.lansabex.plugin.IPluginHost;
import com.lansabex.plugin.IPluginInstance;
import com.vivo.hybrid.log.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class PluginProxyHandler implements InvocationHandler {

    private final Class<?>[] pluginInterfaces = {IPlugin.class,
            IPluginInstance.class,
            IPluginHost.class};

    private Object target;

    public PluginProxyHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (target == null || proxy == null) {
            throw new Exception("null of proxy");
        }
        Method targetMethod = null;
        // Matching is by name and by the printed parameter type names, because Method objects from
        // different loaders are never equal. Public methods of the target, including inherited
        // ones, are searched.
        for (Method m : target.getClass().getMethods()) {
            if (m != null && TextUtils.equals(m.getName(), method.getName())
                    && TextUtils.equals(Arrays.toString(m.getParameterTypes()),
                    Arrays.toString(method.getParameterTypes()))) {
                targetMethod = m;
                break;
            }
        }
        // Arguments travel from the proxy's loader to the target's, and the result travels back
        // the other way.
        ClassLoader proxyCl = proxy.getClass().getClassLoader();
        ClassLoader targetCl = target.getClass().getClassLoader();
        if (targetMethod == null) {
            Logger.e("Plugin.CodeWrapper", "null of plugin method");
            throw new Exception("proxy error");
        }

        Object[] params = null;
        if (args != null && args.length > 0) {
            params = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                params[i] = wrapValue(args[i], proxyCl, targetCl);
            }
        }
        Object result = targetMethod.invoke(target, params);
        return wrapValue(result, targetCl, proxyCl);
    }

    private Object wrapValue(Object value, ClassLoader sourceCl, ClassLoader targetCl) {
        if (value == null) {
            return null;
        }
        // Interfaces are tried in array order and the first one the value implements wins, so an
        // object that is both an IPlugin and an IPluginHost is exposed only as IPlugin. A loader
        // that cannot load a name is logged and the next interface is tried.
        for (int i = 0; i < pluginInterfaces.length; i++) {
            try {
                String name = pluginInterfaces[i].getCanonicalName();
                Class<?> clazz = sourceCl.loadClass(name);
                if (clazz.isInstance(value)) {
                    Class<?> clazz2 = targetCl.loadClass(name);
                    return Proxy.newProxyInstance(targetCl, new Class[]{clazz2},
                            new PluginProxyHandler(value));
                }
            } catch (Exception e) {
                Logger.warn("Plugin.CodeWrapper", "transform error", e);
            }

        }
        return value;
    }
}
