/*
 * Serves the game.storage bridge feature. invokeInner sends each action name to a handler that
 * reads or writes a GameLocalStorage, which GameStorageFactory provides for the request's
 * application context. An in-memory mCache map sits in front of storage: setters, deleters and
 * clears update it first, and getStorageSync answers from it on a hit. Async actions reply through
 * the request callback, while sync actions return a Response. The sync writers queue the storage
 * change on the feature's single-thread executor and return before it runs. Every storage change
 * ends with notifyStorageRefresh on the factory.
 */
package com.vivo.hybrid.game.feature.storage.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.storage.data.internal.GameLocalStorage;
import com.vivo.hybrid.game.feature.storage.data.internal.GameStorageFactory;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLocalStorageFeature extends AbstractHybridFeature {
    public static final String ACTION_GET_SYNC = "getStorageSync";
    public static final String ACTION_GET = "getStorage";


    protected static final String ACTION_SET = "setStorage";
    protected static final String ACTION_CLEAR = "clearStorage";
    protected static final String ACTION_DELETE_SYNC = "deleteStorageSync";
    protected static final String ACTION_DELETE = "deleteStorage";
    protected static final String ACTION_CLEAR_SYNC = "clearStorageSync";
    protected static final String ACTION_GET_INFO = "getStorageInfo";
    protected static final String ACTION_GET_INFO_SYNC = "getStorageInfoSync";
    protected static final String ACTION_SET_SYNC = "setStorageSync";
    protected static final String FEATURE_NAME = "game.storage";

    private static final String TAG = "GameLocalStorageFeature";

    private static final String PARAMS_KEY = "key";
    private static final String PARAMS_VALUE = "value";
    private static final String PARAMS_DEFAULT = "default";

    /**
     * Sent as limitSize in getInfo's result.
     */
    private static final int KEY_LIMIT_SIZE = 1000;
    /**
     * Never holds an empty value. Setters remove the key for an empty value, and reads cache only
     * a non-empty stored value that differs from the request's default. Every access synchronizes
     * on the map itself.
     */
    private final Map<String, String> mCache = new HashMap<>();

    @Override
    public Executor getExecutor(Request request) {
        return EXECUTOR.INSTANCE;
    }

    /**
     * Holder class: the executor is created when this nested class is first initialized, which
     * happens on the first getExecutor call.
     */
    private static class EXECUTOR {
        private static final Executor INSTANCE = Executors.newSingleThreadExecutor();
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // An unknown action falls through and gets SUCCESS. The async handlers reply through the
        // callback and still return SUCCESS here.
        String action = request.getAction();
        if (ACTION_SET.equals(action)) {
            invokeSet(request);
        } else if (ACTION_GET.equals(action)) {
            invokeGet(request);
        } else if (ACTION_DELETE.equals(action)) {
            invokeDelete(request);
        } else if (ACTION_DELETE_SYNC.equals(action)) {
            return invokeDeleteSync(request);
        } else if (ACTION_CLEAR.equals(action)) {
            invokeClear(request);
        } else if (ACTION_CLEAR_SYNC.equals(action)) {
            return invokeClearSync(request);
        } else if (ACTION_GET_INFO.equals(action)) {
            invokeGetStorageInfo(request);
        } else if (ACTION_GET_INFO_SYNC.equals(action)) {
            return invokeGetStorageInfoSync(request);
        } else if (ACTION_SET_SYNC.equals(action)) {
            return invokeSetSync(request);
        } else if (ACTION_GET_SYNC.equals(action)) {
            return invokeGetSync(request);
        }

        return Response.SUCCESS;
    }

    /**
     * Always reads storage rather than the cache, then caches the result under key unless the
     * result is the default.
     */
    private void invokeGet(final Request request) throws JSONException {
        final long timestamp = System.currentTimeMillis();
        JSONObject rawParams = new JSONObject(request.getRawParams());
        // optString returns an empty string for a missing field. A missing key is therefore
        // rejected below, and a missing default becomes empty.
        String key = rawParams.optString(PARAMS_KEY);
        final String value;
        final String defValue;
        if (TextUtils.isEmpty(key)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "key not define"));
            return;
        }

        defValue =  rawParams.optString(PARAMS_DEFAULT);
        value = getValue(request, key, defValue);
        synchronized (mCache) {
            // Example: with 10 stored and a default of 0, the value 10 is cached. With nothing
            // stored, the result is the default 0 and nothing is cached.
            if (!value.equals(defValue)) {
                mCache.put(key, value);
            }
        }
        request.getCallback().callback(new Response(value));
        // The recorded size is the value's length in chars, or 0 for an empty value.
        FaqStatisticsManager.getInstance().recordReadFile(key, ACTION_GET, TextUtils.isEmpty(value) ? 0L : value.length(), timestamp);
    }

    /**
     * Returns column 0 of the first row, or the default when the cursor is null or empty. The
     * cursor is closed in every case.
     */
    private String handleCursor(Cursor cursor, String defalutValue) {
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defalutValue;
    }

    private Response invokeGetSync(final Request request) throws JSONException {
        final long timestamp = System.currentTimeMillis();
        JSONObject rawParams = new JSONObject(request.getRawParams());
        final String key = rawParams.optString(PARAMS_KEY);
        if (TextUtils.isEmpty(key)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "key not define");
        }

        String content;
        synchronized (mCache) {
            // A cache hit skips both storage and the read statistics. A missing entry falls
            // through to storage.
            content = mCache.get(key);
        }

        if (!TextUtils.isEmpty(content)) {
            return new Response(content);
        }

        String defValue = rawParams.optString(PARAMS_DEFAULT);
        String value = getValue(request, key, defValue);
        synchronized (mCache) {
            if (!value.equals(defValue)) {
                mCache.put(key, value);
            }
        }
        FaqStatisticsManager.getInstance().recordReadFile(key, ACTION_GET_SYNC, TextUtils.isEmpty(value) ? 0L : value.length(), timestamp);
        return new Response(value);
    }

    private void invokeSet(final Request request) throws JSONException {
        try {
            JSONObject rawParams = new JSONObject(request.getRawParams());
            final String key = rawParams.optString(PARAMS_KEY);
            if (TextUtils.isEmpty(key)) {
                request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "key not define"));
                return;
            }

            final String value = rawParams.optString(PARAMS_VALUE);
            synchronized (mCache) {
                // An empty value removes the key from the cache, while the empty string is still
                // passed on to storage.
                if (TextUtils.isEmpty(value)) {
                    mCache.remove(key);
                } else {
                    mCache.put(key, value);
                }
            }

            setValue(request, key, value);
            request.getCallback().callback(Response.SUCCESS);
        } catch (OutOfMemoryError e) {
            LogUtils.f(TAG, "OutOfMemoryError failed!");
            System.gc();
            System.runFinalization();
            request.getCallback().callback(Response.ERROR);
        } catch (Exception e) {
            LogUtils.e(TAG, "dispatchNetHandle failed", e);
            request.getCallback().callback(Response.ERROR);
        }
    }

    private Response invokeSetSync(final Request request) throws JSONException {
        JSONObject rawParams = new JSONObject(request.getRawParams());
        final String key = rawParams.optString(PARAMS_KEY);
        if (TextUtils.isEmpty(key)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "key not define");
        }

        final String value = rawParams.optString(PARAMS_VALUE);
        synchronized (mCache) {
            if (TextUtils.isEmpty(value)) {
                mCache.remove(key);
            } else {
                mCache.put(key, value);
            }
        }
        // The cache already holds the new non-empty value, so getStorageSync returns it even
        // before this queued write reaches storage.
        getExecutor(request).execute(new Runnable() {
            @Override
            public void run() {
                setValue(request, key, value);
            }
        });

        return Response.SUCCESS;
    }

    private void setStrorageReport(Request request, String value) {
        if (TextUtils.isEmpty(value)) return;
        // Reports only values longer than 1,048,576 chars (1024*1024), and only when the request
        // has an application context.
        if (value.length() > 1024 * 1024 && request.getApplicationContext() != null) {
            //异常日志上报
            Map<String, String> valuemap = new HashMap<String, String>();
            valuemap.put("Storagesize", value.length() + "");
            valuemap.put("package", GameRuntime.getInstance().getAppId());
            GameReportHelper.reportSingle(request.getApplicationContext().getContext(), "00269|068", valuemap, false);
        }
    }

    private void invokeDelete(final Request request) throws JSONException {
        JSONObject rawParams = new JSONObject(request.getRawParams());
        final String key = rawParams.optString(PARAMS_KEY);
        if (TextUtils.isEmpty(key)) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "key not define"));
            return;
        }

        synchronized (mCache) {
            mCache.remove(key);
        }

        delete(request, key);
        request.getCallback().callback(Response.SUCCESS);
    }

    private Response invokeDeleteSync(final Request request) throws JSONException {
        JSONObject rawParams = new JSONObject(request.getRawParams());
        final String key = rawParams.optString(PARAMS_KEY);
        if (TextUtils.isEmpty(key)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "key not define");
        }

        synchronized (mCache) {
            mCache.remove(key);
        }

        // The deletion reaches storage on the shared executor after this method has returned
        // SUCCESS.
        getExecutor(request).execute(new Runnable() {
            @Override
            public void run() {
                delete(request, key);
            }
        });
        return Response.SUCCESS;
    }

    private void invokeClear(Request request) {
        synchronized (mCache) {
            // The whole cache is dropped before storage is cleared.
            mCache.clear();
        }
        clean(request);
        request.getCallback().callback(Response.SUCCESS);
    }

    private Response invokeClearSync(final Request request) {
        synchronized (mCache) {
            mCache.clear();
        }
        getExecutor(request).execute(new Runnable() {
            @Override
            public void run() {
                clean(request);
            }
        });

        return Response.SUCCESS;
    }

    private void invokeGetStorageInfo(Request request) throws JSONException {
        String info = getInfo(request);
        Response response = new Response(info);
        request.getCallback().callback(response);
    }

    private Response invokeGetStorageInfoSync(Request request) throws JSONException {
        String info = getInfo(request);
        // The sync variant parses the info string back into a JSONObject, while the async variant
        // replies with the string itself.
        return new Response(new JSONObject(info));
    }

    private String getValue(final Request request, String key, String defValue) {
        String value = getStorage(request).get(key);
        // An empty stored value is treated like a missing one and yields the default.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return defValue;
    }

    private void setValue(final Request request, String key, String value) {
        getStorage(request).set(key, value);
        // The factory is notified after every write, delete or clear has been applied to storage.
        GameStorageFactory.getInstance().notifyStorageRefresh();
    }

    private void clean(Request request) {
        getStorage(request).clear();
        GameStorageFactory.getInstance().notifyStorageRefresh();
    }

    private void delete(Request request, String key) {
        getStorage(request).delete(key);
        GameStorageFactory.getInstance().notifyStorageRefresh();
    }

    private String getInfo(final Request request) throws JSONException {
        String[] keys = getStorage(request).allKeys();
        JSONArray arrays = new JSONArray();
        // currentSize counts every returned key, including empty ones that are left out of the
        // keys array. For a, empty and b, the array holds a and b and currentSize is 3.
        int size = 0;
        if (keys != null) {
            size = keys.length;

            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    arrays.put(key);
                }
            }
        }

        JSONObject object = new JSONObject();
        object.put("keys", arrays);
        object.put("currentSize", size);
        object.put("limitSize", KEY_LIMIT_SIZE);
        return object.toString();
    }

    private GameLocalStorage getStorage(Request request) {
        // A storage instance is requested from the factory on every call, using the request's
        // application context.
        return GameStorageFactory.getInstance().create(
                request.getApplicationContext());
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
