/*
 * Hosts plugin APIs. Classes registered through registerAPI are stored by fully qualified name,
 * and invoke later resolves a package plus class name to that entry and calls one of its public
 * methods by reflection on a fresh instance. callback wraps a result and its key into a serialized
 * object and hands it to the bridge set by setBridge, so setBridge must run before any callback
 * can succeed. The three public entry points lock on the host and share the registry.
 */
package org.dornetor.features.plugin;

import android.text.TextUtils;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.eclipsesource.v8.utils.typedarrays.TypedArray;
import com.lansabex.plugin.IPluginHost;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.Callback;
import org.brivirel.bridge.Response;
import org.dornetor.render.jsruntime.serialize.JavaSerializeObject;
import org.dornetor.render.jsruntime.serialize.SerializeArray;
import org.dornetor.render.jsruntime.serialize.SerializeObject;
import org.dornetor.render.jsruntime.serialize.SerializeValue;
import org.dornetor.sdk.util.SdkLogger;

public class PluginHostImpl implements IPluginHost {
    /**
     * Registry record. packageName and methodNames are stored as given, but invoke finds methods
     * on apiClass itself rather than through methodNames.
     */
    public class ApiEntry {
        public Class<?> apiClass;
        public String packageName;
        public String[] methodNames;
        public ApiEntry(String packageName, Class apiClass, String[] methodNames) {
            this.packageName = packageName;
            this.apiClass = apiClass;
            this.methodNames = methodNames;
        }
    }

    /**
     * Keyed by Class.getName(), so registering the same class again replaces its entry.
     */
    private Map<String, ApiEntry> apis = new HashMap<String, ApiEntry>();
    private Callback bridge;
    
    public void setBridge(Callback bridge) {
        this.bridge = bridge;
    }

    // register
    @Override
    public synchronized boolean registerAPI(Class<?> apiClass, String[] methodNames) {
        apis.put(apiClass.getName(), new ApiEntry(apiClass.getPackage().getName(), apiClass, methodNames));
        return true;
    }

    // invoke
    public synchronized Object invoke(String pkgName, String className, String methodName, Object ... params) throws Exception, Error {
        if (TextUtils.isEmpty(className)) {
            throw new PluginException(1006, "Params error: empty class name.");
        }
        if (TextUtils.isEmpty(methodName)) {
            throw new PluginException(1006, "Params error: empty method name.");
        }
        // Rebuilds the key that registerAPI used: pkgName "org.x" and className "Api" give
        // "org.x.Api". With an empty pkgName, className must already be fully qualified.
        String key = (!TextUtils.isEmpty(pkgName)) ? (pkgName + "." + className) : className;
        ApiEntry apiEntry = apis.get(key);
        if (apiEntry == null) {
            throw new PluginException(1007, "Class registed failed.");
        }

        Class<?> apiClass = apiEntry.apiClass;
        Method[] methods = apiClass.getMethods();
        // Matching is by name only. The first public method named methodName, inherited ones
        // included, is taken, and params must fit its parameter list or the reflective call
        // throws.
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                // A new instance is made on every call, so the class needs a public no-argument
                // constructor and keeps no instance state between calls.
                Object apiInstance = (Object) apiClass.getConstructor().newInstance();
                method.setAccessible(true);
                return method.invoke(apiInstance, (Object[]) params);
            }
        }
        throw new PluginException(1008, "Execute failed.");
    }

    // callback
    @Override
    public synchronized boolean callback(String key, Object data) {
        // Without a bridge nothing can be delivered, and null data is refused rather than sent.
        if (bridge == null || data == null) {
            SdkLogger.error("Plugin.PluginHostImpl", "null of callback or params invalid.");
            return false;
        }

        try {
            SerializeObject params = new JavaSerializeObject();
            params.put("key", key);
            // Each supported type goes to its matching put overload. Anything else, such as a
            // Float or a Map, reaches the else branch and returns false without calling the
            // bridge.
            if (data instanceof Integer) {
                params.put("data", (int)data);
            } else if (data instanceof Double) {
                params.put("data", (double)data);
            } else if (data instanceof Long) {
                params.put("data", (long)data);
            } else if (data instanceof Boolean) {
                params.put("data", (boolean)data);
            } else if (data instanceof String) {
                params.put("data", (String)data);
            } else if (data instanceof byte[]) {
                // Raw bytes are wrapped in an ArrayBuffer before they are sent.
                params.put("data", new ArrayBuffer((byte[])data));
            } else if (data instanceof ArrayBuffer) {
                params.put("data", (ArrayBuffer)data);
            } else if (data instanceof TypedArray) {
                params.put("data", (TypedArray)data);
            } else if (data instanceof SerializeObject) {
                params.put("data", (SerializeObject)data);
            } else if (data instanceof SerializeArray) {
                params.put("data", (SerializeArray)data);
            } else if (data instanceof SerializeValue) {
                params.put("data", (SerializeValue)data);
            } else {
                SdkLogger.error("Plugin.PluginHostImpl", "params invalid.");
                return false;
            }
            // Every delivered payload has the shape {key, data} and is sent with CODE_SUCCESS,
            // even though the data itself may describe a failure.
            bridge.callback(new Response(Response.CODE_SUCCESS, params));
            return true;
        } catch (Exception e) {
            SdkLogger.error("Plugin.PluginHostImpl", "Failed to callback.", e);
        }
        return false;
    }
}
