/*
 * Connects a game script's XMLHttpRequest object to one native request task that this feature
 * owns. invokeInner routes each action name to a getter, a setter or a control call on that task,
 * and stores event subscriptions as callback contexts. The task reports back through the
 * XhrCallbackContextListener methods, which forward to the inherited callback registry. Reading
 * the response body, text or data while the ready state is 0 or 4 also queues a delete of the
 * native request cache on the JS thread. dispose releases the inherited state first, then the
 * task.
 */
package com.vivo.hybrid.game.feature.network;

import android.app.Activity;
import android.text.TextUtils;

import com.cocos.game.JNI;
import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.feature.network.instance.ResponseType;
import com.vivo.hybrid.game.feature.network.instance.XMLHttpRequestTask;
import com.vivo.hybrid.game.jsruntime.GameCallbackContext;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.ParamsObject;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeException;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeObject;
import com.vivo.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 该文件为 Hybrid API 中的 XMLHttpRequest 模块中注册的 Feature
 */

public class GameXMLHttpRequestFeature extends GameMultiInstanceFeature implements XhrCallbackContextListener{

    public static final int DELAY_FINALIZE_TIME = 600000;

    //Feature name
    public static final String FEATURE_NAME = "game.xmlhttprequest";

    //Action
    public static final String ACTION_OPEN = "open";
    public static final String ACTION_ABORT = "abort";
    /**
     * The leading underscores keep this action apart from overrideMimeType: it reads the task's
     * current MIME type and sets nothing.
     */
    public static final String ACTION_GETMIMETYPE = "__mimeType";
    public static final String ACTION_SEND = "send";
    public static final String ACTION_SETREQUESTHEADER = "setRequestHeader";
    public static final String ACTION_GET_ALL_RESPONSEHEADERS = "getAllResponseHeaders";
    public static final String ACTION_GET_RESPONSE = "getResponse";
    public static final String ACTION_GET_RESPONSEHEADER = "getResponseHeader";
    public static final String ACTION_GET_RESPONSEDATA = "getResponseData";
    public static final String ACTION_GET_RESPONSETEXT = "getResponseText";
    public static final String ACTION_GET_RESPONSETYPE = "getResponseType";
    public static final String ACTION_SET_RESPONSETYPE = "setResponseType";
    public static final String ACTION_GET_RESPONSEURL = "getResponseURL";
    public static final String ACTION_GET_RESPONSEXML = "getResponseXML";
    public static final String ACTION_GET_STATUS = "getStatus";
    public static final String ACTION_GET_STATUSTEXT = "getStatusText";
    public static final String ACTION_GET_READYSTATE = "getReadyState";
    public static final String ACTION_GET_TIMEOUT = "getTimeout";
    public static final String ACTION_SET_TIMEOUT = "setTimeout";
    public static final String ACTION_GET_WITHCREDENTIALS = "getWithCredentials";
    public static final String ACTION_SET_WITHCREDENTIALS = "setWithCredentials";
    public static final String ACTION_OVERRIDEMIMETYPE = "overrideMimeType";

    //Params key
    public static final String PARAMS_KEY_METHOD = "method";
    public static final String PARAMS_KEY_URL = "url";
    public static final String PARAMS_KEY_DATA = "data";
    public static final String PARAMS_KEY_HEADER = "header";
    public static final String PARAMS_KEY_RESPOSNE_TYPE = "responseType";
    public static final String PARAMS_KEY_TIMEOUT = "timeout";
    public static final String PARAMS_KEY_MIMETYPE ="mimeType";
    public static final String PARAMS_KEY_WITHCREDENTIALS = "withCredentials";

    public static final String PARAMS_REQUESTHEADER_KEY_HEADER = "header";
    public static final String PARAMS_REQUESTHEADER_KEY_VALUE = "value";

    //Method
    public static final String  METHOD_GET = "GET";
    public static final String  METHOD_OPTIONS = "OPTIONS";
    public static final String  METHOD_HEAD = "HEAD";
    public static final String  METHOD_POST = "POST";
    public static final String  METHOD_PUT = "PUT";
    public static final String  METHOD_DELETE = "DELETE";
    public static final String  METHOD_TRACE = "TRACE";
    public static final String  METHOD_CONNECT = "CONNECT";
    /**
     * Lookups in this set are exact and case-sensitive, so "get" would not match the "GET" entry.
     */
    public static final Set<String> SUPPORT_METHODS = new HashSet<String>(){{
        add(METHOD_OPTIONS);
        add(METHOD_GET);
        add(METHOD_HEAD);
        add(METHOD_POST);
        add(METHOD_PUT);
        add(METHOD_DELETE);
        add(METHOD_TRACE);
        add(METHOD_CONNECT);
    }};

