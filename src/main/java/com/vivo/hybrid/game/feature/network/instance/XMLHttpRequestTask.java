/*
 * Runs one XMLHttpRequest-style HTTP exchange for game scripts on top of OkHttp. open() checks and
 * stores the URL and method. setRequestHeader() collects headers, and send() turns them plus the
 * "data" param into an OkHttp request and enqueues it. The inner callback then fills status,
 * headers and body on OkHttp's thread and reports events to the listener with a fixed numeric
 * code. Calls must go open() then send(); send() does nothing while no method is stored. Atomic
 * flags and readyState (0 unsent, 1 opened, 4 done) let abort() and timeouts stop a late response
 * from firing more events.
 */
package com.vivo.hybrid.game.feature.network.instance;

import android.text.TextUtils;

import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.network.GameXMLHttpRequestFeature;
import com.vivo.hybrid.game.feature.network.XhrCallbackContextListener;
import com.vivo.hybrid.game.feature.network.bridge.GameWebInstanceManager;
import com.vivo.hybrid.game.feature.network.utils.XMLHttpRequestConfig;
import com.vivo.hybrid.game.jsruntime.CachedResponse;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.ParamsRequest;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.jsruntime.nettip.NetworkMonitorManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.net.HttpConfig;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.JavaSerializeArray;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.JavaSerializeObject;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeArray;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeException;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeHelper;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeObject;
import com.vivo.hybrid.game.runtime.hapjs.runtime.inspect.InspectorManager;
import com.vivo.hybrid.game.utils.IpUtils;
import com.vivo.logging.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as one managed instance; the manager's release() goes through abort(), so a task that is
 * still loading is cancelled with the usual abort events.
 */
public class XMLHttpRequestTask implements GameWebInstanceManager.IInstance {
    /**
     * Key in the send params whose value becomes the query string for bodiless methods or the body
     * otherwise.
     */
    private static final String ALLIANCE_READ_KEY = "data";
    public static final String TAG = "GameXMLHttpRequestTask";
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
    private static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
    private static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
    private static final String DEFAULT_CHARSET = "utf-8";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CHARSET = "charset";
    private static final String HEADER_KV_SEPARATOR = ": ";
    private static final String HEADER_VALUES_SEPARATOR = ", ";
    private static final String PARAMS_TEXT = "text";
    private static final String ACCEPT_ENCODING_IDENTITY = "identity";

    // 响应的 URL
    public String responseURL;
    // 返回的状态值
    public int status;
    // 状态值文字信息
    public String statusText;
    // 使用 XMLHttpRequest 发送请求时的头部列表。
    public SerializeObject requestHeader = new JavaSerializeObject();
    /**
     * Guards requestHeader between setRequestHeader() and getRequestHeaders(), which reads it and
     * then drops it.
     */
    private final Object mRequestHeaderLock = new Object();
    // 两次通信最大间隔
    public long timeoutInMilliseconds = 0;
    public boolean withCredentials;
    /**
     * Accepted values are "text", "json" and "arraybuffer"; send() copies it into the callback, so
     * it picks how the body is read, while getResponse() reads the current value.
     */
    public String responseType = "text";
    // 当前请求的响应内容。如果请求已经完成，则响应内容使用的编码由头部 Content-Type 指定。
    public String responseText;
    public String responseXML;
    public String overrideMimeType;
    // 状态值
    private AtomicInteger readyState = new AtomicInteger(0);

    /**
     * Set by abort() and cleared by open(); send() and onResponse() check it to cancel or drop the
     * call.
     */
    private AtomicBoolean mIsAbort = new AtomicBoolean(false);

    /**
     * abort() does nothing until send() has fired onloadstart and set this.
     */
    private AtomicBoolean mIsLoadStart = new AtomicBoolean(false);
    private AtomicBoolean mIsLoadEnd = new AtomicBoolean(false);
    private AtomicBoolean mIsDiscardedByReset = new AtomicBoolean(false);
    /**
     * Stops handleTimeout() from firing twice for one request; open() clears it.
     */
    private AtomicBoolean mIsTimeout = new AtomicBoolean(false);
    /**
     * Set by onResponse() for any real HTTP status code; it is not set again on failures.
     */
    private AtomicBoolean mIsSucceed = new AtomicBoolean(false);

