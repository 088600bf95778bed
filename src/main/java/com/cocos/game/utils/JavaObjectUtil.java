/*
 * Creates script-facing feature objects by class name through reflection and keeps them in a
 * registry keyed by string, so that getObject and removeObj can find them by class name and id.
 * Ids come from a shared atomic counter. The key is normally the class name plus the id. When the
 * options carry a posId or adUnitId, the key becomes the class name plus that value, and
 * sAdPosIdMap maps the id to that key so later lookups by id alone find the object. clear empties
 * both maps.
 */
package com.cocos.game.utils;

import com.cocos.game.CreateInfo;
import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class JavaObjectUtil {
    private static String TAG = "JavaObjectUtil";
    private static ConcurrentHashMap<String, Object> sMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<Integer, String> sAdPosIdMap = new ConcurrentHashMap<>();
    private static AtomicInteger sIndex = new AtomicInteger(0);
    protected static final String PARAM_KEY_POS_ID = "posId";
    protected static final String PARAM_KEY_AD_UNITID = "adUnitId";

    public static CreateInfo createObject(String className, String options) {
        CreateInfo info = new CreateInfo();
        // The id is taken before any checks, so a failed creation still uses up an id. After the
        // counter wraps past Integer.MAX_VALUE, ids are not positive, and every creation returns
        // an unsuccessful info.
        int objectId = sIndex.incrementAndGet();
        if (objectId <= 0) {
            return info;
        }
        if (z.a(className)) {
            return info;
        }
        // For example, "com/a/B" becomes "com.a.B", which splits into class "B" and package
        // "com.a".
        String dottedClassName = className.replace("/", ".");
        String tmpClassName = getClassName(dottedClassName);
        String tmpPackageName = getPackageName(dottedClassName);
        if (z.a(tmpClassName)) {
            return info;
        }
        if (z.a(tmpPackageName)) {
            return info;
        }
        boolean isWorker = false;
        try {
            if (!z.a(options)) {
                // An options string that fails to parse is only logged. isWorker stays false and
                // creation goes on.
                isWorker = new JSONObject(options).optBoolean("_isWorker", false);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "isWorker: ", e);
        }

        try {
            String key = getObjectKey(className, objectId, options);
            LogUtils.logInfo(TAG, "createObject key:" + key + " id:" + objectId);
            // If the key is already held, for example a posId key whose holder is not a
            // GameMultiInstanceFeature and so was not replaced, nothing is created.
            if (sMap.containsKey(key))
                return info;
            // The class is loaded by its dotted name: the factories hand the script the slash form.
            Class<?> clz = GameRuntime.getInstance().getActivity().getClassLoader().loadClass(dottedClassName);
            // The class must extend AbstractHybridFeature and have a public String constructor.
            // Otherwise the exception is logged and info stays unsuccessful.
            Constructor<?> cons = clz.asSubclass(AbstractHybridFeature.class).getConstructor(String.class);

            AbstractHybridFeature ins = (AbstractHybridFeature) cons.newInstance(options);
            ins.setJavaObjectId(objectId);
            ins.setWorkerRunning(isWorker);
            // info is filled in only after construction succeeds, and an empty function list is
            // reported.
            info.success = true;
            info.funcList = "";
            info.className = className;
            info.id = objectId;
            sMap.put(key, ins);
        } catch (Exception e) {
            LogUtils.logError(TAG, "create object error: ",e);
        }

        return info;
    }

    private static String getObjectKey(String className, int objectId, String options) {
        String key;
        // An id that was registered with a posId key resolves to that key whatever className and
        // options are passed.
        if (sAdPosIdMap.containsKey(objectId) && !z.a(sAdPosIdMap.get(objectId))) {
            key = sAdPosIdMap.get(objectId);
            return key;
        }
        // The default key is the class name followed by the id, for example "Foo" and 7 give
        // "Foo7". XMLHttpRequest features always use it.
        key = String.format(Locale.US, "%s%d", className, objectId);
        try {
            if (className.contains("GameXMLHttpRequestFeature")) {
                return key;
            } else {
                if (!z.a(options)) {
                    JSONObject jsonObject = new JSONObject(options);

                    String tmpPosId = jsonObject.optString(PARAM_KEY_POS_ID);
                    // adUnitId takes precedence over posId. For example, options
                    // {"posId":"a","adUnitId":"b"} for class Foo give the key "Foob".
                    if (jsonObject.has(PARAM_KEY_AD_UNITID)) {
                        tmpPosId = jsonObject.optString(PARAM_KEY_AD_UNITID);
                    }
                    if (!z.a(tmpPosId)) {
                        key = String.format(Locale.US, "%s%s", className, tmpPosId);
                        // A multi-instance feature that already holds this ad key is disposed, its
                        // native side is finalized, and both of its map entries are removed, so
                        // the new object can take over the key.
                        if (sMap.containsKey(key) && sMap.get(key) instanceof GameMultiInstanceFeature) {
                            GameMultiInstanceFeature tmpFeature = (GameMultiInstanceFeature) sMap.get(key);
                            if (tmpFeature != null) {
                                int oldId = tmpFeature.getJavaObjectId();
                                tmpFeature.dispose();
                                tmpFeature.finalizeNativeObject();
                                sAdPosIdMap.remove(oldId);
                                sMap.remove(key);
                                LogUtils.logInfo(TAG, "has same key,remove oldId:" + oldId);
                            }
                        }
                        sAdPosIdMap.put(objectId, key);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "create object error: ",e);
        }
        return key;
    }

    public static Object getObject(String className, int objectId) {
        if (objectId <= 0) {
            return null;
        }
        if (z.a(className)) {
            return null;
        }

        // Passing null options means only the id mapping or the default key is used, so no
        // existing object is replaced.
        String key = getObjectKey(className, objectId, null);
        if (!sMap.containsKey(key))
            return null;
        Object clz = sMap.get(key);
        return clz;
    }

    public static boolean removeObj(String className, int objectId) {
        if (objectId <= 0) {
            return false;
        }
        if (z.a(className)) {
            return false;
        }

        String key = getObjectKey(className, objectId, null);
        LogUtils.logInfo(TAG, "removeObj key:" + key + " id:" + objectId);
        // A key with no object is treated as already removed and reported as success.
        if (!sMap.containsKey(key))
            return true;
        // Only XMLHttpRequest features are disposed here. Other objects are just dropped from both
        // maps.
        if (className.contains("GameXMLHttpRequestFeature") && sMap.get(key) instanceof GameMultiInstanceFeature) {
            GameMultiInstanceFeature tmpFeature = (GameMultiInstanceFeature) sMap.get(key);
            if (tmpFeature != null) {
                tmpFeature.dispose();
            }
        }
        sAdPosIdMap.remove(objectId);
        sMap.remove(key);
        return true;
    }

    public static void clear() {
        sAdPosIdMap.clear();
        sMap.clear();
    }

    /**
     * 从类的全名中得到包名
     *
     * @param className 全名
     * @return 包名
     */
    private static String getPackageName(String className) {
        if (z.a(className)) {
            return null;
        }
        // A result is returned only when there is a dot after the first character. "B" or ".B"
        // give null, which stops createObject.
        int fomatIndex = className.lastIndexOf(".");
        if (fomatIndex > 0) {
            return className.substring(0, fomatIndex);
        }
        return null;
    }

    /**
     * 从类的全名中得到类名
     *
     * @param className 全名
     * @return 类名
     */
    private static String getClassName(String className) {
        if (z.a(className)) {
            return null;
        }
        int fomatIndex = className.lastIndexOf(".");
        if (fomatIndex > 0) {
            return className.substring(fomatIndex + 1);
        }
        return null;
    }
}