    //Callback
    public static final int CODE_ON_LOADSTART = 1;
    /**
     * These codes run from 1 to 8 in the same order as the EVENT_ names below.
     */
    public static final int CODE_ON_LOAD = 2;
    public static final int CODE_ON_LOADEND = 3;
    public static final int CODE_ON_READYSTATECHANGE = 4;
    public static final int CODE_ON_ABORT = 5;
    public static final int CODE_ON_ERROR = 6;
    public static final int CODE_ON_PROGRESS = 7;
    public static final int CODE_ON_TIMEOUT = 8;

    /**
     * These event names double as action names: invokeInner treats a request with one of these
     * actions as a subscription, not as a call.
     */
    public static final String EVENT_LOADSTART = "onloadstart";
    public static final String EVENT_LOAD = "onload";
    public static final String EVENT_LOADEND = "onloadend";
    public static final String EVENT_READYSTATECHANGE = "onreadystatechange";
    public static final String EVENT_ABORT = "onabort";
    public static final String EVENT_ERROR = "onerror";
    public static final String EVENT_PROGRESS = "onprogress";
    public static final String EVENT_TIMEOUT = "ontimeout";

    private static final String TAG = "GameXMLHttpRequestFeature";

    // 定义类对象，java对象同js的映射关系
    public static final String CLASS_NAME = "com/vivo/hybrid/game/feature/network/GameXMLHttpRequestFeature";

    /**
     * This is the only request task the feature has. It is created once in the constructor, so
     * every action on one feature instance reads or changes the same request.
     */
    private XMLHttpRequestTask mXMLHttpRequest;

    public GameXMLHttpRequestFeature(String name) {
        super(name);
        // Passing this as the listener lets the task register and fire callbacks and clear the
        // native cache through this feature.
        this.mXMLHttpRequest = new XMLHttpRequestTask(this);
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        LogUtils.logInfo(TAG, "action " + action);
        Activity activity = GameRuntime.getInstance().getOriginActivity();
        // When the origin activity is missing, destroyed or finishing, every action returns ERROR
        // before it reaches the task, and that includes setters and event subscriptions.
        if(activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return Response.ERROR;
        }
        // Getters return their own Response. Control actions, setters and subscriptions break out
        // to SUCCESS even when the task or a setter ignored the value. An unknown action returns
        // ERROR.
        switch (action) {
            case ACTION_OPEN:
                open(request);
                break;
            case ACTION_SEND:
                send(request);
                break;
            case ACTION_ABORT:
                abort();
                break;
            case ACTION_SETREQUESTHEADER:
                setRequestHeader(request);
                break;
            case ACTION_GET_ALL_RESPONSEHEADERS:
                return getAllResponseHeaders();
            case ACTION_GET_RESPONSE:
                return getResponse();
            case ACTION_GET_RESPONSEHEADER:
                return getResponseHeader(request);
            case ACTION_GET_RESPONSEDATA:
                return getResponseData();
            case ACTION_GET_RESPONSETEXT:
                return getResponseText();
            case ACTION_GET_RESPONSETYPE:
                return getResponseType();
            case ACTION_SET_RESPONSETYPE:
                setResponseType(request);
                break;
            case ACTION_GET_RESPONSEURL:
                return getResponseURL();
            case ACTION_GET_RESPONSEXML:
                return getResponseXML();
            case ACTION_GET_STATUS:
                return getStatus();
            case ACTION_GET_STATUSTEXT:
                return getStatusText();
            case ACTION_GET_READYSTATE:
                return getReadyState();
            case ACTION_GET_TIMEOUT:
                return getTimeout();
            case ACTION_SET_TIMEOUT:
                setTimeout(request);
                break;
            case ACTION_GET_WITHCREDENTIALS:
                return getWithCredentials();
            case ACTION_SET_WITHCREDENTIALS:
                setWithCredentials(request);
                break;
            case ACTION_OVERRIDEMIMETYPE:
                overrideMimeType(request);
                break;
            case ACTION_GETMIMETYPE:
                return getMimeType();
            case EVENT_LOADSTART:
            case EVENT_LOAD:
            case EVENT_LOADEND:
            case EVENT_READYSTATECHANGE:
            case EVENT_ABORT:
            case EVENT_ERROR:
            case EVENT_PROGRESS:
            case EVENT_TIMEOUT:
                handleEventRequest(request);
                break;
            default:
                return Response.ERROR;
        }
        return Response.SUCCESS;
    }