    private String url;
    private String method;
    private Headers responseHeaders;
    /**
     * Raw body for non-text response types; dispose() clears it.
     */
    private byte[] responseData;

    /**
     * The call now running, which abort() cancels.
     */
    protected Call mCall;
    private boolean errorFlag;
    private XhrCallbackContextListener mCallbackContextListener;

    // metrics info
    private long mRequestStartTime;

    public XMLHttpRequestTask(XhrCallbackContextListener callbackContextListener) {
        mCallbackContextListener = callbackContextListener;
    }

    public int getReadyState() {
        return readyState.get();
    }

    /**
     * Fires onreadystatechange only on a real change, so setting 4 twice reports once; code that
     * must change state silently writes readyState directly.
     */
    public void setReadyState(int newState) {
        if (this.readyState.get() != newState) {
            this.readyState.set(newState);
            this.onReadyStateChange();
        }
    }

    /**
     * Chooses in this order: overrideMimeType, then the response Content-Type, then "text". Before
     * any response the header lookup returns null, so the result is "text".
     */
    public String getMimeType() {
        if (!TextUtils.isEmpty(overrideMimeType)) return overrideMimeType;
        String mimeType = getResponseHeader(HEADER_CONTENT_TYPE);
        if (TextUtils.isEmpty(mimeType)) {
            return "text";
        }
        return mimeType;
    }

    /**
     * Wraps the raw bytes for the "arraybuffer" response type.
     */
    public Response getResponseData() {
        return new CachedResponse(responseData, null);
    }

    public Response getResponseText() {
        return new Response(responseText);
    }

    public Response getResponseNull() {
        return new Response(null);
    }

    /**
     * "text" returns responseText in any state, so it may be null before completion. Other types
     * give null until readyState is 4. For "json", nextValue() parses any JSON value: "[1,2]"
     * gives an array and "42" a number. A parse error is logged and gives null.
     */
    public Response getResponse() {
        if ("text".equals(responseType)) {
            return getResponseText();
        } else if (getReadyState() != 4) {
            return getResponseNull();
        } else if ("json".equals(responseType)) {
            try {
                JSONTokener jsonParser = new JSONTokener(responseText);
                Object responseJSON = jsonParser.nextValue();
                if (responseJSON != null) {
                    return new Response(responseJSON);
                }
            } catch (JSONException e) {
                LogUtils.logError(TAG, "parse JSON error", e);
            }
            return getResponseNull();
        } else if ("arraybuffer".equals(responseType)) {
            return getResponseData();
        } else {
            LogUtils.logWtf(TAG, "Invalid response type");
            return getResponseNull();
        }
    }

    /**
     * Order matters. The task is marked aborted, set to 4 (firing onreadystatechange), cancelled,
     * then onabort and onloadend fire. Last, readyState returns to 0 with no event, so open() is
     * allowed again and a late onResponse() is dropped.
     */
    public void abort() {
        if (!mIsLoadStart.get()) {
            return;
        }
        LogUtils.logInfo(TAG, "abort task mCall is null?" + (mCall == null));
        mIsAbort.set(true);
        setReadyState(4);

        if (mCall != null) {
            mCall.cancel();
        }
        onAbort();
        mIsLoadEnd.set(true);
        onLoadEnd();

        // Written directly so no second onreadystatechange fires after onloadend.
        readyState.set(0);
        deleteXhrCache();
    }

