/*
 * Host side of plugin calls. Classes are registered under their fully qualified name, and
 * invokeMethod finds them again by that name. It builds a fresh instance and calls a public method
 * on it by reflection. callback sends a key plus one value back through the bridge given to
 * setBridge, so it only succeeds after setBridge has been called. registerAPI, callback and
 * invokeMethod are synchronized on the host and run one at a time; setBridge is not synchronized.
 */
package org.brivirel.features.plugin;

import android.text.TextUtils;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.eclipsesource.v8.utils.typedarrays.TypedArray;
import com.lansabex.plugin.IPluginHost;
import com.vivo.hybrid.log.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.Response2;
import org.brivirel.render.jsruntime.data.JsArray;
import org.brivirel.render.jsruntime.data.JsData;
import org.brivirel.render.jsruntime.data.JsObject;
import org.brivirel.render.jsruntime.data.JsResult;

public class PluginHostImpl implements IPluginHost {

    private Callback2 bridge;

    /**
     * Keyed by Class.getName(), for example com.example.Foo; registering the same class again
     * replaces the earlier entry.
     */
    private Map<String, ApiInfo> apis = new HashMap<String, ApiInfo>();

    @Override
    public synchronized boolean registerAPI(Class<?> clazz, String[] names) {
        apis.put(clazz.getName(), new ApiInfo(clazz.getPackage().getName(), clazz, names));
        return true;
    }

    /**
     * Returns false in four cases: no bridge is set, params is null, its type is none of those
     * listed (a Float or Short, for example), or building or sending the response throws. Only a
     * sent response returns true.
     */
    @Override
    public synchronized boolean callback(String key, Object params) {
        if (bridge == null || params == null) {
            Logger.e("Plugin.PluginHostImpl", "null of callback or params invalid.");
            return false;
        }

        try {
            // The response carries the caller's key and the value under data; a byte[] is first
            // wrapped in a new ArrayBuffer.
            JsObject jsResult = new JsResult();
            jsResult.put("key", key);
            if (params instanceof Integer) {
                jsResult.put("data", ((Integer) params).intValue());
            } else if (params instanceof Double) {
                jsResult.set("data", ((Double) params).doubleValue());
            } else if (params instanceof Long) {
                jsResult.put("data", ((Long) params).longValue());
            } else if (params instanceof Boolean) {
                jsResult.put("data", ((Boolean) params).booleanValue());
            } else if (params instanceof String) {
                jsResult.put("data", (String) params);
            } else if (params instanceof byte[]) {
                jsResult.set("data", new ArrayBuffer((byte[]) params));
            } else if (params instanceof ArrayBuffer) {
                jsResult.set("data", (ArrayBuffer) params);
            } else if (params instanceof TypedArray) {
                jsResult.set("data", (TypedArray) params);
            } else if (params instanceof JsObject) {
                jsResult.set("data", (JsObject) params);
            } else if (params instanceof JsArray) {
                jsResult.set("data", (JsArray) params);
            } else if (params instanceof JsData) {
                jsResult.set("data", (JsData) params);
            } else {
                Logger.e("Plugin.PluginHostImpl", "params invalid.");
                return false;
            }
            bridge.callback(new Response2(Response2.CODE_SUCCESS, jsResult));
            return true;
        } catch (Exception e) {
            Logger.d("Plugin.PluginHostImpl", "Failed to callback.", e);
        }

        return false;
    }

    public void setBridge(Callback2 bridge) {
        this.bridge = bridge;
    }

    /**
     * Error codes are 1006 for an empty class or method name, 1007 when the joined name is not
     * registered, and 1008 when no public method has that name. Exceptions from the constructor or
     * from the call itself propagate as reflection throws them.
     */
    public synchronized Object invokeMethod(String packageName, String className, String methodName,
            Object... params)
            throws Exception, Error {

        if (TextUtils.isEmpty(className)) {
            throw new PluginException(1006,
                    "Params error: empty class name.");
        }
        if (TextUtils.isEmpty(methodName)) {
            throw new PluginException(1006,
                    "Params error: empty method name.");
        }

        // With packageName com.a and className B the lookup key is com.a.B; with an empty
        // packageName, className must already be fully qualified.
        if (!TextUtils.isEmpty(packageName)) {
            className = packageName + "." + className;
        }

        ApiInfo apiInfo = apis.get(className);
        if (apiInfo == null) {
            throw new PluginException(1007, "Class registed failed.");
        }

        Class<?> clazz = apiInfo.clazz;
        Method[] methods = clazz.getMethods();
        // Matching is by name only, and getMethods includes inherited public methods. With
        // overloads, whichever one getMethods returns first is used, and params must fit it.
        for (Method m : methods) {
            if (m.getName().equals(methodName)) {
                // A new instance is built on every call, so no instance state carries over between
                // calls; the class needs a public no-argument constructor.
                Object instance = clazz.getConstructor().newInstance();
                m.setAccessible(true);
                return m.invoke(instance, params);
            }
        }

        throw new PluginException(1008, "Execute failed.");
    }

    public class ApiInfo {
        public String packageName;
        public Class<?> clazz;
        public String[] apiNames;

        public ApiInfo(String packageName, Class clazz, String[] apiNames) {
            this.packageName = packageName;
            this.clazz = clazz;
            this.apiNames = apiNames;
        }
    }
}