    /**
     * The response is read before the state check, so the caller still gets the body while the
     * cache delete is queued. In standard XHR terms, state 0 (unsent) and 4 (done) mean no more
     * data is coming for this request.
     */
    private Response getResponse(){
        Response response = mXMLHttpRequest.getResponse();
        if (mXMLHttpRequest.getReadyState() == 0
                || mXMLHttpRequest.getReadyState() == 4) {
            onDeleteXhrCache();
        }
        return response;
    }

    /**
     * This follows the same rule as getResponse: the text is read first, and the cache is cleared
     * only in state 0 or 4.
     */
    private Response getResponseText() {
        String responseTxt = mXMLHttpRequest.responseText;
        if (mXMLHttpRequest.getReadyState() == 0
                || mXMLHttpRequest.getReadyState() == 4) {
            onDeleteXhrCache();
        }
        return new Response(responseTxt);
    }

    /**
     * This follows the same read-then-clear rule as getResponse, but for the data form of the
     * response.
     */
    private Response getResponseData() {
        Response response = mXMLHttpRequest.getResponseData();
        if (mXMLHttpRequest.getReadyState() == 0
                || mXMLHttpRequest.getReadyState() == 4) {
            onDeleteXhrCache();
        }
        return response;
    }

    /**
     * The URL and XML getters below read the task's fields directly and never clear the cache.
     */
    private Response getResponseURL() {
        String url = mXMLHttpRequest.responseURL;
        return new Response(url);
    }

    private Response getResponseXML() {
        String responseXml = mXMLHttpRequest.responseXML;
        return new Response(responseXml);
    }

    private Response getAllResponseHeaders() {
        String responseHeaders = mXMLHttpRequest.getAllResponseHeaders();
        return new Response(responseHeaders);
    }

    /**
     * The header name comes from the "header" param, and the lookup itself is done by the task.
     */
    private Response getResponseHeader(Request request) throws SerializeException{
        SerializeObject serializeObject = request.getSerializeParams();
        String key = serializeObject.optString(PARAMS_KEY_HEADER);
        String value = mXMLHttpRequest.getResponseHeader(key);
        return new Response(value);
    }

    private Response getReadyState() {
        int state = mXMLHttpRequest.getReadyState();
        return new Response(state);
    }

    private Response  getResponseType() {
        String responseType = mXMLHttpRequest.responseType;
        return new Response(responseType);
    }

    /**
     * An empty or unsupported type is dropped silently and the earlier type stays in place, yet
     * the action still returns SUCCESS.
     */
    private void setResponseType(Request request) throws SerializeException{
        SerializeObject serializeObject = request.getSerializeParams();
        String responseType = serializeObject.optString(PARAMS_KEY_RESPOSNE_TYPE);
        if(TextUtils.isEmpty(responseType) || !ResponseType.SUPPORT_RESPONSE_TYPES.contains(responseType)) {
            return;
        }
        mXMLHttpRequest.responseType = responseType;
    }

    private Response getStatus() {
        int status = mXMLHttpRequest.status;
        return new Response(status);
    }

    private Response getStatusText() {
        String statusText = mXMLHttpRequest.statusText;
        return new Response(statusText);
    }

    private Response getTimeout() {
        long result = mXMLHttpRequest.timeoutInMilliseconds;
        return new Response(result);
    }

    //超时设定
    private void setTimeout(Request request) throws SerializeException{
        SerializeObject serializeObject = request.getSerializeParams();
        long timeoutInMilliseconds = serializeObject.optLong(PARAMS_KEY_TIMEOUT);
        if(timeoutInMilliseconds < 50){
            LogUtils.logWtf(TAG, String.format("The timeout value (%d ms) is too small, please note that timeout unit is milliseconds!", timeoutInMilliseconds));
        }
        mXMLHttpRequest.timeoutInMilliseconds = timeoutInMilliseconds;
    }

    private Response getWithCredentials() {
        boolean withCredentials = mXMLHttpRequest.withCredentials;
        return new Response(withCredentials);
    }

