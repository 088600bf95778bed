/*
 * Runs one J2V8 JavaScript runtime on a dedicated looper thread and links it to a remote process
 * through a binder listener. Callers queue work with the post methods, and MessageHandler runs
 * each message in queue order on this thread, where the runtime was created. Start-up (message 1)
 * creates the runtime, installs Java-backed globals (callNative, readResource,
 * getPageElementViewId, console, history, JsBridge), runs card/infras.js and then calls
 * initInfras. Calls made from JS go out through remoteListener. Page and event requests come in as
 * numbered functions, which are turned into calls of global JS functions such as createPage or
 * execJSBatch. The thread ends on message 8, which comes from scheduleShutdown, from the idle
 * check once the remote reports ready, or from the remote binder dying.
 */
package org.brivirel.vcard.render.jsruntime.multiprocess;

import android.content.Context;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8RuntimeException;
import com.eclipsesource.v8.V8ScriptException;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.ipc.CardV8Listener;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.BridgeUtils;
import org.brivirel.vcard.bridge.NativeInstanceRegistry;
import org.brivirel.vcard.cache.AppInfoStore;
import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.cache.CardCache;
import org.brivirel.vcard.common.utils.ExceptionUtils;
import org.brivirel.vcard.common.utils.ResourceColorUtil;
import org.brivirel.vcard.common.utils.UriFileUtils;
import org.brivirel.vcard.common.utils.UriUtils2;
import org.brivirel.vcard.resource.CardResourceRequest;
import org.brivirel.vcard.resource.ResourceReaderManager;
import org.brivirel.vcard.resource.ScriptLoader;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.jsruntime.V8ValueUtils;
import org.brivirel.vcard.render.jsruntime.serialize.JsParams;
import org.json.JSONException;

/**
 * As a ServiceCallback it takes queued work, status changes and shutdown requests; as a
 * V8ErrorListener it forwards script errors from the runtime and the timer to the remote side.
 */
public class V8ServiceThread extends HandlerThread implements ServiceCallback, V8ErrorListener {
    /**
     * Bound to this thread's looper in the constructor; every runtime operation reaches the thread
     * through a message or a posted Runnable on it.
     */
    private V8ServiceThread.MessageHandler handler;
    /**
     * Binder proxy into the remote process. It is set to null in shutdownThread, so each outgoing
     * call first checks it for null.
     */
    private CardV8Listener remoteListener;
    private Context context;
    /**
     * Created by message 1 on this thread and set to null in shutdownThread; code that touches it
     * must run on this thread after start-up.
     */
    private V8 v8Runtime;
    private V8Timer v8Timer;
    /**
     * Guards scheduleShutdown so that only the first request queues message 8.
     */
    private boolean shutdownScheduled = false;
    /**
     * Starts open, so nothing waits until changeStatus(true) closes it and parks the thread on it.
     */
    private ConditionVariable blockCondition = new ConditionVariable(true);
    private ServiceCallback.Listener callback;
    private String instanceId;
    /**
     * Caches one provider per native instance id, so repeated results for the same id share one
     * provider for the life of the thread.
     */
    private Map<Integer, NativeInstanceRegistry.InstanceV8Provider> instHandlers = new HashMap();
    /**
     * Called on a binder thread when the remote process dies; it only queues message 8, so the
     * runtime is still released on its own thread.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            CardLogger.debug("v8Process.V8ServiceThread", "V8ServiceThread V8ServiceThread-" + V8ServiceThread.this.instanceId + "  bindDied");
            if (V8ServiceThread.this.handler != null) {
                // A zero delay still puts the shutdown behind any messages already queued, so
                // pending work runs first.
                V8ServiceThread.this.handler.sendEmptyMessageDelayed(8, 0L);
            }

        }
    };
    /**
     * Each name becomes a method on the global console object, forwarded as dispatchEvent with the
     * same name, e.g. console.warn("x") sends "warn".
     */
    String[] consoleMethods = new String[]{"log", "debug", "info", "warn", "error", "time", "timeEnd"};
    /**
     * Same forwarding as console, under the global history object.
     */
    String[] historyMethods = new String[]{"back", "push", "replace", "clear"};

    /**
     * Takes the instance id, used in the thread name and in onShutdown, plus the remote listener,
     * the shutdown callback and a context for resource reads.
     */
    public V8ServiceThread(String instanceId, CardV8Listener listener, ServiceCallback.Listener callback, Context ctx) {
        super("V8ServiceThread-" + instanceId, -2);
        this.instanceId = instanceId;
        this.callback = callback;
        this.remoteListener = listener;
        this.context = ctx;
        // start must come before getLooper, which waits until the thread has prepared its looper.
        this.start();
        this.handler = new V8ServiceThread.MessageHandler(this.getLooper());
        // Queued before anything a caller can post, so the runtime and its globals exist before
        // any script or function message runs.
        Message.obtain(this.handler, 1, null).sendToTarget();
        // First idle check after 600000 ms, i.e. 10 minutes; checkIdleShutdown then either
        // schedules shutdown or re-arms itself.
        this.handler.sendEmptyMessageDelayed(9, 600000L);
        CardLogger.info("v8Process.V8ServiceThread", "create jsEnv by j2v8");
    }

