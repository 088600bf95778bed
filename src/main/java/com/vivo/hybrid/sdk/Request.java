/*
 * Describes one call to the hybrid container: a request key, the caller package, an optional
 * action and timeout, and a map of typed parameters. Each new request takes a process-wide id from
 * an AtomicInteger, and id, key and package together define equality. toJsonString() flattens the
 * request into JSON under "Request_" keys, and fromJsonString() rebuilds it. Parameters come back
 * only as String or String[] values, so the typed getters receive text and pass it to
 * ParamConverter.
 */
package com.vivo.hybrid.sdk;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.LogUtils;

/**
 * 容器通信请求
 */
public class Request {

    private static final String TAG = "SDK.HybridRequest";
    static final String REQUEST_REGISTER_CLIENT = "registerClient";
    /**
     * Returned by getTimeout() when no positive timeout was set.
     */
    private static final long DEFAULT_CALLBACK_TIMEOUT = 30000;
    // separator used to flatten String[] params into a single string
    private static final String SPLIT_TAG = "__@@__";
    /**
     * Starts at 1 and is incremented before use, so the first generated id is 2. incrementAndGet
     * keeps concurrently created requests from sharing an id.
     */
    private static AtomicInteger sId = new AtomicInteger(1);
    private int mId;
    private String mRequestKey;
    private String mClientPkg;
    private long mTimeout;
    /**
     * Keyed by parameter name. A second addParam with the same key replaces the earlier value,
     * whatever its type.
     */
    private Map<String, Object> mParams = new HashMap<>();
    private String mAction;
    /**
     * Only stored and returned by setReused and getReused here.
     */
    private boolean mReused = false;

    /**
     * Used by fromJsonString() to restore a request under its serialised id without drawing a new
     * one.
     */
    protected Request(int id, String requestKey, String clientPkg) {
        this.mId = id;
        this.mRequestKey = requestKey;
        this.mClientPkg = clientPkg;
    }

    /**
     * 使用请求中有业务方对应的requestKey.
     *
     * @param requestKey 请求中与业务方约定的此次请求须要调用的唯一标志
     */
    public Request(String requestKey) {
        // mClientPkg stays null here until setClientPkg() fills it.
        this.mId = generateId();
        this.mRequestKey = requestKey;
    }

    protected Request(String requestKey, String clientPkg) {
        this.mId = generateId();
        this.mRequestKey = requestKey;
        this.mClientPkg = clientPkg;
    }

    int getId() {
        return mId;
    }

    protected String getRequestKey() {
        return mRequestKey;
    }

    void setClientPkg(String clientPkg) {
        this.mClientPkg = clientPkg;
    }

    protected String getClientPkg() {
        return mClientPkg;
    }

    protected void setTimeout(long timeout) {
        this.mTimeout = timeout;
    }

    long getTimeout() {
        // Zero or negative means "not set": setTimeout(0) reads back 30000 and setTimeout(5000)
        // reads back 5000. getOriginTimeout() returns the raw value.
        return mTimeout <= 0 ? DEFAULT_CALLBACK_TIMEOUT : mTimeout;
    }

    long getOriginTimeout() {
        return mTimeout;
    }

    public void setReused(boolean reused) {
        this.mReused = reused;
    }

    public boolean getReused() {
        return mReused;
    }

    public String getAction() {
        return mAction;
    }

    /**
     * 设置连接动作类型
     *
     * @param action 连接动作类型
     */
    public void setAction(String action) {
        // Empty input is ignored, so once an action is set this setter cannot clear it.
        if (!TextUtils.isEmpty(action)) {
            this.mAction = action;
        }
    }

    public void addParam(String key, boolean value) {
        // An empty key is dropped without logging.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mParams.put(key, value);
    }

    public void addParam(String key, double value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mParams.put(key, value);
    }

    public void addParam(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mParams.put(key, value);
    }

    public void addParam(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mParams.put(key, value);
    }

    public void addParam(String key, String value) {
        // Unlike the numeric overloads, an empty string value is also dropped, so a key can never
        // be set to "".
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        mParams.put(key, value);
    }

    public void addParam(String key, String[] value) {
        // A zero-length array is stored, but it serialises to "" and so fromJsonString() drops it.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        mParams.put(key, value);
    }