    /**
     * Accepted only from state 0 or 4. A missing url makes getString throw, which is caught and
     * returns ERROR. The method defaults to GET and is upper-cased before the support check, so
     * "post" is checked as "POST". On success, status and the abort and timeout flags are reset
     * and the state moves to 1.
     */
    public Response open(Request request) {
        mRequestStartTime = System.currentTimeMillis();
        // 只有在 UNSENT(未打开) 或 DONE(请求完成)状态下才能进行 open 操作
        if (readyState.get() != 0 && readyState.get() != 4) {
            LogUtils.logWtf(TAG, "readyState is not UNSENT or DONE.");
            return Response.ERROR;
        }

        try {
            SerializeObject serializeParams = request.getSerializeParams();
            url = serializeParams.getString("url");
            LogUtils.logInfo(TAG, "XMLHttpRequest::open, url:" + url);
            method = serializeParams.optString("method", "GET");
            if (TextUtils.isEmpty(method)) {
                LogUtils.logWtf(TAG, "method is undefined.");
                return Response.ERROR;
            }
            method = method.toUpperCase();
            if (!GameXMLHttpRequestFeature.SUPPORT_METHODS.contains(method)) {
                LogUtils.logWtf(TAG, "do not support method : " + method);
                return Response.ERROR;
            }
            status = 0;
            mIsAbort.set(false);
            mIsTimeout.set(false);
            setReadyState(1);
            return Response.SUCCESS;
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "fail to parse method or url");
            return Response.ERROR;
        }
    }

    /**
     * Needs open() to have stored a method. OkHttp's HttpMethod decides whether a body is allowed.
     * For GET and HEAD the data goes into the query string. Other methods also read a binary
     * buffer from the request, which must be a ParamsRequest. Any exception thrown while building
     * or enqueueing is turned into onerror plus onloadend. Nothing is thrown to the caller.
     */
    public void send(Request request) {
        long startTime = System.nanoTime();
        LogUtils.logInfo(TAG, "XMLHttpRequest::send, url:" + url);
        if (TextUtils.isEmpty(method)) {
            return;
        }
        try {
            final String packageName = request.getApplicationContext().getPackage();
            Object objData = request.getSerializeParams().opt(ALLIANCE_READ_KEY);
            LogUtils.logInfo(TAG, url + "");
            LogUtils.logInfo(TAG, String.format("XMLHttpRequest::send, url: %s method: %s\n", url, method));
            okhttp3.Request okRequest;
            if (!HttpMethod.permitsRequestBody(method)) {
                LogUtils.logInfo(TAG, "XMLHttpRequest::send, getGetRequest");
                okRequest = getGetRequest(url, objData, method);
            } else {
                LogUtils.logInfo(TAG, "XMLHttpRequest::send, getPostRequest");
                byte[] bytes = ((ParamsRequest) request).getBuffer(PARAMS_TEXT);
                okRequest = getPostRequest(url, objData, method, packageName, bytes);
            }
            // The client is picked per send, so a timeout set after open() but before send() still
            // applies.
            OkHttpClient okHttpClient = timeoutInMilliseconds > 0 ? XMLHttpRequestConfig.get().getOkHttpClient(timeoutInMilliseconds) : XMLHttpRequestConfig.get().getOkHttpClient();
            mCall = okHttpClient.newCall(okRequest);
            // enqueue() returns at once; the response arrives later on an OkHttp worker thread
            // through the callback.
            mCall.enqueue(new XMLHttpRequestCallbackImpl(request, responseType, mRequestStartTime));

            // If the task is already marked aborted, the call just enqueued is cancelled, and its
            // onFailure() returns early because isCanceled() is true.
            if (mIsAbort.get()) {
                LogUtils.logInfo(TAG, "RequestTask.execute() abort request task");
                mCall.cancel();
            }
            // onloadstart fires and mIsLoadStart is set only after the call is queued; before
            // this, abort() has no effect.
            onLoadStart();
            mIsLoadStart.set(true);
            // 启动网络性能拦截
            HttpConfig.get().reportNetwork(TAG, url);
        } catch (Exception e) {
            LogUtils.logError(TAG, "XMLHttpRequest::send, fail to send request: ", e);
            LogUtils.logInfo(TAG, "Response failed, error buffer: HttpURLConnetcion init failed\n");
            handleGenericError(null);
        }
        long endTime = System.nanoTime();
        long totalCostTime = endTime - startTime;
        LogUtils.logInfo(TAG, String.format("XMLHttpRequest::send, url: %s cost time: %d", url, totalCostTime));
    }

    /**
     * OkHttp requires a null body for bodiless methods; the data is moved into the URL instead.
     */
    private okhttp3.Request getGetRequest(String url, Object objData, String method) throws SerializeException, UnsupportedEncodingException {
        return new okhttp3.Request.Builder()
                .url(appendParamsToUrl(url, objData))
                .method(method, null)
                .headers(getRequestHeaders())
                .build();
    }

    /**
     * The headers are built once and used twice: for the body's media type and for the request
     * itself.
     */
    private okhttp3.Request getPostRequest(String url, Object objData, String method, String pkgName, byte[] bytes) throws UnsupportedEncodingException, SerializeException {
        Headers requestHeaders = getRequestHeaders();
        return new okhttp3.Request.Builder()
                .url(url)
                .method(method, getSimplePostBody(requestHeaders, objData, bytes))
                .headers(requestHeaders)
                .build();
    }

    /**
     * Runs under the header lock. In debug mode a "requestId" header of the form
     * "request-<objectId>" is added and reported to the inspector first. Array values are joined
     * with commas, so ["a","b"] becomes "a,b". Headers.Builder.get matches names without regard to
     * case, so a script's "content-type" counts and blocks the form-urlencoded default.
     */
    private Headers getRequestHeaders() throws SerializeException {
        synchronized (mRequestHeaderLock) {
            Headers.Builder headerBuilder = new Headers.Builder();
            // 调试模式时，注入http请求头信息
            if (DebugManager.getInstance().isDebugMode() && mCallbackContextListener != null) {
                String requestId = "request-" + mCallbackContextListener.getObjectId();
                LogUtils.logInfo(TAG, "JavaObjectUtil url:" + url + " requestId:" + requestId);
                headerBuilder.add("requestId", requestId);
                InspectorManager.getInstance().interceptReportPre(url, requestId);
            }

            // Happens after an earlier send() used up the headers and no setRequestHeader() call
            // created new ones; only the default Content-Type is sent.
            if (requestHeader == null) {
                LogUtils.logInfo(TAG, "identity getHeaders no headers : " + url);
                return headerBuilder.add(HEADER_CONTENT_TYPE, CONTENT_TYPE_FORM_URLENCODED).build();
            }
            LogUtils.logInfo(TAG, "getHeaders from jsonHeader");
            for (String key : requestHeader.keySet()) {
                Object value = requestHeader.opt(key);
                if (value instanceof SerializeArray) {
                    StringBuilder builder = new StringBuilder();
                    SerializeArray values = (SerializeArray) value;
                    for (int i = 0; i < values.length(); i++) {
                        builder.append(i == values.length() - 1 ? values.getString(i) : values.getString(i).concat(","));
                    }
                    headerBuilder.add(key, builder.toString());
                } else {
                    headerBuilder.add(key, SerializeHelper.toString(value, ""));
                }
            }
            String contentType = headerBuilder.get(HEADER_CONTENT_TYPE);
            if (TextUtils.isEmpty(contentType)) {
                LogUtils.logInfo(TAG, "add default content type");
                headerBuilder.add(HEADER_CONTENT_TYPE, CONTENT_TYPE_FORM_URLENCODED);
            }
            // 消费掉requestHeader
            requestHeader = null;
            return headerBuilder.build();
        }
    }

    private String appendParamsToUrl(String url, Object objData) throws UnsupportedEncodingException {
        if (objData == null) {
            LogUtils.logInfo(TAG, "appendParamsToUrl no params");
            return url;
        }
        if (objData instanceof SerializeObject) {
            String textParams = joinParams((SerializeObject) objData);
            LogUtils.logInfo(TAG, "appendParamsToUrl url=" + url + " textParams=" + textParams);
            if (url.contains("?")) {
                return url + "&" + textParams;
            }
            return url + "?" + textParams;
        } else if (objData instanceof String && !TextUtils.isEmpty((String) objData)) {
            LogUtils.logInfo(TAG, "appendParamsToUrl url=" + url + " textParams=" + objData);
            if (url.contains("?")) {
                return url + "&" + objData;
            }
            return url + "?" + objData;
        }

        LogUtils.logInfo(TAG, "appendParamsToUrl no params");
        return url;
    }

    /**
     * Neither data nor bytes gives an empty body with no media type. Otherwise object data is
     * checked first, then bytes, then a non-empty string, then anything else as text.
     * getRequestHeaders() normally supplies a Content-Type, so with no script header an object
     * such as {a:1} is sent form-encoded as "a=1". The JSON defaults apply only when the header
     * value is empty. Any exception or OutOfMemoryError gives a null body. OkHttp then rejects
     * methods that need a body, and send() reports an error.
     */
    private RequestBody getSimplePostBody(Headers headers, Object objData, byte[] bytes) throws UnsupportedEncodingException {
        RequestBody requestBody = null;
        try {
            LogUtils.logInfo(TAG, "getSimplePost ");
            if (objData == null && (bytes == null || bytes.length == 0)) {
                LogUtils.logInfo(TAG, "getSimplePost no objData");
                requestBody = RequestBody.create(null, "");
            } else {
                String contentType = headers.get(HEADER_CONTENT_TYPE);
                if (objData != null && objData instanceof SerializeObject) {
                    LogUtils.logInfo(TAG, "getSimplePost objData is SerializeObject, contentType=" + contentType);
                    if (TextUtils.isEmpty(contentType)) {
                        contentType = CONTENT_TYPE_JSON;
                    }
                    // Any type other than form-urlencoded, including text/plain, sends the object
                    // as JSON text.
                    if (!CONTENT_TYPE_FORM_URLENCODED.equalsIgnoreCase(contentType)) {
                        JSONObject jsonObject = ((SerializeObject) objData).toJSONObject();
                        requestBody = RequestBody.create(MediaType.parse(contentType), (jsonObject != null ? jsonObject.toString() : ""));
                    } else {
                        String textData = joinParams((SerializeObject) objData);
                        requestBody = RequestBody.create(MediaType.parse(CONTENT_TYPE_FORM_URLENCODED), textData);
                    }
                } else if (bytes != null && bytes.length > 0) {
                    LogUtils.logInfo(TAG, "getSimplePost objData is ArrayBuffer, contentType=" + contentType);
                    requestBody = RequestBody.create(MediaType.parse(TextUtils.isEmpty(contentType) ? CONTENT_TYPE_JSON : contentType), bytes);
                } else if (objData != null && objData instanceof String && !TextUtils.isEmpty((String) objData)) { // if xhr body send text
                    LogUtils.logInfo(TAG, "getSimplePost objData is SerializeObject, contentType=" + contentType);
                    if (TextUtils.isEmpty(contentType)) {
                        contentType = CONTENT_TYPE_JSON;
                    }
                    // Both branches send the string unchanged; only the media type differs.
                    if (!CONTENT_TYPE_FORM_URLENCODED.equalsIgnoreCase(contentType)) {
                        requestBody = RequestBody.create(MediaType.parse(contentType), (String) objData);
                    } else {
                        String textData = (String) objData;
                        requestBody = RequestBody.create(MediaType.parse(CONTENT_TYPE_FORM_URLENCODED), textData);
                    }
                } else { // plain text
                    // Reached for data such as numbers or booleans; toString().getBytes() uses the
                    // platform default charset.
                    requestBody = RequestBody.create(MediaType.parse(TextUtils.isEmpty(contentType) ? CONTENT_TYPE_TEXT_PLAIN : contentType), objData.toString().getBytes());
                }
            }
        } catch ( OutOfMemoryError ex ) {
            LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
            System.gc();
            System.runFinalization();
        } catch ( Exception e ) {
            LogUtils.logWtf(TAG, "Exception occur!");
        }
        return requestBody;
    }

    /**
     * Each value is read with optString and both name and value are encoded as UTF-8, so {q:"a&b"}
     * becomes "q=a%26b". Pairs follow keySet order and an empty object gives "".
     */
    private String joinParams(SerializeObject objData) throws UnsupportedEncodingException {
        StringBuilder urlBuilder = new StringBuilder();
        for (String paramName : objData.keySet()) {
            if (urlBuilder.length() > 0) {
                urlBuilder.append('&');
            }
            String paramValue = objData.optString(paramName);
            urlBuilder.append(URLEncoder.encode(paramName, DEFAULT_CHARSET));
            urlBuilder.append("=");
            urlBuilder.append(URLEncoder.encode(paramValue, DEFAULT_CHARSET));
        }
        LogUtils.logInfo(TAG, "joinParams get params=" + urlBuilder.toString());
        return urlBuilder.toString();
    }

    /**
     * Clears the status fields and fires onerror then onloadend, but leaves readyState as it is.
     * The exception argument is not used.
     */
    private void handleGenericError(Exception e) {
        errorFlag = true;
        status = 0;
        statusText = null;
        onError();
        mIsLoadEnd.set(true);
        onLoadEnd();
        deleteXhrCache();
    }

    /**
     * Order: ontimeout, a silent reset to 0 so a late response is dropped, then onerror and
     * onloadend, then cache removal.
     */
    private void handleTimeout() {
        if (mIsTimeout.get()) { //防止onError和onTimeout重复触发
            return;
        }
        mIsTimeout.set(true);
        onTimeout();
        readyState.set(0);
        mIsLoadEnd.set(true);
        onError(); //okhttp在超时时没有触发onError,此处填补
        onLoadEnd();
        deleteXhrCache();
    }

    /**
     * Gives one line per header name, "name: v1, v2", each ending in "\n". OkHttp's toMultimap
     * lower-cases names, so two Set-Cookie headers give "set-cookie: a=1, b=2". Returns null
     * before any response has arrived.
     */
    public String getAllResponseHeaders() {
        try {
            if (responseHeaders == null) {
                return null;
            }
            Map<String, List<String>> map = responseHeaders.toMultimap();
            if (map == null) {
                return null;
            }
            StringBuffer responseHeaderString = new StringBuffer();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                String entryKey = entry.getKey();
                if (entryKey == null) { // invalid headers
                    responseHeaderString.append(listToString(entry.getValue(), HEADER_VALUES_SEPARATOR));
                    responseHeaderString.append("\n");
                } else {
                    responseHeaderString.append(entryKey).append(HEADER_KV_SEPARATOR).
                            append(listToString(entry.getValue(), HEADER_VALUES_SEPARATOR));
                    responseHeaderString.append("\n");
                }
            }
            return responseHeaderString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWtf(TAG, "getResponseHeaders:" + e.toString());
            return null;
        }
    }

    /**
     * The name is lower-cased to match toMultimap's keys. Before any response, responseHeaders is
     * null; the resulting exception is caught and null is returned.
     */
    public String getResponseHeader(String header) {
        if (header == null) return null;
        try {
            Map<String, List<String>> map;
            map = responseHeaders.toMultimap();
            header = header.toLowerCase(Locale.US);
            if (map != null && header != null && map.get(header) != null) {
                return listToString(map.get(header), HEADER_VALUES_SEPARATOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWtf(TAG, "getResponseHeaders:" + e.toString());
            return null;
        }
        return null;
    }

    /**
     * The first value for a key is stored as a string; a repeat turns it into an array and
     * appends. So "Accept: a" then "Accept: b" are sent as "a,b". Keys match exactly, so "Accept"
     * and "accept" stay apart, and empty keys are ignored.
     */
    public void setRequestHeader(String key, String value) {
        synchronized (mRequestHeaderLock) {
            if (!TextUtils.isEmpty(key)) {
                if (requestHeader == null) {
                    requestHeader = new JavaSerializeObject();
                }
                Object objValue = requestHeader.opt(key);
                if (objValue == null) {
                    requestHeader.put(key, value);
                } else {
                    SerializeArray values;
                    if (objValue instanceof SerializeArray) {
                        values = (SerializeArray) objValue;
                    } else if (objValue instanceof String) {
                        values = new JavaSerializeArray();
                        values.put((String) objValue);
                        requestHeader.put(key, values);
                    } else {
                        // An existing value that is neither a string nor an array is kept, and the
                        // new value is dropped.
                        return;
                    }
                    values.put(value);
                }
            }
        }
    }

    @Override
    public void release() {
        abort();
    }

    /**
     * Hands the event name and its code to the listener; with no listener the event is dropped.
     */
    private void runCallbackContext(String func, int status, Object data) {
        if (mCallbackContextListener != null) {
            mCallbackContextListener.onRunCallbackContext(func, status, data);
        }
    }

    /**
     * Event codes passed on: onloadstart 1, onload 2, onloadend 3, onreadystatechange 4, onabort
     * 5, onerror 6, onprogress 7, ontimeout 8.
     */
    private void onLoadStart() {
        LogUtils.logInfo(TAG, "XMLHttpRequest::onLoadStart, url:" + url);
        runCallbackContext("onloadstart", 1, null);
    }

    private void onLoad() {
        LogUtils.logInfo(TAG, "XMLHttpRequest::onLoad, url:" + url);
        runCallbackContext("onload", 2, null);
    }

    private void onLoadEnd() {
        LogUtils.logInfo(TAG, "XMLHttpRequest::onLoadEnd, url:" + url);
        runCallbackContext("onloadend", 3, null);
    }

    private void onReadyStateChange() {
        LogUtils.logInfo(TAG, "XMLHttpRequest::onReadyStateChange, url:" + url);
        runCallbackContext("onreadystatechange", 4, null);
    }

    private void onAbort() {
        LogUtils.logInfo(TAG, "XMLHttpRequest::onAbort, url:" + url);
        runCallbackContext("onabort", 5, null);
    }

    private void onError() {
        LogUtils.logInfo(TAG, "XMLHttpRequest::onError, url:" + url);
        runCallbackContext("onerror", 6, null);
    }

    private void onProgress() {
        runCallbackContext("onprogress", 7, null);
    }

    private void onTimeout() {
        LogUtils.logInfo(TAG, "XMLHttpRequest::onTimeout, url:" + url);
        runCallbackContext("ontimeout", 8, null);
    }

    /**
     * A null list gives null and null elements give empty text. Example: ["a", null, "b"] with ",
     * " gives "a, , b".
     */
    public static String listToString(List<String> data, String separator) {
        if (data == null) {
            return null;
        }
        StringBuilder strBuilder = new StringBuilder();
        Iterator<String> iterator = data.iterator();
        boolean hasNext = false;
        while (iterator.hasNext()) {
            if (hasNext) {
                strBuilder.append(separator);
            }
            String object = iterator.next();
            strBuilder.append(object == null ? "" : object);
            hasNext = true;
        }
        return strBuilder.toString();
    }

    public boolean isSucceed() {
        return mIsSucceed.get();
    }

    public void setSucceed(boolean succeed) {
        this.mIsSucceed.set(succeed);
    }

    /**
     * Created per send(). Holds the request, the responseType at send time and the open()
     * timestamp. mSize records the body's content length for the network monitor.
     */
    private class XMLHttpRequestCallbackImpl implements Callback {

        private final Request request;
        private final String responseType;
        private long mStartTime;
        private long mSize;

        public XMLHttpRequestCallbackImpl(Request request, String responseType, long start) {
            this.request = request;
            this.responseType = responseType;
            this.mStartTime = start;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LogUtils.logError(TAG, "XMLHttpRequest::onFailure\n"+url, e);
            // A call cancelled by abort() has already announced onabort and onloadend.
            if (call.isCanceled()) {
                return;
            }
            // OkHttp reports read and connect timeouts as SocketTimeoutException, which takes the
            // timeout path; all other I/O errors take the generic error path.
            if (e instanceof SocketTimeoutException) {
                handleTimeout();
            } else {
                handleGenericError(e);
            }
            FixStateRecorder.getInstance().onCpRequestError(e.getMessage());
            FaqStatisticsManager.getInstance().recordNetAndDownloadError(e.getMessage());
            NetworkMonitorManager.getInstance().dispatchNetHandle(url, "request", e.toString(), false, "IOException", mSize, mStartTime);
            // Statistics and the network monitor are always updated; the console message and
            // native error are sent only in debug mode.
            if (!DebugManager.getInstance().isDebugMode()) {
                 return;
            }
            final String location = "XmlHttpRequest onError(). url: " + url;
            final String errorStr = " errorMsg:" + e.toString();
            DebugManager.getInstance().onVConsoleMsg(location + errorStr, "error", false);
            // The native error is posted only while the activity is not paused, the game is in
            // front and the runtime is not finishing.
            if (!(GameRuntime.getInstance().mIsActivityPause || !GameRuntime.getInstance().isGameFrontRunning()) && !GameRuntime.getInstance().isFinishing()) {
                GameRuntime.getInstance().runOnJsThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeOnError(location, errorStr, " ");
                    }});
            }
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) throws IOException {
            if (response == null) {
                LogUtils.logDebug(TAG, "response is null");
                return;
            }
            if ((mIsAbort.get() || readyState.get() == 0)) {
                FileUtils.closeQuietly(response);
                return;
            }
            Object requestTag = call.request().tag();
            if (requestTag != null) {
                LogUtils.logInfo(TAG, String.format("XMLHttpRequest::onResponse, %s completed\n", requestTag));
            }

            int statusCode = response.code();
            if (statusCode != 0 && statusCode != -1) {
                setSucceed(true);
            }
            LogUtils.logWarning(TAG, String.format("HTTP Status Code: %d, tag = %s", statusCode, requestTag));

            // Clears the previous exchange's body first, so a failed read cannot leave old text or
            // bytes visible.
            responseText = null;
            responseData = null;

            if (!isSucceed()) {
                LogUtils.logInfo(TAG, String.format("Response failed, error buffer: %s\n", response.message()));
                //不成功的请求 要关闭body，否则可能连接无法释放
                FileUtils.closeQuietly(response);
                handleGenericError(null);
                FaqStatisticsManager.getInstance().recordNetAndDownloadError("statusCode not expect, code:" + statusCode);
                NetworkMonitorManager.getInstance().dispatchNetHandle(url, "request", String.valueOf(statusCode), false, String.valueOf(statusCode), mSize, mStartTime);
                return;
            }

            responseHeaders = getResponseHeaders(response);
            statusText = response.message() == null ? "" : response.message();
            if (!parseData(response, responseType)) {
                LogUtils.logInfo(TAG, "parseData failed");
                //不成功的请求 要关闭body，否则可能连接无法释放
                FileUtils.closeQuietly(response);
                handleGenericError(null);
                FaqStatisticsManager.getInstance().recordNetAndDownloadError("parseData failed");
                NetworkMonitorManager.getInstance().dispatchNetHandle(url, "request", statusText, false, String.valueOf(statusCode), mSize, mStartTime);
                return;
            }

            // OkHttp's response.request() is the final request after redirects, so responseURL
            // shows where the body came from.
            if (response.request() != null && response.request().url() != null) {
                responseURL = response.request().url().toString();
            }

            //成功的请求 会在XMLHttpRequestCallbackImpl处把stream关闭
            FileUtils.closeQuietly(response);

            status = statusCode;
            // Status is set before the state change, so onreadystatechange handlers for state 4
            // already see it.
            setReadyState(4);
            onLoad();
            mIsLoadEnd.set(true);
            onLoadEnd();
            LogUtils.logInfo(TAG, "XMLHttpRequest::onResponse, url:" + url);
            NetworkMonitorManager.getInstance().dispatchNetHandle(url, "request", statusCode + " " + statusText,
                    (statusCode == 200 || statusCode == 304), String.valueOf(statusCode), mSize, mStartTime);
        }

        /**
         * Hook that returns the response headers; a subclass may replace it.
         */
        protected Headers getResponseHeaders(okhttp3.Response response) {
            return response.headers();
        }

        /**
         * Reads the response body. For "json" and "text" the body is stored as text,
         * otherwise as raw bytes.
         *
         * @param response the response to read
         * @param responseType the requested responseType
         * @return false if any error occurs while reading the response buffer, else true
         */
        public boolean parseData(okhttp3.Response response, String responseType) throws IOException {
            // contentLength() may be -1 when the server sends no length, and that value is passed
            // to the monitor. string() decodes with the Content-Type charset, or UTF-8 by default,
            // and both calls read and close the body, so it can be read only once.
            try {
                LogUtils.logInfo(TAG, "response parseData responseType=" + responseType);
                if (response.body() == null) {
                    LogUtils.logDebug(TAG, "parseData: response is invalid");
                    return false;
                }
                mSize = response.body().contentLength();
                // 设置属性、直接按照属性类型处理
                if ("json".equals(responseType) || "text".equals(responseType)) {
                    responseText = response.body().string();
                } else {
                    // 保持默认返回格式按无类型处理
                    responseData = response.body().bytes();
                }
            } catch ( OutOfMemoryError ex ) {
                LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
                System.gc();
                System.runFinalization();
                return false;
            } catch ( Exception e ) {
                LogUtils.logWtf(TAG, "Exception occur!");
                return false;
            }

            return true;
        }

        /**
         * If IpUtils finds an IP address in the text, the whole text is replaced by "{}", which
         * "json" then parses as an empty object.
         */
        public void interceptIpText() {
            if (TextUtils.isEmpty(responseText)) {
                return;
            }
            boolean isIpText = IpUtils.containsIp(responseText);
            if(isIpText) {
                LogUtils.logInfo(TAG,"interceptIpText contains IP. responseText:"+responseText + " url:"+ url);
                responseText = "{}";
            }
        }
    }

    /**
     * Drops the byte buffer; a later getResponseData() wraps null.
     */
    public void dispose() {
        responseData = null;
    }

    @Override
    public String getFeatureName() {
        return "game.xmlhttprequest";
    }

    /**
     * Called at the end of abort, error and timeout handling; a successful response does not call
     * it.
     */
    private void deleteXhrCache() {
        if (mCallbackContextListener != null) {
            mCallbackContextListener.onDeleteXhrCache();
        }
    }
}