    /**
     * Pauses or resumes the whole message queue. Blocking jumps ahead of queued work; unblocking
     * only acts when the thread is in WAITING, the state block() leaves it in.
     */
    @Override
    public void changeStatus(final boolean block) {
        CardLogger.debug("v8Process.V8ServiceThread", "changeStatus V8ServiceThread-" + this.instanceId + ", block:" + block + ", getState(): " + this.getState());
        // A block request is acted on only while the thread reports RUNNABLE, so a second block
        // while already parked is just logged.
        if (block && this.getState() == State.RUNNABLE) {
            // Park the thread on the condition until it is opened again
            this.handler.postAtFrontOfQueue(new Runnable() {
                public void run() {
                    // close() comes first so that block() really waits even though the condition
                    // starts open; only open() from another thread lets the looper continue.
                    V8ServiceThread.this.blockCondition.close();
                    V8ServiceThread.this.blockCondition.block();
                }
            });
        } else if (!block && this.getState() == State.WAITING) {
            this.blockCondition.open();
        } else {
            CardLogger.debug("v8Process.V8ServiceThread", "changeStatus: no need to change");
        }

    }

    /**
     * Runs on this thread from message 1, so the runtime belongs to the looper thread that later
     * executes all the queued work.
     */
    void createRuntime() {
        this.v8Runtime = V8.createV8Runtime();
        // Death of the remote binder is watched from the moment the runtime exists, so a dead peer
        // leads to shutdown.
        this.linkRemoteDeath();
    }

    /**
     * Handles message 9. A null listener or a dead binder ends the cycle here with nothing
     * rescheduled, as does a RemoteException.
     */
    private void checkIdleShutdown() {
        if (this.remoteListener != null && this.remoteListener.asBinder().isBinderAlive()) {
            try {
                if (this.remoteListener.isReady()) {
                    // Once the remote side reports ready, the runtime is given 5000 ms before
                    // shutdown; scheduleShutdown ignores this if a shutdown is already queued.
                    this.scheduleShutdown(5000L);
                } else {
                    // Not ready yet, so check again in another 10 minutes.
                    this.handler.sendEmptyMessageDelayed(9, 600000L);
                }
            } catch (RemoteException e) {
                CardLogger.error("v8Process.V8ServiceThread", "RemoteException", e);
                e.printStackTrace();
            }
        }

    }

    private void linkRemoteDeath() {
        if (this.remoteListener != null) {
            try {
                this.remoteListener.asBinder().linkToDeath(this.deathRecipient, 0);
            } catch (RemoteException e) {
                CardLogger.error("v8Process.V8ServiceThread", "RemoteException", e);
            }
        }

    }

    /**
     * Turns a JS call on console or history into one remote dispatchEvent. Each argument is sent
     * as its toString text in a JSON array, e.g. console.log("a", 2) sends "log" with ["a","2"].
     */
    private void dispatchV8Call(String methodName, V8Array parameters) {
        if (this.remoteListener != null) {
            JSONArray args = new JSONArray();

            for(int i = 0; i < parameters.length(); ++i) {
                Object parameter = parameters.get(i);

                try {
                    // Null arguments are dropped, not sent as placeholders, so later arguments
                    // shift down, e.g. log("a", null, "b") sends ["a","b"].
                    if (parameter != null) {
                        args.add(parameter.toString());
                    } else {
                        CardLogger.debug("v8Process.V8ServiceThread", "methodName = " + methodName + ", obj is null");
                    }
                } finally {
                    // Each value is released inside the loop, in finally, so object and array
                    // arguments from V8 do not leak handles even if toString throws.
                    this.releaseV8Value(parameter);
                }
            }

            try {
                this.remoteListener.dispatchEvent(methodName, args.toString());
            } catch (RemoteException e) {
                CardLogger.error("v8Process.V8ServiceThread", "onV8CallRemoteMethod e :", e);
            }
        } else {
            CardLogger.error("v8Process.V8ServiceThread", "onV8CallRemoteMethod mV8RmoteListener null");
        }

    }

    /**
     * Only V8 handles need releasing; plain Java values such as String or Integer from V8Array.get
     * are ignored.
     */
    private void releaseV8Value(Object value) {
        if (value instanceof V8Value) {
            V8ValueUtils.release((V8Value)value);
        }

    }