    /**
     * The flag is written straight into the task's field with no check.
     */
    private void setWithCredentials(Request request) throws SerializeException {
        SerializeObject serializeObject = request.getSerializeParams();
        mXMLHttpRequest.withCredentials = serializeObject.optBoolean(PARAMS_KEY_WITHCREDENTIALS);
    }

    /**
     * The string is stored as given without validation, and getMimeType later reads it back
     * through the task.
     */
    private void overrideMimeType(Request request) throws SerializeException {
        SerializeObject serializeObject = request.getSerializeParams();
        mXMLHttpRequest.overrideMimeType = serializeObject.optString(PARAMS_KEY_MIMETYPE);
    }

    private Response getMimeType() {
        String mimeType = mXMLHttpRequest.getMimeType();
        return new Response(mimeType);
    }

    /**
     * open and send hand over the whole Request, so the task itself parses their params.
     */
    private void open(Request request) {
        mXMLHttpRequest.open(request);
    }

    private void send(Request request) {
        mXMLHttpRequest.send(request);
    }

    private void abort() {
        mXMLHttpRequest.abort();
    }

    private void setRequestHeader(Request request) throws SerializeException {
        SerializeObject serializeObject = request.getSerializeParams();
        mXMLHttpRequest.setRequestHeader(serializeObject.optString(PARAMS_REQUESTHEADER_KEY_HEADER), serializeObject.optString(PARAMS_REQUESTHEADER_KEY_VALUE));
    }

    /**
     * Each subscription request is wrapped in its own SubscribeCallbackContext and stored through
     * the inherited putCallbackContext.
     */
    private void handleEventRequest(Request request) {
        putCallbackContext(new SubscribeCallbackContext(request));
    }

    /**
     * The listener methods below forward to the inherited callback registry, so the task reaches
     * callbacks only through this feature.
     */
    @Override
    public void onPutCallbackContext(CallbackContext callbackContext){
        putCallbackContext(callbackContext);
    }

    /**
     * This method and onPutCompleteCallback below are empty, so the requests the task passes
     * through them are not stored here.
     */
    @Override
    public void onPutProgressCallback(Request request) {}

    @Override
    public void onPutCompleteCallback(Request request) {}

    @Override
    public void onRemoveCallbackContext(String callBackId){
        removeCallbackContext(callBackId);
    }

    @Override
    public void onRunCallbackContext(String callBackId, int code, Object data){
        runCallbackContext(callBackId, code, data);
    }

    @Override
    public CallbackContext onGetCallbackContext(String callBackId){
        return getCallbackContext(callBackId);
    }

    /**
     * Each subscription context is built from its request's action, which makes every event name
     * map to its own context and JS callback.
     */
    private class SubscribeCallbackContext extends GameCallbackContext {
        public SubscribeCallbackContext(Request request) {
            super(GameXMLHttpRequestFeature.this, request.getAction(), request, true);
        }

        @Override
        public void callback(int event, Object data) {
            Response response = new Response(Response.CODE_SUCCESS, data, GameXMLHttpRequestFeature.this.getJavaObjectId());
            getRequest().getCallback().callback(response, true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    @Override
    public void dispose() {
        // super.dispose runs before the task's dispose. If it throws, the task's dispose is
        // skipped, and the exception is only logged at verbose level.
        try {
            LogUtils.logInfo(TAG, "dispose...  getJavaObjectId:" + getJavaObjectId());
            super.dispose();
            mXMLHttpRequest.dispose();
        } catch (Exception e) {
            LogUtils.logVerbose(TAG, "dispose failed", e);
        }
    }

    @Override
    public String getObjectId(){
        // This exposes the numeric java object id as a string so the task can identify its owner.
        return String.valueOf(this.getJavaObjectId());
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    /*
     * 删除Native的xhr缓存
     */
    @Override
    public void onDeleteXhrCache(){
        // The native call is handed to runOnJsThread so that it happens on the JS thread and not
        // on the caller's thread. The getters above return their Response without waiting for it.
        GameRuntime.getInstance().runOnJsThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ParamsObject paramsObject = new ParamsObject();
                        // The ParamsObject is empty, so the call carries only this feature's java
                        // object id and the true flag.
                        JNI.nativeHandleJavaObjectCallBack(getJavaObjectId(), paramsObject, true);
                    }
                }
                );
    }
}
