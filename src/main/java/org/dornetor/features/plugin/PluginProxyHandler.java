/*
 * Forwards calls on a proxy to a target object from another class loader, matching methods by name
 * and parameter type names, because the same interface loaded twice yields incompatible classes.
 * Arguments and return values that implement IPlugin, IPluginInstance or IPluginHost in the source
 * loader are wrapped in a new proxy of the other loader's interface. This keeps objects usable in
 * either direction.
 */
package org.dornetor.features.plugin;

import android.text.TextUtils;

import com.lansabex.plugin.IPlugin;
import com.lansabex.plugin.IPluginHost;
import com.lansabex.plugin.IPluginInstance;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.dornetor.sdk.util.SdkLogger;

public class PluginProxyHandler implements InvocationHandler {

    // 跨类加载器传递时需要包装成代理的接口
    private final Class<?>[] proxyInterfaces = new Class[]{
            IPlugin.class,
            IPluginInstance.class,
            IPluginHost.class
    };

    private Object target;

    public PluginProxyHandler(Object object) {
        this.target = object;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (target == null || proxy == null) {
            throw new Exception("null of proxy");
        }

        Method targetMethod = null;
        // Matches on the name and on the string form of the parameter types, so types from another
        // loader with the same names still match; the first match wins.
        for (Method item : target.getClass().getMethods()) {
            if (item != null && TextUtils.equals(item.getName(), method.getName())
                    && TextUtils.equals(Arrays.toString(item.getParameterTypes()), Arrays.toString(method.getParameterTypes()))) {
                targetMethod = item;
                break;
            }
        }
        ClassLoader proxyClassLoader = proxy.getClass().getClassLoader();
        ClassLoader targetClassLoader = target.getClass().getClassLoader();

        if (targetMethod == null) {
            SdkLogger.error("Plugin.CodeWrapper", "null of plugin method");
            throw new Exception("proxy error");
        }

        // realParam stays null when there are no args, which Method.invoke accepts for a no-arg
        // method.
        Object[] realParam = null;
        if (args != null && args.length > 0) {
            realParam = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                realParam[i] = wrapForLoader(args[i], proxyClassLoader, targetClassLoader);
            }
        }

        // 参数已按目标对象的类加载器包装，调用目标对象的同名方法
        Object pluginMethodRetVal = targetMethod.invoke(target, realParam);

        // 返回值按代理方的类加载器包装
        return wrapForLoader(pluginMethodRetVal, targetClassLoader, proxyClassLoader);
    }

    /**
     * Returns value unchanged unless it implements one of the listed interfaces, each loaded by
     * name through srcClassLoader; the first such interface wins. If a loader lacks an interface,
     * the lookup throws, and that interface is skipped with a warning.
     */
    private Object wrapForLoader(Object value, ClassLoader srcClassLoader, ClassLoader dstClassLoader) {
        if (value == null) return null;
        for (int i = 0; i < proxyInterfaces.length; i++) {
            try {
                final String nameOfInterfaceType = proxyInterfaces[i].getCanonicalName();
                Class<?> pluginInterfaceType = srcClassLoader.loadClass(nameOfInterfaceType);
                if (pluginInterfaceType.isInstance(value)) {
                    return Proxy.newProxyInstance(dstClassLoader, new Class<?>[]{dstClassLoader.loadClass(nameOfInterfaceType)},
                            new PluginProxyHandler(value));
                }
            } catch (Exception e) {
                SdkLogger.warn("Plugin.CodeWrapper", "transform error", e);
            }
        }
        return value;
    }

}