    public void addParam(String key, HybridMessage value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            mParams.put(key, value);
        } else {
            LogUtils.error(TAG, "addParam fail for key or value is null");
        }
    }

    public boolean getBoolean(String key) {
        Object value = mParams.get(key);
        java.lang.Boolean bl = ParamConverter.toBoolean(value);
        // When the converter yields null, the call logs and falls back to false. The numeric
        // getters below do the same with 0.
        if (bl == null) {
            LogUtils.error(TAG, "getBoolean, type missed, value = " + value + ", key = " + key);
            bl = false;
        }
        return bl;
    }

    public double getDouble(String key) {
        Object value = mParams.get(key);
        java.lang.Double bl = ParamConverter.toDouble(value);
        if (bl == null) {
            LogUtils.error(TAG, "getDouble, type missed, value = " + value + ", key = " + key);
            bl = 0.0;
        }
        return bl;
    }

    public int getInt(String key) {
        Object value = mParams.get(key);
        java.lang.Integer bl = ParamConverter.toInt(value);
        if (bl == null) {
            LogUtils.error(TAG, "getInt, type missed, value = " + value + ", key = " + key);
            bl = 0;
        }
        return bl;
    }

    public long getLong(String key) {
        Object value = mParams.get(key);
        java.lang.Long bl = ParamConverter.toLong(value);
        if (bl == null) {
            LogUtils.error(TAG, "getLong, type missed, value = " + value + ", key = " + key);
            bl = 0L;
        }
        return bl;
    }

    public HybridMessage getHybridMessage(String key) {
        Object value = mParams.get(key);
        HybridMessage message = ParamConverter.toHybridMessage(value);
        // Unlike the primitive getters, this getter and the string getters below return null on a
        // miss, after logging.
        if (message == null) {
            LogUtils.error(TAG, "getHybridMessage, type missed, value = " + value + ", key = " + key);
        }
        return message;
    }

    public String getString(String key) {
        Object value = mParams.get(key);
        String stringValue = ParamConverter.toStringValue(value);
        if (stringValue == null) {
            LogUtils.error(TAG, "getString, type missed, value = " + value + ", key = " + key);
        }
        return stringValue;
    }

    public String[] getStringArray(String key) {
        Object value = mParams.get(key);
        java.lang.String[] bl = ParamConverter.toStringArray(value);
        if (bl == null) {
            LogUtils.error(TAG, "getString, type missed, value = " + value + ", key = " + key);
        }
        return bl;
    }

    protected String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Request_mId", mId);
            jsonObject.put("Request_mRequestKey", mRequestKey);
            jsonObject.put("Request_mClientPkg", mClientPkg);
            // The raw timeout is written, not the 30000 default, so after a round trip the timeout
            // still reads as "not set".
            jsonObject.put("Request_mTimeout", mTimeout);
            if (!TextUtils.isEmpty(mAction)) {
                jsonObject.put("Request_mAction", mAction);
            }
            if (mParams != null && mParams.size() > 0) {
                JSONObject paramsJsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                    String key = entry.getKey();
                    Object paramValue = entry.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        // Each element is followed by SPLIT_TAG, so {"a","b"} becomes
                        // "a__@@__b__@@__". Even a one-element array carries the marker that
                        // fromJsonString() looks for.
                        if (paramValue instanceof String[]) {
                            StringBuilder altjString = new StringBuilder();
                            String[] altjStringList = (String[]) paramValue;
                            for (int i = 0; i < altjStringList.length; ++i) {
                                altjString.append(altjStringList[i]);
                                altjString.append(SPLIT_TAG);
                            }
                            paramsJsonObject.put(key, altjString.toString());
                        } else if (paramValue instanceof HybridMessage) {
                            // A message is nested as its own JSON text, so fromJsonString() gives
                            // it back as a plain String.
                            paramsJsonObject.put(key, ((HybridMessage) paramValue).toJsonString());
                        } else {
                            // Booleans and numbers are written as JSON values here, but optString
                            // reads them back as their text.
                            paramsJsonObject.put(key, paramValue);
                        }
                    }
                }
                // The params object is left out rather than written empty.
                if (paramsJsonObject.length() > 0) {
                    jsonObject.put("Request_mParams", paramsJsonObject);
                }
            }
        } catch (JSONException ae) {
            LogUtils.error(TAG, "toJsonString JSONException: ", ae);
        }
        return jsonObject.toString();
    }

    static Request fromJsonString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int id = jsonObject.optInt("Request_mId");
            String requestKey = jsonObject.optString("Request_mRequestKey");
            String clientPkg = jsonObject.optString("Request_mClientPkg");
            long timeout = jsonObject.optLong("Request_mTimeout");
            JSONObject paramsJsonObject = jsonObject.optJSONObject("Request_mParams");
            String action = jsonObject.optString("Request_mAction");
            // A missing "Request_mId" reads as 0 and passes. A missing key or package rejects the
            // whole text, and the method returns null.
            if (id >= 0 && !TextUtils.isEmpty(requestKey) && !TextUtils.isEmpty(clientPkg)) {
                Request request = new Request(id, requestKey, clientPkg);
                if (!TextUtils.isEmpty(action)) {
                    request.setAction(action);
                }
                // Restored even when 0, so getTimeout() again falls back to the default.
                request.setTimeout(timeout);
                if (paramsJsonObject != null) {
                    Iterator<String> iterator = paramsJsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = paramsJsonObject.optString(key);
                        // Empty values are skipped, matching addParam's refusal of empty strings.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            // Any value containing the marker becomes an array, including a plain
                            // string parameter that happened to contain it. split drops trailing
                            // empty strings, so "a__@@__b__@@__" yields {"a","b"}. The marker has
                            // no regex metacharacters, so it matches literally.
                            if (value.contains(SPLIT_TAG)) {
                                request.addParam(key, value.split(SPLIT_TAG));
                            } else {
                                request.addParam(key, value);
                            }
                        }
                    }
                }
                return request;
            } else {
                LogUtils.error(TAG, "id, requestKey or clientPkg not satisfying the conditions");
            }
        } catch (JSONException ae) {
            LogUtils.error(TAG, "fromJsonString exception: ", ae);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Request)) {
            return false;
        }

        Request request = (Request) obj;
        // Timeout, action and params are ignored; equals and hashCode() both use only id, key and
        // package.
        return this.mId == request.getId()
                && this.mRequestKey.equals(request.mRequestKey)
                && this.mClientPkg.equals(request.mClientPkg);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{mId, mRequestKey, mClientPkg});
    }

    @Override
    public String toString() {
        return "Request{" +
                "mId = " + mId +
                ", mRequestKey = " + mRequestKey +
                ", mClientPkg = " + mClientPkg +
                ", mTimeout = " + mTimeout +
                '}';
    }

    private static int generateId() {
        return sId.incrementAndGet();
    }
}