    /**
     * Backs the global callNative(handlerId, data). The first argument may arrive as a number or a
     * string, since it is parsed from its text, e.g. 7 or "7" both give handler 7.
     */
    private void callNative(V8Array parameters) {
        if (this.remoteListener != null) {
            int handlerId = Integer.parseInt(parameters.get(0).toString());
            String data = parameters.getString(1);

            try {
                this.remoteListener.onMessage(handlerId, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    // Only "assets" uris are served; their "/js" prefix maps to the "card" folder
    private Object readResource(V8Array args) {
        // An unparsable uri makes the JS call return null.
        Uri uri = UriUtils2.parseUri(args.getString(0));
        if (uri == null) {
            return null;
        } else {
            String scheme = uri.getScheme();
            byte schemeIndex = -1;
            // The numeric case is entered only for a matching hash, and equals then confirms
            // "assets"; every other scheme, or a null scheme, falls through to default with
            // schemeIndex -1 and returns null.
            switch(scheme == null ? 0 : scheme.hashCode()) {
                case -1408207997:
                    if (scheme.equals("assets")) {
                        schemeIndex = 0;
                    }
                default:
                    switch(schemeIndex) {
                        case 0:
                            String fileName = uri.getPath();
                            if (TextUtils.isEmpty(fileName)) {
                                return null;
                            }

                            fileName = fileName.replaceFirst("/js", "card");
                            CardResourceRequest request = new CardResourceRequest(this.context, fileName);
                            // Whatever the reader returns is handed back to JS as the return value
                            // of readResource.
                            Object content = ResourceReaderManager.getInstance().read(request);
                            return content;
                        default:
                            return null;
                    }
            }
        }
    }

    /**
     * Installs the global Java callbacks and the console and history objects; it needs v8Runtime
     * and handler to be set, which message 1 ensures.
     */
    private void registerNativeMethods() {
        this.v8Runtime.registerJavaMethod(new JavaVoidCallback() {
            public void invoke(V8Object receiver, V8Array args) {
                V8ServiceThread.this.callNative(args);
            }
        }, "callNative");
        this.v8Runtime.registerJavaMethod(new JavaCallback() {
            public Object invoke(V8Object receiver, V8Array args) {
                return V8ServiceThread.this.readResource(args);
            }
        }, "readResource");
        this.v8Runtime.registerJavaMethod(new JavaCallback() {
            public Object invoke(V8Object receiver, V8Array args) {
                // With no argument the JS call gets null; otherwise the first argument's text is
                // parsed as an int and passed to getOffsetColor.
                return args != null && args.length() != 0 ? ResourceColorUtil.getOffsetColor(Integer.parseInt(args.get(0).toString())) : null;
            }
        }, "getPageElementViewId");
        // The timer gets this thread's handler and this object as its error listener.
        this.v8Timer = new V8Timer(this.v8Runtime, this.handler, this);
        V8ValueUtils.release(this.v8Timer);
        this.registerJsObject("console", this.consoleMethods);
        this.registerJsObject("history", this.historyMethods);
    }

    /**
     * Creates a global JS object named objectName whose methods each forward through
     * dispatchV8Call with their own name. A V8RuntimeException while registering goes to onError,
     * leaving any methods registered so far in place.
     */
    public void registerJsObject(String objectName, String[] methods) {
        final V8Object objRef = new V8Object(this.v8Runtime);
        // The object is added to the global scope before its methods are registered, and the
        // global keeps it alive once the Java handle is released below.
        this.v8Runtime.add(objectName, objRef);

        try {
            String[] methodArray = methods;
            int count = methods.length;

            for(int i = 0; i < count; ++i) {
                final String method = methodArray[i];
                objRef.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object receiver, V8Array args) {
                        V8ServiceThread.this.dispatchV8Call(method, args);
                    }
                }, method);
            }
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            // Releases only this Java handle; the object stays reachable from JS through the
            // global name.
            V8ValueUtils.release(objRef);
        }

    }

    /**
     * Loads card/infras.js through ScriptLoader and runs it; script errors go to onError, not to
     * the caller.
     */
    private void loadInfras() {
        CardResourceRequest request = new CardResourceRequest(this.context, "card/infras.js");
        String script = ScriptLoader.getInstance().load(request);
        this.executeVoidScript(script);
    }

    /**
     * Must run after loadInfras, since it calls the global initInfras function that script
     * defines; a failure is reported through onError.
     */
    private void initInfras() {
        try {
            this.v8Runtime.executeVoidFunction("initInfras", null);
        } catch (V8RuntimeException e) {
            this.onError(e);
        }

    }

    /**
     * Installs the global JsBridge.invoke, which sends its arguments to the remote
     * "JsBridge.invoke" and returns the reply to JS. It is run by message 1 and can be run again
     * by message 6.
     */
    private void registerJsBridge() {
        V8Object objRef = new V8Object(this.v8Runtime);
        this.v8Runtime.add("JsBridge", objRef);

        try {
            objRef.registerJavaMethod(new JavaCallback() {
                public Object invoke(V8Object receiver, V8Array args) {
                    Object result = null;
                    if (V8ServiceThread.this.remoteListener != null) {
                        JSONArray params = new JSONArray();

                        for(int i = 0; i < args.length(); ++i) {
                            // The third argument is special: a JS object is converted to a map and
                            // sent as JsParams JSON text, not as its toString text.
                            if (i == 2) {
                                Object paramObj = args.get(2);
                                if (paramObj instanceof V8Object) {
                                    V8Object paramV8Objects = (V8Object)paramObj;
                                    JsParams jsParams = new JsParams((Map) BridgeUtils.toMap(paramV8Objects));
                                    params.add(jsParams.toJson().toString());
                                    V8ValueUtils.release(paramV8Objects);
                                } else {
                                    params.add(args.get(i).toString());
                                }
                            } else {
                                // Every other argument is sent as its toString text and its handle
                                // released at once.
                                Object arg = args.get(i);
                                try {
                                    params.add(arg.toString());
                                } finally {
                                    V8ServiceThread.this.releaseV8Value(arg);
                                }
                            }
                        }

                        try {
                            // result is set before the reply is parsed, so a reply that is not
                            // JSON still reaches JS as the raw string even though the parse
                            // throws.
                            String ret = V8ServiceThread.this.remoteListener.invokeWithResult("JsBridge.invoke", params.toString());
                            result = ret;
                            JSONObject response = JSONObject.parseObject(ret);
                            // A reply flagged isInstResult becomes a JS object carrying a native
                            // instance handler, not a string.
                            if (response != null && response.getBooleanValue("isInstResult")) {
                                return V8ServiceThread.this.createInstanceResult(response);
                            }
                        } catch (Exception e) {
                            CardLogger.error("v8Process.V8ServiceThread", "JavaCallback JsBridge.invoke e:", e);
                        }
                    }

                    return result;
                }
            }, "invoke");
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.release(objRef);
        }

    }

    /**
     * Builds the JS value for a native instance reply: name, instId and _nativeType are copied
     * from the reply, and the cached provider for that instId is attached as instHandler.
     */
    private Object createInstanceResult(JSONObject responseJson) {
        JsParams jsParams = new JsParams();
        jsParams.put("name", responseJson.getString("name"));
        jsParams.put("instId", responseJson.getIntValue("instId"));
        jsParams.put("_nativeType", responseJson.getIntValue("_nativeType"));
        int instId = responseJson.getIntValue("instId");
        NativeInstanceRegistry.InstanceV8Provider provider;
        // Reuses an existing provider, so two replies with instId 7 share the same handler object.
        if (!this.instHandlers.containsKey(instId)) {
            provider = new NativeInstanceRegistry.InstanceV8Provider(responseJson.getIntValue("instId"));
            this.instHandlers.put(instId, provider);
        } else {
            provider = this.instHandlers.get(instId);
        }

        jsParams.putInstance("instHandler", provider);
        BridgeResponse response = new BridgeResponse(jsParams);
        // Converted in this runtime, so the result must be used on this thread, as JsBridge.invoke
        // does.
        return response.toJsValue(this.v8Runtime);
    }

    /**
     * The post methods only enqueue a message and return. Codes: 2 void script, 3 script, 4 void
     * function, 5 numbered function, 7 boolean script; MessageHandler runs them in the order
     * posted.
     */
    @Override
    public void postVoidScript(String jsScript) {
        Message.obtain(this.handler, 2, jsScript).sendToTarget();
    }

    @Override
    public void postScript(String jsScript) {
        Message.obtain(this.handler, 3, jsScript).sendToTarget();
    }

    @Override
    public void postVoidFunction(String function, String params) {
        Message.obtain(this.handler, 4, new Pair(function, params)).sendToTarget();
    }

    @Override
    public void postFunction(int functionId, String params) {
        Message.obtain(this.handler, 5, new Pair(functionId, params)).sendToTarget();
    }

    /**
     * Returns true once the message is queued; flag is not read, and the script's own boolean
     * result is not passed back to the caller.
     */
    @Override
    public boolean postBooleanScript(boolean flag, String script) {
        Message.obtain(this.handler, 7, script).sendToTarget();
        return true;
    }

    /**
     * Runs a script for its side effects; V8 errors go to onError, and other exceptions are only
     * printed.
     */
    private void executeVoidScript(String jsScript) {
        try {
            this.v8Runtime.executeVoidScript(jsScript);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like executeVoidScript, but runs through executeScript, whose result is not kept.
     */
    private void executeScript(String jsScript) {
        try {
            this.v8Runtime.executeScript(jsScript);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives false when the script throws a V8RuntimeException, after reporting it through onError.
     */
    private boolean executeBooleanScript(String jsScript) {
        boolean result = false;

        try {
            result = this.v8Runtime.executeBooleanScript(jsScript);
        } catch (V8RuntimeException e) {
            this.onError(e);
        }

        return result;
    }

    /**
     * Calls a global JS function with params as its single string argument; a null params is
     * logged and the function is not called.
     */
    private void executeVoidFunction(String functionName, String params) {
        try {
            if (params != null) {
                V8Array args = new V8Array(this.v8Runtime);

                try {
                    args.push(params);
                    this.v8Runtime.executeVoidFunction(functionName, args);
                } catch (V8RuntimeException e) {
                    this.onError(e);
                } finally {
                    // The argument array is released whether or not the call succeeds.
                    V8ValueUtils.release(args);
                }
            } else {
                CardLogger.error("v8Process.V8ServiceThread", "Fail to , components=" + params);
            }
        } catch (Exception e) {
            CardLogger.error("v8Process.V8ServiceThread", "Fail to executeVoidFunction", e);
        }

    }

    /**
     * Parses params as a JSON object and picks the handler by functionId; every handler reads its
     * own fields from that object.
     */
    private void dispatchFunction(int functionId, String params) {
        CardLogger.debug("v8Process.V8ServiceThread", "executeFunction:" + functionId);
        JSONObject object = JSONObject.parseObject(params);
        switch(functionId) {
            case 1:
                this.createApplication(object);
                break;
            case 2:
                this.createPage(object);
                break;
            case 3:
                this.destroyApplication(object);
                break;
            case 4:
                this.recreatePage(object);
                break;
            case 5:
                this.destroyPage(object);
                break;
            case 6:
                this.fireElementEvent(object);
                break;
            case 7:
                this.invokeCallback(object);
                break;
            case 8:
                this.orientationChangePage(object);
                break;
            // Id 9 and any id not listed run callFunction, so an unknown id still calls the JS
            // function named in the payload.
            case 9:
            default:
                this.callFunction(object);
                break;
            case 10:
                this.foldCard(object);
                break;
            case 11:
                this.fireEvents(object);
                break;
            case 12:
                this.registerManifest(object);
        }

    }

    /**
     * Queues a callback invocation as one execJSBatch call: execJSBatch(pageId, [{action: 2, args:
     * [callbackId, [p0, p1, ...]]}]), e.g. params "[1,\"x\"]" gives args [callbackId, [1, "x"]].
     */
    private void invokeCallback(JSONObject jsonObject) {
        V8Array batchArgs = new V8Array(this.v8Runtime);
        batchArgs.push(jsonObject.getInteger("pageId"));
        V8Array actions = new V8Array(this.v8Runtime);
        V8Object action = new V8Object(this.v8Runtime);
        action.add("action", 2);
        V8Array funcAndParams = new V8Array(this.v8Runtime);
        funcAndParams.push(jsonObject.getString("callbackId"));
        V8Array paramsArray = new V8Array(this.v8Runtime);
        // Decimals as Double, not BigDecimal, which no V8 value is made of.
        JSONArray params = (JSONArray) JSON.parse(jsonObject.getString("params"),
                JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.mask);

        // Pushes each parsed element with its own type, so numbers stay numbers in JS.
        for(int i = 0; i < params.size(); ++i) {
            V8ValueUtils.pushValue(paramsArray, params.get(i));
        }

        funcAndParams.push(paramsArray);
        action.add("args", funcAndParams);
        actions.push(action);
        batchArgs.push(actions);

        try {
            this.v8Runtime.executeVoidFunction("execJSBatch", batchArgs);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            // All five handles are released together after the call, on success or failure.
            V8ValueUtils.releaseAll(batchArgs, actions, action, funcAndParams, paramsArray);
        }

    }

    /**
     * Fires one element event as execJSBatch(pageId, [{action: 1, args: [elementId, eventName,
     * params, attributes]}]); params and attributes arrive as JSON text and become JS objects.
     */
    private void fireElementEvent(JSONObject jsonObject) {
        V8Array batchArgs = new V8Array(this.v8Runtime);
        batchArgs.push(jsonObject.getInteger("pageId"));
        V8Array actions = new V8Array(this.v8Runtime);
        V8Object action = new V8Object(this.v8Runtime);
        action.add("action", 1);
        V8Array funcAndParams = new V8Array(this.v8Runtime);
        funcAndParams.push(jsonObject.getInteger("elementId"));
        funcAndParams.push(jsonObject.getString("eventName"));
        V8Object params = V8ValueUtils.toV8Object(this.v8Runtime, JsonParamsParser.parse(jsonObject.getString("params")));
        funcAndParams.push(params);
        V8Object attributes = V8ValueUtils.toV8Object(this.v8Runtime, JsonParamsParser.parse(jsonObject.getString("attributes")));
        funcAndParams.push(attributes);
        action.add("args", funcAndParams);
        actions.push(action);
        batchArgs.push(actions);

        try {
            this.v8Runtime.executeVoidFunction("execJSBatch", batchArgs);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.releaseAll(batchArgs, actions, action, funcAndParams, params, attributes);
        }

    }

    /**
     * Batches several element events for one page into a single execJSBatch call, one action-1
     * entry per event, in the order of eventArray.
     */
    private void fireEvents(JSONObject jsonObject) {
        CardLogger.debug("v8Process.V8ServiceThread", "fireEvents:" + jsonObject.toJSONString());
        V8Array batchArgs = new V8Array(this.v8Runtime);
        batchArgs.push(jsonObject.get("pageId"));
        V8Array actions = new V8Array(this.v8Runtime);
        List<Object> needRelease = new ArrayList();
        // eventArray holds a JSON array as a string, so it is parsed separately from the outer
        // object.
        JSONArray eventList = JSONArray.parseArray(jsonObject.getString("eventArray"));

        for(int i = 0; i < eventList.size(); ++i) {
            JSONObject event = eventList.getJSONObject(i);
            V8Object action = new V8Object(this.v8Runtime);
            action.add("action", 1);
            V8Array funcAndParams = new V8Array(this.v8Runtime);
            funcAndParams.push(event.get("elementId"));
            funcAndParams.push(event.get("eventName"));
            V8Object params = V8ValueUtils.toV8Object(this.v8Runtime, JsonParamsParser.parse(event.getString("params")));
            funcAndParams.push(params);
            V8Object attributes = V8ValueUtils.toV8Object(this.v8Runtime, JsonParamsParser.parse(event.getString("attributes")));
            funcAndParams.push(attributes);
            action.add("args", funcAndParams);
            actions.push(action);
            // Every handle made for this event is collected so that all of them can be released
            // after the single batch call.
            needRelease.add(action);
            needRelease.add(funcAndParams);
            needRelease.add(params);
            needRelease.add(attributes);
        }

        batchArgs.push(actions);
        needRelease.add(actions);

        try {
            this.v8Runtime.executeVoidFunction("execJSBatch", batchArgs);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            // Releases the batch arguments and every collected handle, whether or not execJSBatch
            // threw.
            V8ValueUtils.releaseAll(batchArgs, needRelease.toArray(new V8Value[needRelease.size()]));
        }

    }

    /**
     * Calls the global destroyPage(pageId); errors go to onError and the argument array is always
     * released.
     */
    private void destroyPage(JSONObject jsonObject) {
        V8Array args = new V8Array(this.v8Runtime);
        args.push(jsonObject.getInteger("pageId"));

        try {
            this.v8Runtime.executeVoidFunction("destroyPage", args);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.release(args);
        }

    }

    /**
     * Calls the global recreatePage(pageId), handled the same way as destroyPage.
     */
    private void recreatePage(JSONObject jsonObject) {
        V8Array args = new V8Array(this.v8Runtime);
        args.push(jsonObject.getInteger("pageId"));

        try {
            this.v8Runtime.executeVoidFunction("recreatePage", args);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.release(args);
        }

    }

    /**
     * Calls locateDsl first, then createApplication(appId, script), where script is app/card.js
     * loaded through ScriptLoader.
     */
    private void createApplication(JSONObject jsonObject) {
        V8Array args = new V8Array(this.v8Runtime);

        try {
            // Runs before the arguments are built; if it throws, createApplication is not called.
            this.v8Runtime.executeVoidFunction("locateDsl", null);
            args.push(jsonObject.getInteger("appId"));
            CardResourceRequest request = new CardResourceRequest(this.context, "app/card.js");
            String script = ScriptLoader.getInstance().load(request);
            args.push(script);
            this.v8Runtime.executeVoidFunction("createApplication", args);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.release(args);
        }

    }

    /**
     * Passes the manifest JSON text to the global registerManifest and then stores the parsed app
     * info.
     */
    private void registerManifest(JSONObject jsonObject) {
        V8Array args = new V8Array(this.v8Runtime);

        try {
            String jsString = jsonObject.getString("jsString");
            args.push(jsString);
            this.v8Runtime.executeVoidFunction("registerManifest", args);
            // Runs only if registerManifest did not throw, so a failed registration stores no app
            // info.
            this.setAppInfo(jsString);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.release(args);
        }

    }

    /**
     * Parses the same manifest text with org.json, looks up the cache for its "package" value and
     * stores the parsed app info there; malformed JSON is only logged.
     */
    private void setAppInfo(String jsString) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(jsString);
            String packageName = json.optString("package");
            AppInfoStore infoStore = CacheManager2.getInstance(this.context).getCache(packageName);
            CardLogger.debug("v8Process.V8ServiceThread", "setAppInfo:" + packageName);
            infoStore.setAppInfo(AppInfoParser.parse(json));
        } catch (JSONException e) {
            CardLogger.debug("v8Process.V8ServiceThread", "setAppInfo e " + e);
        }

    }

    /**
     * Calls the global destroyApplication(appId).
     */
    private void destroyApplication(JSONObject jsonObject) {
        V8Array args = new V8Array(this.v8Runtime);

        try {
            args.push(jsonObject.getInteger("appId"));
            this.v8Runtime.executeVoidFunction("destroyApplication", args);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.release(args);
        }

    }

    /**
     * Calls foldCard(pageId, params), passing params as its raw JSON text, not as an object.
     */
    private void foldCard(JSONObject jsonObject) {
        V8Array args = new V8Array(this.v8Runtime);

        try {
            args.push(jsonObject.getInteger("pageId"));
            args.push(jsonObject.getString("params"));
            this.v8Runtime.executeVoidFunction("foldCard", args);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.release(args);
        }

    }

    /**
     * Calls a global function named in the payload. params_type 4 means no arguments, 6 means
     * params_value is JSON made into an object, and any other type passes params_value as a
     * string, e.g. {"params_type":6,"params_value":"{\"a\":1}"} calls fn({a: 1}).
     */
    private void callFunction(JSONObject jsonObject) {
        String functionName = jsonObject.getString("functionName");
        String paramsStr = jsonObject.getString("params");
        JSONObject params = JSONObject.parseObject(paramsStr);
        int paramsType = params.getInteger("params_type");
        Object[] values = new Object[1];
        if (paramsType != 4) {
            String paramsValue = params.getString("params_value");
            if (paramsType == 6) {
                values[0] = JsonParamsParser.parse(paramsValue);
            } else {
                values[0] = paramsValue;
            }
        }

        V8Array v8Parameters;
        // Type 4 leaves values unused and calls the function with an empty argument list.
        if (paramsType == 4) {
            v8Parameters = new V8Array(this.v8Runtime);
        } else {
            List<Object> list = Arrays.asList(values);
            v8Parameters = V8ObjectUtils.toV8Array(this.v8Runtime, list);
        }

        try {
            this.v8Runtime.executeVoidFunction(functionName, v8Parameters);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.release(v8Parameters);
        }

    }

    /**
     * Calls createPage(pageId, appId, script, params, intent), with the script taken from the card
     * cache for host, package and path.
     */
    private void createPage(JSONObject jsonObject) {
        V8Array args = new V8Array(this.v8Runtime);
        args.push(jsonObject.getInteger("pageId"));
        args.push(jsonObject.getInteger("appId"));
        String script = this.resolveCardPath(jsonObject.getString("hostId"), jsonObject.getString("package"), jsonObject.getString("path"));
        args.push(script);
        V8Object params = V8ValueUtils.toV8Object(this.v8Runtime, JsonParamsParser.parse(jsonObject.getString("params")));
        args.push(params);
        V8Object intent = V8ValueUtils.toV8Object(this.v8Runtime, JsonParamsParser.parse(jsonObject.getString("intent")));
        args.push(intent);

        try {
            this.v8Runtime.executeVoidFunction("createPage", args);
        } catch (V8ScriptException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.releaseAll(args, params, intent);
        }

    }

    /**
     * Builds the card id from host, package and path, and returns the JS source cached under it.
     */
    private String resolveCardPath(String hostId, String pkg, String path) {
        String cardId = PackageUtils2.buildCardId(hostId, pkg, path);
        CardCache cardCache = (CardCache)CacheManager2.getInstance(this.context).getCache(cardId);
        String script = cardCache.getJsContent();
        return script;
    }

    /**
     * Calls orientationChangePage(pageId, {orientation, angel}).
     */
    private void orientationChangePage(JSONObject jsonObject) {
        V8Array args = new V8Array(this.v8Runtime);
        args.push(jsonObject.getInteger("pageId"));
        V8Object event = new V8Object(this.v8Runtime);
        event.add("orientation", jsonObject.getString("orientation"));
        Float angel = jsonObject.getFloat("angel");
        // A missing angel field is sent as 0.
        if (angel != null) {
            event.add("angel", angel);
        } else {
            event.add("angel", 0);
        }

        args.push(event);

        try {
            this.v8Runtime.executeVoidFunction("orientationChangePage", args);
        } catch (V8RuntimeException e) {
            this.onError(e);
        } finally {
            V8ValueUtils.releaseAll(args, event);
        }

    }

    /**
     * Queues message 8 after delay milliseconds. Later calls are ignored even with a shorter
     * delay, e.g. 5000 and then 0 still shuts down at 5000 ms.
     */
    @Override
    public void scheduleShutdown(long delay) {
        if (!this.shutdownScheduled) {
            this.shutdownScheduled = true;
            this.handler.sendEmptyMessageDelayed(8, delay);
        }

    }

    /**
     * Same call as createPage, but the script is read from the given uri, and all of the work runs
     * as a posted Runnable on this thread.
     */
    @Override
    public void createPageByUri(final String jsonString, final Uri uri) {
        this.handler.post(new Runnable() {
            public void run() {
                JSONObject jsonObject = JSONObject.parseObject(jsonString);
                V8Array args = new V8Array(V8ServiceThread.this.v8Runtime);
                args.push(jsonObject.getInteger("pageId"));
                args.push(jsonObject.getInteger("appId"));
                String pkg = jsonObject.getString("package");

                String script;
                try {
                    // If the uri cannot be read, the arguments are released and createPage is not
                    // called.
                    script = UriFileUtils.readContent(V8ServiceThread.this.context, uri);
                    CardLogger.debug("v8Process.V8ServiceThread", "createPage by Uri:" + pkg);
                    args.push(script);
                } catch (Exception e) {
                    CardLogger.debug("v8Process.V8ServiceThread", "createPage by Uri e", e);
                    V8ValueUtils.release(args);
                    return;
                }

                V8Object params = V8ValueUtils.toV8Object(V8ServiceThread.this.v8Runtime, JsonParamsParser.parse(jsonObject.getString("params")));
                args.push(params);
                V8Object intent = V8ValueUtils.toV8Object(V8ServiceThread.this.v8Runtime, JsonParamsParser.parse(jsonObject.getString("intent")));
                args.push(intent);

                try {
                    V8ServiceThread.this.v8Runtime.executeVoidFunction("createPage", args);
                } catch (V8RuntimeException e) {
                    V8ServiceThread.this.onError(e);
                } finally {
                    V8ValueUtils.releaseAll(args, params, intent);
                }

            }
        });
    }

    /**
     * Handles message 8: tells the owner first, then releases the timer and the runtime, stops the
     * idle check, detaches from the remote binder and ends the looper.
     */
    private void shutdownThread() {
        if (this.callback != null) {
            // The owner hears onShutdown with this instance id before any runtime state is torn
            // down.
            this.callback.onShutdown(this.instanceId);
        }

        CardLogger.debug("v8Process.V8ServiceThread", "V8ServiceThread V8ServiceThread-" + this.instanceId + "  shutdown thread!");
        V8ValueUtils.release((V8Value) this.v8Timer);
        CardLogger.debug("v8Process.V8ServiceThread", "V8ServiceThread v8 object count " + this.v8Runtime.getObjectReferenceCount());
        this.v8Runtime.shutdownExecutors(true);
        // Passing true asks J2V8 to report handles still open at release, so each path above
        // releases the V8 values it creates; the counts logged before and after show what was
        // left.
        this.v8Runtime.release(true);
        CardLogger.debug("v8Process.V8ServiceThread", "V8ServiceThread v8 object count " + this.v8Runtime.getObjectReferenceCount());
        this.v8Runtime = null;
        // Stops a pending idle check from running against the released runtime.
        this.handler.removeMessages(9);
        this.callback = null;
        this.remoteListener.asBinder().unlinkToDeath(this.deathRecipient, 0);
        this.remoteListener = null;
        // quit drops any messages still queued and ends the thread's loop.
        this.quit();
    }

    /**
     * Logs the error and sends its message and stack trace to the remote onScriptError; with no
     * listener the error is only logged.
     */
    @Override
    public void onError(V8RuntimeException exception) {
        CardLogger.error("v8Process.V8ServiceThread", "onV8Exception:", exception);
        exception.printStackTrace();
        if (this.remoteListener != null) {
            try {
                this.remoteListener.onScriptError(exception.getMessage(), ExceptionUtils.getStackTrace(exception));
            } catch (RemoteException e) {
                CardLogger.error("v8Process.V8ServiceThread", "RemoteException: ", e);
            }
        }

    }

    /**
     * Runs every queued request on the runtime thread; the message code selects the action.
     */
    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * One failing message is logged and does not stop the looper, since both Exception and
         * Error are caught.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch(msg.what) {
                    case 1:
                        // Order matters: the runtime must exist before globals are registered, and
                        // infras.js must run before initInfras is called.
                        V8ServiceThread.this.createRuntime();
                        V8ServiceThread.this.registerNativeMethods();
                        V8ServiceThread.this.registerJsBridge();
                        V8ServiceThread.this.loadInfras();
                        V8ServiceThread.this.initInfras();
                        break;
                    case 2:
                        String jsScript = (String)msg.obj;
                        V8ServiceThread.this.executeVoidScript(jsScript);
                        break;
                    case 3:
                        jsScript = (String)msg.obj;
                        V8ServiceThread.this.executeScript(jsScript);
                        break;
                    case 4:
                        Pair<String, String> methodPair = (Pair)msg.obj;
                        V8ServiceThread.this.executeVoidFunction(methodPair.first, methodPair.second);
                        break;
                    case 5:
                        Pair<Integer, String> functionPair = (Pair)msg.obj;
                        V8ServiceThread.this.dispatchFunction(functionPair.first, functionPair.second);
                        break;
                    case 6:
                        // Message 6 registers JsBridge again, adding a new global object under the
                        // same name.
                        V8ServiceThread.this.registerJsBridge();
                        break;
                    case 7:
                        String booleanScript = (String)msg.obj;
                        V8ServiceThread.this.executeBooleanScript(booleanScript);
                        break;
                    case 8:
                        V8ServiceThread.this.shutdownThread();
                        break;
                    case 9:
                        V8ServiceThread.this.checkIdleShutdown();
                        break;
                    default:
                        super.handleMessage(msg);
                }

                super.handleMessage(msg);
            } catch (Exception | Error e) {
                CardLogger.error("v8Process.V8ServiceThread", "handleMessage error:", e);
            }

        }
    }

    /**
     * A V8Object bound to a runtime whose invoke sends module, action and params to the remote
     * "module.invoke".
     */
    private class ModuleProxy extends V8Object {
        public ModuleProxy(V8 runtime) {
            super(runtime);
        }

        /**
         * Packs the three strings into one JSON object and returns the remote reply text, or null
         * when there is no listener or the remote call fails.
         */
        public Object invoke(String module, String action, String params) {
            String reply = null;
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("module", module);
                jsonObject.put("action", action);
                jsonObject.put("params", params);
            } catch (Exception e) {
                CardLogger.error("v8Process.V8ServiceThread", "module.invoke jsonObject.init e:", e);
            }

            if (V8ServiceThread.this.remoteListener != null) {
                try {
                    CardLogger.verbose("v8Process.V8ServiceThread", "module.invoke action:" + action);
                    String result = V8ServiceThread.this.remoteListener.invokeWithResult("module.invoke", jsonObject.toString());
                    reply = result;
                } catch (RemoteException e) {
                    CardLogger.error("v8Process.V8ServiceThread", "module.invoke e:", e);
                }
            } else {
                CardLogger.error("v8Process.V8ServiceThread", "module.invoke mV8RmoteListener == null");
            }

            return reply;
        }
    }
}
