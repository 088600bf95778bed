/*
 * Dispatches a named action to a feature class found by reflection. The action's first letter is
 * upper-cased, Feature is appended, and the class is looked up in this package. It is built
 * through its (Context, HybridGameFeatureCallback) constructor and its invoke receives params. A
 * null callback throws; otherwise results go through the callback: a missing class gives 5003, and
 * an empty action, a null context or any other failure gives ERR_EXECUTE.
 */
package com.vivo.hybrid.game.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.logging.LogUtils;

import java.lang.reflect.Constructor;

public class HybridCallGameBridge {

    public static final String TAG = "HybridCallGameBridge";

    public static final int SUCCESS = 0;
    public static final int ERR_EXECUTE = 1001;
    public static final int ERR_PARAM_ILLEGAL = 1002;
    private static final int ERR_COMPATIBLE_ACTION = 5003;

    /**
     * Expects a non-empty string. Subtracting 32 turns an ASCII lowercase first letter into
     * uppercase, e.g. checkPlayTime becomes CheckPlayTime; any other first character is kept.
     */
    private static String upperCase(String action){
        char[] charArray = action.toCharArray();
        if(charArray[0] >= 'a'  && charArray[0] <= 'z'){
            charArray[0] -= 32;
        }
        return new String(charArray);
    }

    public static void gamePrivateFeature(Context context, String action, String params, HybridGameFeatureCallback callback) {
        if (callback == null){
            throw new RuntimeException("Illegal operation");
        }
        if (TextUtils.isEmpty(action)){
            callback.callback(ERR_EXECUTE,"action cannot be null");
            return;
        }
        if (context == null){
            callback.callback(ERR_EXECUTE,"context cannot be null");
            return;
        }
        try {
            // For example, the action queryMiniGameCache resolves to QueryMiniGameCacheFeature.
            String realName = "com.vivo.hybrid.game.bridge." + (upperCase(action)) + "Feature"; 
            Class<?> featureClass = Class.forName(realName);
            // getDeclaredConstructor also finds the package-private constructors that some
            // features declare, and newInstance can call them because the bridge is in the same
            // package.
            Constructor<?> constructor = featureClass.getDeclaredConstructor(Context.class,HybridGameFeatureCallback.class);
            Object feature = constructor.newInstance(context, callback);
            if (feature instanceof BaseGameHybridFeature){
                ((BaseGameHybridFeature) feature).invoke(params);
                return;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.logError(TAG, action + " action not supported", e);
            callback.callback(ERR_COMPATIBLE_ACTION,action + " action not supported");
            return;
        } catch (Exception e){
            LogUtils.logError(TAG, "unknown", e);
        }
        callback.callback(ERR_EXECUTE,"unknown error");
    }
}
