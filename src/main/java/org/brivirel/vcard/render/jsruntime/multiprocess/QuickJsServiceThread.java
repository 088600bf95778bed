/*
 * Hosts one QuickJS runtime on its own looper thread and bridges it over Binder to a remote
 * listener that drives card pages. The constructor starts the thread and queues runtime setup
 * first. Requests posted through the ServiceCallback methods therefore run on this thread, in
 * queue order, against the single shared jsContext. Host messages are decoded from JSON and turned
 * into calls of global JS functions such as createPage or execJSBatch. JS reaches back through the
 * registered callNative, readResource, console, history, timer and JsBridge hooks, several of
 * which forward to the remote listener. JS values created on the Java side are released in finally
 * blocks, and the thread ends on a shutdown message that closes the context and runtime and quits
 * the looper.
 */
package org.brivirel.vcard.render.jsruntime.multiprocess;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eclipsesource.v8.V8RuntimeException;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quickjs.JSArray;
import com.quickjs.JSContext;
import com.quickjs.JSObject;
import com.quickjs.JSValue;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;
import com.quickjs.QuickJS;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeCallback;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.NativeInstanceRegistry;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.cache.AppInfoStore;
import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.cache.CardCache;
import org.brivirel.vcard.common.utils.MemoryTrimHandler;
import org.brivirel.vcard.common.utils.ResourceColorUtil;
import org.brivirel.vcard.common.utils.UriFileUtils;
import org.brivirel.vcard.common.utils.UriUtils2;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.ipc.CardV8Listener;
import org.brivirel.vcard.render.jsruntime.JsValueReleaser;
import org.brivirel.vcard.render.jsruntime.serialize.JsParams;
import org.brivirel.vcard.resource.CardResourceRequest;
import org.brivirel.vcard.resource.ResourceReaderManager;
import org.brivirel.vcard.resource.ScriptLoader;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.json.JSONException;

/**
 * Implements MemoryTrimHandler.Callback and ServiceCallback. ServiceCallback calls made from other
 * threads only enqueue work; the private helpers below assume they run on this thread after
 * MSG_INIT_RUNTIME has created jsContext.
 */
public class QuickJsServiceThread extends HandlerThread implements MemoryTrimHandler.Callback, ServiceCallback {
    private static final String TAG = "QuickJSServiceImpl";
    /**
     * Handler message codes; codes 6 and 7 are handled as plain literals in ServiceHandler.
     */
    private static final int MSG_INIT_RUNTIME = 1;
    private static final int MSG_EXECUTE_VOID_SCRIPT = 2;
    private static final int MSG_EXECUTE_SCRIPT = 3;
    private static final int MSG_EXECUTE_VOID_FUNCTION = 4;
    private static final int MSG_DISPATCH_MESSAGE = 5;
    private static final int MSG_SHUTDOWN = 8;
    private static final int MSG_PING_REMOTE = 9;
    /**
     * Created in initRuntime on this thread and set to null in shutdownThread.
     */
    private JSContext jsContext;
    /**
     * Bound to this thread's looper; all queued JS work and delayed pings and shutdowns go through
     * it.
     */
    private ServiceHandler handler;
    /**
     * Receives the serviceId in onShutdown and is cleared afterwards.
     */
    private Listener listener;
    /**
     * Binder proxy to the host. Its death triggers shutdown through deathRecipient, and most
     * JS-to-host calls go through it.
     */
    private CardV8Listener remoteListener;
    private Context appContext;
    private String serviceId;
    /**
     * Leading number of serviceId. The value 4 enables memory-trim registration and in-process
     * handling of system.fetch and system.network.
     */
    private int processType;
    /**
     * Makes scheduleShutdown act only on its first call.
     */
    private boolean shutdownScheduled = false;
    /**
     * Starts open, so the thread runs until changeStatus(true) closes it.
     */
    private ConditionVariable blockCondition = new ConditionVariable(true);
    /**
     * One InstanceV8Provider per instance id, so repeated instance results for the same id reuse
     * one provider.
     */
    private Map<Integer, NativeInstanceRegistry.InstanceV8Provider> instHandlers = new HashMap<>();
    /**
     * binderDied runs on a binder thread, so shutdown is posted to the handler rather than done
     * inline.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            CardLogger.debug(TAG, "V8ServiceThread V8ServiceThread-" + serviceId + "  bindDied");
            if (handler != null) handler.sendEmptyMessageDelayed(MSG_SHUTDOWN, 0);
        }
    };
    /**
     * Built with jsContext and handler in registerNativeMethods; its public methods become global
     * JS functions.
     */
    private QuickJSTimer quickJSTimer;

    /**
     * serviceId must start with an integer, followed by an underscore or by nothing. For example,
     * "4_card" gives processType 4, and a non-numeric prefix throws NumberFormatException.
     */
    public QuickJsServiceThread(String serviceId, CardV8Listener remoteListener, Listener listener,
                                 Context context) {
        super("V8ServiceThread-" + serviceId, Process.THREAD_PRIORITY_FOREGROUND);
        this.serviceId = serviceId;
        this.listener = listener;
        this.remoteListener = remoteListener;
        this.appContext = context;
        processType = Integer.parseInt(serviceId.split("_")[0]);
        // start must come before getLooper, which blocks until the thread's looper exists.
        start();
        handler = new ServiceHandler(getLooper());
        // Queued first, so the runtime is set up before any later message on this queue is
        // handled.
        handler.obtainMessage(MSG_INIT_RUNTIME, null).sendToTarget();
        // The first ping fires after 600000 ms; pingRemote re-arms it while the remote is not yet
        // ready.
        handler.sendEmptyMessageDelayed(MSG_PING_REMOTE, 600000); // 10 min later
        CardLogger.info(TAG, "create jsEnv by quickJs");
    }

    @Override
    public void changeStatus(boolean block) {
        CardLogger.debug(TAG, "changeStatus " + getName() + ", block:" + block + ", getState(): " + getState());
        if (block && getState() == State.RUNNABLE) {
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    // The condition starts open, so it must be closed first; block on an open
                    // condition returns at once.
                    blockCondition.close();
                    blockCondition.block();
                }
            });
            return;
        } else if (!block && getState() == State.WAITING) {
            blockCondition.open();
            return;
        }
        CardLogger.debug(TAG, "changeStatus: no need to change");
    }

    @Override
    public boolean sendCachedPhoto(CacheKey cacheKey) {
        try {
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            if (resource == null) {
                return false;
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("originUri", cacheKey.getUriString());
                // The resource is cast to a file-backed one; any other type throws
                // ClassCastException, which the catch below logs.
                String filePath = ((FileBinaryResource) resource).getFile().toString();
                // The file path becomes the path of a content Uri under a fixed authority, and
                // read permission is granted through the intent flag.
                Uri uri = new Uri.Builder().scheme("content").authority("com.vivo.hybrid.card.res").path(filePath).build();
                intent.setData(uri);
                remoteListener.onOpenIntent("remoteHttpPhoto", intent);
            }
        } catch (Exception e) {
            CardLogger.debug(TAG, "V8ServiceThread V8ServiceThread-" + serviceId + "  tryCallBack e:", e);
        }
        return true;
    }

    /**
     * Creates a fresh runtime and one context on this thread, then links the death recipient so
     * binder death shuts the thread down.
     */
    void initRuntime() {
        jsContext = QuickJS.createRuntime().createContext();
        linkDeathRecipient();
    }

    /**
     * Runs on the ping message. A missing or dead remote ends the ping cycle without rescheduling.
     * A ready remote leads to a shutdown in 5000 ms; otherwise the next ping is set for 600000 ms.
     */
    private void pingRemote() {
        if (remoteListener == null || !remoteListener.asBinder().isBinderAlive()) {
            return;
        }
        try {
            if (remoteListener.isReady()) {
                scheduleShutdown(5000);
            } else {
                handler.sendEmptyMessageDelayed(MSG_PING_REMOTE, 600000); // 10 min later
            }
        } catch (RemoteException e) {
            CardLogger.error(TAG, "RemoteException", e);
            e.printStackTrace();
        }
    }

    /**
     * linkToDeath throws RemoteException when the binder is already dead; here that is only
     * logged.
     */
    private void linkDeathRecipient() {
        if (remoteListener != null) {
            try {
                remoteListener.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                CardLogger.error(TAG, "RemoteException", e);
            }
        }
    }

    /**
     * Backs the console and history methods. Each argument is turned into its string form, nulls
     * are skipped, and the list is sent through dispatchEvent as one JSON array string under the
     * method name. For example, console.log("a", 3) sends "log" with ["a","3"]. Elements and the
     * array are released even when the remote is absent or the call fails.
     */
    private void callRemoteMethod(String method, JSArray parameters) {
        try {
            if (remoteListener != null) {
                JSONArray data = new JSONArray();
                for (int i = 0; i < parameters.length(); i++) {
                    Object parameter = parameters.get(i);
                    try {
                        if (parameter != null) {
                            data.add(parameter.toString());
                        } else {
                            CardLogger.debug(TAG, "methodName = " + method + ", obj is null");
                        }
                    } finally {
                        // Elements read from a JSArray can be JS handles that need their own
                        // release.
                        releaseValue(parameter);
                    }
                }
                try {
                    remoteListener.dispatchEvent(method, data.toString());
                } catch (RemoteException e) {
                    CardLogger.error(TAG, "onV8CallRemoteMethod e :", e);
                }
            } else {
                CardLogger.error(TAG, "onV8CallRemoteMethod mV8RmoteListener null");
            }
        } finally {
            JsValueReleaser.release(parameters);
        }
    }

    /**
     * Only JS handles are released; plain Java values such as strings and numbers are ignored.
     */
    private void releaseValue(Object value) {
        if (value instanceof JSValue) {
            JsValueReleaser.release((JSValue) value);
        }
    }


    /**
     * Expects [pageId, message]. Element 0 is parsed as an int and element 1 read as a string,
     * then both are forwarded with onMessage.
     */
    private void callNative(JSArray parameters) {
        if (remoteListener != null) {
            int pageId = Integer.parseInt(parameters.get(0).toString());
            String message = parameters.getString(1);
            try {
                remoteListener.onMessage(pageId, message);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                JsValueReleaser.release(parameters);
            }
        }
    }

    /**
     * Serves only assets-scheme urls; any other scheme, a null parse result or an empty path
     * yields null to JS. The first "/js" in the path is replaced by "card", so "/js/app.js" is
     * read as "card/app.js". The argument array is released in every case.
     */
    private Object readResource(JSArray parameters) {
        try {
            String url = parameters.getString(0);
            Uri uri = UriUtils2.parseUri(url);
            if (uri == null || uri.getScheme() == null) {
                return null;
            }
            String schema = uri.getScheme();
            switch (schema) {
                case "assets":
                    String path = uri.getPath();
                    if (TextUtils.isEmpty(path)) {
                        return null;
                    }
                    return ResourceReaderManager.getInstance().read(
                            new CardResourceRequest(appContext, path.replaceFirst("/js", "card")));
                default:
                    return null;
            }
        } finally {
            JsValueReleaser.release(parameters);
        }
    }

    private void registerNativeMethods() {
        // Global JS function callNative(pageId, message), forwarded to the remote listener.
        jsContext.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(final JSObject receiver, final JSArray parameters) {
                callNative(parameters);
                JsValueReleaser.release(receiver);
            }
        }, "callNative");

        // Global JS function readResource(url), which returns the resource read or null.
        jsContext.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(final JSObject receiver, final JSArray parameters) {
                try {
                    return readResource(parameters);
                } finally {
                    JsValueReleaser.release(receiver);
                }
            }
        }, "readResource");

        // Global getPageElementViewId(offset) parses the first argument as an int and returns
        // getOffsetColor of it, or null when called with no arguments.
        jsContext.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver, JSArray parameters) {
                try {
                    if (parameters == null || parameters.length() == 0) {
                        return null;
                    }
                    String offset = parameters.get(0).toString();
                    int viewId;
                    viewId = ResourceColorUtil.getOffsetColor(Integer.parseInt(offset));
                    return viewId;
                } finally {
                    JsValueReleaser.release(receiver);
                    JsValueReleaser.release(parameters);
                }


            }
        }, "getPageElementViewId");
        // The timer needs handler, which the constructor creates before the init message is
        // handled.
        quickJSTimer = new QuickJSTimer(jsContext, handler);

        registerObject(quickJSTimer);
        // console and history become JS objects whose methods forward to callRemoteMethod under
        // their own names.
        defineJsObject("console", consoleMethods);
        defineJsObject("history", historyMethods);
    }

    /**
     * Walks the object's class and each superclass, up to but excluding Object, registering their
     * declared methods as global JS functions.
     */
    public void registerObject(Object object) {
        Class<?> objectClass = object.getClass();
        do {
            registerClassMethods(objectClass, object);
        } while ((objectClass = objectClass.getSuperclass()) != Object.class);
    }

    /**
     * Exposes only public instance methods, each under its plain name. The callback passes the
     * whole JSArray as the single argument, so an exposed method must take one JSArray; any other
     * signature fails inside invoke and is only logged. The receiver and arguments are released
     * after each call.
     */
    private void registerClassMethods(Class<?> objectClass, final Object object) {
        Method[] methods = objectClass.getDeclaredMethods();
        JSContext context = jsContext;
        for (int i = 0; i < methods.length; i++) {
            final Method method = methods[i];
            int flags = method.getModifiers();
            if (Modifier.isPublic(flags) && !Modifier.isStatic(flags)) {
                context.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(final JSObject receiver, JSArray parameters) {
                        try {
                            method.invoke(object, parameters);
                        } catch (Exception e) {
                            CardLogger.error(TAG, "invoke timer timer e:", e);
                        } finally {
                            JsValueReleaser.release(receiver);
                            JsValueReleaser.release(parameters);
                        }
                    }
                }, method.getName());
            }
        }
    }

    /**
     * Names exposed on the console object; each is passed on unchanged as the remote method name.
     */
    String[] consoleMethods = {"log", "debug", "info", "warn", "error", "time", "timeEnd"};
    /**
     * Names exposed on the history object, forwarded the same way as the console methods.
     */
    String[] historyMethods = {"back", "push", "replace", "clear"};

    /**
     * Sets a new JS object under objectName on the global context and gives it one method per
     * name. A call runs callRemoteMethod inline when already on this thread and is posted to the
     * handler otherwise, so the remote call happens on this thread. The Java handle is released at
     * the end, while JS still reaches the object through the global property. Registration errors
     * are only logged.
     */
    public void defineJsObject(String objectName, String[] methodNames) {
        JSObject jsObject = new JSObject(jsContext);
        jsContext.set(objectName, jsObject);
        try {
            for (final String fname : methodNames) {
                jsObject.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(final JSObject receiver, final JSArray parameters) {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callRemoteMethod(fname, parameters);
                                } finally {
                                    JsValueReleaser.release(receiver);
                                }
                            }
                        };
                        if (Thread.currentThread() == QuickJsServiceThread.this) {
                            r.run();
                        } else {
                            handler.post(r);
                        }
                    }

                }, fname);
            }
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(jsObject);
        }
    }

    /**
     * Loads card/infras.js and evaluates it. This runs after the native hooks and JsBridge are
     * registered, so the script finds them defined.
     */
    private void loadInfrasScript() {
        final String script =
                ScriptLoader.getInstance().load(new CardResourceRequest(appContext, "card/infras.js"));
        executeVoidScript(script);
    }

    /**
     * Calls the global initInfras with no arguments, which the infras script is expected to
     * define; a failure is only logged.
     */
    private void initInfras() {
        try {
            jsContext.executeVoidFunction("initInfras", null);
        } catch (Exception e) {
            onV8Exception(e);
        }
    }

    /**
     * Exposes JsBridge.invoke(feature, action, params, callbackId, instanceId) to JS. The
     * arguments are flattened into a JSON array of strings. With processType 4, system.fetch and
     * system.network run in-process and return null. Every other feature is sent to the remote
     * with invokeWithResult, and its string answer is returned unless it is an instance result. An
     * error after flattening returns the result reached so far, which is null if the remote has
     * not yet answered.
     */
    private void registerJsBridge() {
        JSObject jsBridge = new JSObject(jsContext);
        jsContext.set("JsBridge", jsBridge);
        try {
            jsBridge.registerJavaMethod(new JavaCallback() {
                @Override
                public Object invoke(final JSObject receiver, final JSArray parameters) {
                    try {
                        CardV8Listener listener = remoteListener;
                        if (listener == null) {
                            return null;
                        }
                        JSONArray data = new JSONArray();
                        for (int i = 0; i < parameters.length(); i++) {
                            Object parameter = parameters.get(i);
                            // An object params argument is sent as its JSON text; anything else is
                            // sent as its string form.
                            if (i == 2) { // params
                                if (parameter instanceof JSObject) {
                                    data.add(((JSObject) parameter).toJSONObject().toString());
                                } else {
                                    data.add(parameter.toString());
                                }
                            } else if (i == 4) { // instanceId
                                if (parameter instanceof JSObject) {
                                    JSObject instanceObj = (JSObject) parameter;
                                    // getKeys is only called on a defined object; the undefined
                                    // check runs first.
                                    String[] keys = instanceObj.isUndefined() ? null : instanceObj.getKeys();
                                    if (instanceObj.isUndefined() || keys == null || keys.length <= 0) {
                                        data.add("");
                                    } else {
                                        CardLogger.debug(TAG, "callback JsBridge.invoke i: " + keys[0]);
                                        // An object whose first key holds 7 yields "7".
                                        data.add(String.valueOf(instanceObj.getInteger(keys[0])));
                                    }
                                } else {
                                    data.add(parameter.toString());
                                }
                            } else { // feature, action and callback id
                                data.add(parameter.toString());
                            }
                            // Each argument is released right after conversion, since only its
                            // string form is kept.
                            releaseValue(parameter);
                        }

                        String result = null;
                        try {
                            String feature = data.getString(0);
                            FeatureExtension bridgeFeature;
                            if (processType == 4 && ("system.fetch".equals(feature) || "system.network".equals(feature))) {
                                Class<?> clazz;
                                if (feature.equals("system.fetch")) {
                                    // Feature classes are loaded by name and created with their
                                    // no-argument constructor.
                                    clazz = getClass().getClassLoader().loadClass("org.brivirel.vcard.features.Fetch");
                                } else {
                                    clazz = getClass().getClassLoader().loadClass("org.brivirel.vcard.features.Network");
                                }
                                bridgeFeature = (FeatureExtension) clazz.newInstance();
                                RequestContext requestContext = new RequestContext();
                                String instanceIdStr;
                                // -1 means no instance. It is kept when index 4 is empty,
                                // "undefined", "null" or not an integer; "12" gives 12.
                                int instanceId = -1;
                                try {
                                    instanceIdStr = data.getString(4);
                                    if (!TextUtils.isEmpty(instanceIdStr) && !"undefined".equals(instanceIdStr) && !"null".equals(instanceIdStr)) {
                                        instanceId = Integer.parseInt(instanceIdStr);
                                    }
                                } catch (Exception e) {
                                    CardLogger.error(TAG, "invokeFeature: Exception: ", e);
                                }
                                requestContext.setAction(data.getString(1));
                                // Index 2 holds the params entry collected in the loop above.
                                Object rawParams = data.get(2);
                                if (rawParams instanceof JSObject) {
                                    if (((JSObject) rawParams).isUndefined()) {
                                        return new BridgeResponse(
                                                BridgeResponse.CODE_GENERIC_ERROR,
                                                String.format(
                                                        Locale.ROOT,
                                                        "%s with action %s, rawParams can't be undefined",
                                                        feature
                                                )
                                        );
                                    }
                                    rawParams = new JsParams(((JSObject) rawParams).toJSONObject());
                                }
                                requestContext.setRawParams(rawParams);
                                requestContext.setCallback(new BridgeCallback(QuickJsServiceThread.this,
                                        data.getString(3)));
                                requestContext.setInstanceId(instanceId);
                                requestContext.setCallbackId(data.getString(3));
                                // JS receives null as the return value; any answer from the
                                // feature goes through the callback.
                                bridgeFeature.execute(requestContext);
                                return null;
                            }
                            result = remoteListener.invokeWithResult("JsBridge.invoke",
                                    data.toString());
                            // A null answer, or one without isInstResult true, is returned as the
                            // raw string. A parse failure lands in the catch, which also returns
                            // that string.
                            JSONObject resultJsonObj = JSONObject.parseObject(result);
                            if (resultJsonObj != null && resultJsonObj.getBooleanValue("isInstResult")) {
                                return createInstanceResponse(resultJsonObj);
                            }
                            return result;
                        } catch (Exception e) {
                            CardLogger.error(TAG, "JavaCallback JsBridge.invoke e:", e);
                            return result;
                        }

                    } finally {
                        JsValueReleaser.release(parameters);
                        JsValueReleaser.release(receiver);
                    }
                }
            }, "invoke");
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(jsBridge);
        }
    }

    /**
     * Turns a remote instance result into a JS object holding name, instId, _nativeType and an
     * instHandler. Providers are cached per instId in instHandlers, so two results for instId 3
     * share one InstanceV8Provider.
     */
    private Object createInstanceResponse(JSONObject resultJsonObj) {

        JsParams instanceResult = new JsParams();
        instanceResult.put("name", resultJsonObj.getString("name"));
        instanceResult.put("instId", resultJsonObj.getIntValue("instId"));
        instanceResult.put("_nativeType", resultJsonObj.getIntValue("_nativeType"));
        int instId = resultJsonObj.getIntValue("instId");
        NativeInstanceRegistry.InstanceV8Provider instHandler;
        if (!instHandlers.containsKey(instId)) {
            instHandler = new NativeInstanceRegistry.InstanceV8Provider(resultJsonObj.getIntValue("instId"));
            instHandlers.put(instId, instHandler);
        } else {
            instHandler = instHandlers.get(instId);
        }
        instanceResult.putObject("instHandler", instHandler);
        BridgeResponse bridgeResponse = new BridgeResponse(instanceResult);
        return bridgeResponse.toJsValue(jsContext);
    }

    /**
     * Runs queued messages on the service thread in arrival order; runnables sent with post are
     * run by Handler directly and bypass handleMessage.
     */
    public class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any Exception or Error from one message is logged and swallowed, so the looper keeps
            // running for later messages.
            try {
                switch (msg.what) {
                    // The order matters: runtime, Java hooks, JsBridge, the infras script that
                    // uses them, then its initInfras entry point.
                    case MSG_INIT_RUNTIME:
                        if (processType == 4) {
                            MemoryTrimHandler.init(appContext);
                        }
                        initRuntime();
                        registerNativeMethods();
                        registerJsBridge();
                        loadInfrasScript();
                        initInfras();
                        break;
                    case MSG_EXECUTE_VOID_SCRIPT:
                        executeVoidScript((String) msg.obj);
                        break;
                    case MSG_EXECUTE_SCRIPT:
                        executeScript((String) msg.obj);
                        break;
                    case MSG_EXECUTE_VOID_FUNCTION:
                        Pair<String, String> functionInfo = (Pair<String, String>) msg.obj;
                        executeVoidFunction(functionInfo.first, functionInfo.second);
                        break;
                    case MSG_DISPATCH_MESSAGE:
                        Pair<Integer, String> messageInfo =
                                (Pair<Integer, String>) msg.obj;
                        QuickJsServiceThread.this.dispatchMessage(messageInfo.first, messageInfo.second);
                        break;
                    // Code 6 re-registers JsBridge, replacing the global JsBridge object with a
                    // new one.
                    case 6:
                        registerJsBridge();
                        break;
                    // Code 7 comes from postBooleanScript; the boolean result is discarded here.
                    case 7:
                        executeBooleanScript((String) msg.obj);
                        break;
                    case MSG_SHUTDOWN:
                        shutdownThread();
                        break;
                    case MSG_PING_REMOTE:
                        pingRemote();
                        break;
                    default:
                        super.handleMessage(msg);
                }
                super.handleMessage(msg);
            } catch (Exception | Error e) {
                CardLogger.error(TAG, "handleMessage error:", e);
            }
        }
    }

    /**
     * Evaluates the script in the shared context; script errors are logged, not rethrown.
     */
    private void executeVoidScript(final String script) {
        try {
            jsContext.executeVoidScript(script, "executeVoidJavaScript");
        } catch (Exception e) {
            onV8Exception(e);
        }
    }

    /**
     * Like executeVoidScript, but uses executeScript and discards its result.
     */
    private void executeScript(final String script) {
        try {
            jsContext.executeScript(script, "executeJavaScript 441");
        } catch (Exception e) {
            onV8Exception(e);
        }
    }

    /**
     * Returns false when evaluation throws.
     */
    private boolean executeBooleanScript(final String script) {
        boolean result = false;
        try {
            result = jsContext.executeBooleanScript(script, "executeBooleanScript");
        } catch (Exception e) {
            onV8Exception(e);
        }

        return result;
    }

    /**
     * Calls the global function with its parameters string as the single argument. A null string
     * skips the call and only logs.
     */
    private void executeVoidFunction(String functionName, String parameters) {
        try {
            if (parameters != null) {
                JSArray v8Array = new JSArray(jsContext);
                try {
                    v8Array.push(parameters);
                    jsContext.executeVoidFunction(functionName, v8Array);
                } catch (Exception e) {
                    onV8Exception(e);
                } finally {
                    JsValueReleaser.release(v8Array);
                }
            } else {
                CardLogger.error(TAG, "Fail to , components=" + parameters);
            }
        } catch (Exception e) {
            CardLogger.error(TAG, "Fail to executeVoidFunction", e);
        }
    }

    /**
     * Parses messageInfo as a JSON object and routes it by messageType: 1 creates an app, 2 a
     * page, 3 destroys the app, 4 recreates a page, 5 destroys it. 6 and 11 send element events, 7
     * a batch callback, 8 orientation, 10 folding, 12 the manifest, 13 a photo request and 14 a
     * configuration change. Any other type, including 9, is handled as a generic function call by
     * executeV8Function.
     */
    private void dispatchMessage(int messageType, String messageInfo) {
        JSONObject jsMessage = JSONObject.parseObject(messageInfo);
        switch (messageType) {
            case 1:
                createApplication(jsMessage);
                break;
            case 2:
                createPage(jsMessage);
                break;
            case 3:
                destroyApplication(jsMessage);
                break;
            case 4:
                recreatePage(jsMessage);
                break;
            case 5:
                destroyPage(jsMessage);
                break;
            case 6:
                updateElement(jsMessage);
                break;
            case 7:
                execJsBatchCallback(jsMessage);
                break;
            case 8:
                changeOrientation(jsMessage);
                break;
            case 10:
                foldCard(jsMessage);
                break;
            case 11:
                fireEvents(jsMessage);
                break;
            case 12:
                registerManifest(jsMessage);
                break;
            case 13:
                getPhoto(jsMessage, messageInfo);
                break;
            case 14:
                notifyConfigurationChanged(jsMessage);
                break;
            default:
                executeV8Function(jsMessage);
        }
    }

    /**
     * Calls notifyConfigurationChanged(pageId, {type}); getIntValue turns a missing pageId into 0.
     */
    private void notifyConfigurationChanged(JSONObject jsMessage) {
        JSArray parameters = new JSArray(jsContext);
        JSObject configObj = new JSObject(jsContext);
        try {
            parameters.push(jsMessage.getIntValue("pageId"));
            configObj.set("type", jsMessage.getString("type"));
            parameters.push(configObj);
            jsContext.executeVoidFunction("notifyConfigurationChanged", parameters);
        } catch (V8RuntimeException e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(parameters);
            JsValueReleaser.release(configObj);
        }
    }

    /**
     * Calls execJSBatch(pageId, [{action: 2, args: [callbackId, [values...]]}]). Elements of
     * params that are not a number, boolean, string or map, such as null or nested
     * lists, are skipped. Converted maps are tracked in obs so they are released too.
     */
    private void execJsBatchCallback(JSONObject jsMessage) {
        String fName = "execJSBatch";
        JSContext context = jsContext;
        JSArray v8BatchParameters = new JSArray(context);
        v8BatchParameters.push(jsMessage.getInteger("pageId").intValue());
        JSArray v8ActionParameters = new JSArray(context);
        JSObject v8Action = new JSObject(context);
        v8Action.set("action", 2);
        JSArray v8Parameters = new JSArray(context);
        v8Parameters.push(jsMessage.getString("callbackId"));
        JSArray v8Array = new JSArray(context);
        JSONArray jsonArray = JSONArray.parseArray(jsMessage.getString("params"));
        List<JSObject> obs = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            Object param = jsonArray.get(i);
            // Integer is tested before Number so integers stay JS integers; other Number types,
            // such as Long or BigDecimal, reach the Number branch and are pushed as doubles.
            if (param instanceof Integer) {
                v8Array.push(((Integer) param).intValue());
            } else if (param instanceof Double) {
                v8Array.push((double) param);
            } else if (param instanceof Float) {
                v8Array.push((float) param);
            } else if (param instanceof Number) {
                v8Array.push(((Number) param).doubleValue());
            } else if (param instanceof Boolean) {
                v8Array.push(((Boolean) param).booleanValue());
            } else if (param instanceof String) {
                v8Array.push((String) param);
            } else if (param instanceof Map) {
                // Child objects are collected in obs because they must outlive the build and are
                // released only after the call.
                JSObject child = toJsObject(v8Array.getContext(), (Map<?, ?>) param);
                v8Array.push(child);
                obs.add(child);
            }
        }

        v8Parameters.push(v8Array);
        v8Action.set("args", v8Parameters);
        v8ActionParameters.push(v8Action);
        v8BatchParameters.push(v8ActionParameters);

        try {
            context.executeVoidFunction(fName, v8BatchParameters);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(v8BatchParameters, v8ActionParameters, v8Action, v8Parameters, v8Array);
            for (JSValue jsValue : obs) {
                JsValueReleaser.release(jsValue);
            }
        }
    }

    /**
     * Calls execJSBatch(pageId, [{action: 1, args: [elementId, eventName, params, attributes]}]).
     * params and attributes are JSON strings converted through JsonParamsParser and toJsObject.
     * getInteger returns null for a missing pageId or elementId, and intValue then throws before
     * any JS call; ServiceHandler logs it.
     */
    private void updateElement(JSONObject jsMessage) {
        String fName = "execJSBatch";
        JSArray v8BatchParameters = new JSArray(jsContext);
        v8BatchParameters.push(jsMessage.getInteger("pageId").intValue());
        JSArray v8ActionParameters = new JSArray(jsContext);
        JSObject v8Action = new JSObject(jsContext);
        v8Action.set("action", 1);
        JSArray v8Parameters = new JSArray(jsContext);
        v8Parameters.push(jsMessage.getInteger("elementId").intValue());
        v8Parameters.push(jsMessage.getString("eventName"));
        Map<?, ?> innerArgsMap = JsonParamsParser.parse(jsMessage.getString("params"));
        JSObject innernArgs = toJsObject(jsContext, innerArgsMap);
        v8Parameters.push(innernArgs);
        Map<?, ?> outerArgsMap = JsonParamsParser.parse(jsMessage.getString("attributes"));
        JSObject outernArgs = toJsObject(jsContext, outerArgsMap);
        v8Parameters.push(outernArgs);
        v8Action.set("args", v8Parameters);
        v8ActionParameters.push(v8Action);
        v8BatchParameters.push(v8ActionParameters);

        try {
            jsContext.executeVoidFunction(fName, v8BatchParameters);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(v8BatchParameters, v8ActionParameters, v8Action, v8Parameters,
                    innernArgs, outernArgs);
        }
    }


    /**
     * Builds one execJSBatch call with one action-1 entry per element of eventArray, each shaped
     * like the entry updateElement builds. Every handle made in the loop, plus the action array,
     * goes into jsValueList so all are released together. For example, two events give eight
     * handles plus the action array. A missing pageId becomes 0 through getIntValue.
     */
    private void fireEvents(JSONObject jsMessage) {
        CardLogger.debug(TAG, "fireEvents:" + jsMessage.toJSONString());
        String fName = "execJSBatch";
        JSArray v8BatchParameters = new JSArray(jsContext);
        v8BatchParameters.push(jsMessage.getIntValue("pageId"));
        JSArray v8ActionParameters = new JSArray(jsContext);

        List<JSValue> jsValueList = new ArrayList<>();
        JSONArray eventArray = JSONArray.parseArray(jsMessage.getString("eventArray"));

        for (int i = 0; i < eventArray.size(); i++) {
            JSONObject eventObject = eventArray.getJSONObject(i);
            JSObject v8Action = new JSObject(jsContext);
            v8Action.set("action", 1);
            jsValueList.add(v8Action);
            JSArray v8Parameters = new JSArray(jsContext);
            v8Parameters.push(eventObject.getIntValue("elementId"));
            v8Parameters.push(eventObject.getString("eventName"));
            jsValueList.add(v8Parameters);
            Map<?, ?> innerArgsMap = JsonParamsParser.parse(eventObject.getString("params"));
            JSObject animationInnerArgs = toJsObject(jsContext, innerArgsMap);
            v8Parameters.push(animationInnerArgs);
            jsValueList.add(animationInnerArgs);
            Map<?, ?> outerArgsMap = JsonParamsParser.parse(eventObject.getString("attributes"));
            JSObject animationOuterArgs = toJsObject(jsContext, outerArgsMap);
            v8Parameters.push(animationOuterArgs);
            jsValueList.add(animationOuterArgs);
            v8Action.set("args", v8Parameters);
            v8ActionParameters.push(v8Action);
        }
        v8BatchParameters.push(v8ActionParameters);
        jsValueList.add(v8ActionParameters);

        try {
            jsContext.executeVoidFunction(fName, v8BatchParameters);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            int size = jsValueList.size();
            JSValue[] valueArray = new JSValue[size];
            for (int i = 0; i < size; i++) {
                valueArray[i] = jsValueList.get(i);
            }
            JsValueReleaser.release(v8BatchParameters, valueArray);
        }
    }


    /**
     * Calls destroyPage(pageId). A missing pageId throws at intValue before the try, and the
     * exception reaches ServiceHandler's catch.
     */
    private void destroyPage(JSONObject jsMessage) {
        String fName = "destroyPage";
        JSArray v8Parameters = new JSArray(jsContext);
        v8Parameters.push(jsMessage.getInteger("pageId").intValue());

        try {
            jsContext.executeVoidFunction(fName, v8Parameters);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(v8Parameters);
        }
    }

    /**
     * Calls recreatePage(pageId), with the same pageId handling as destroyPage.
     */
    private void recreatePage(JSONObject jsMessage) {
        String fName = "recreatePage";
        JSArray v8Parameters = new JSArray(jsContext);
        v8Parameters.push(jsMessage.getInteger("pageId").intValue());

        try {
            jsContext.executeVoidFunction(fName, v8Parameters);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(v8Parameters);
        }
    }

    /**
     * locateDsl runs first; its failure skips createApplication and is reported like the call's.
     * The app script text is passed as the second argument after appId.
     */
    private void createApplication(JSONObject jsMessage) {
        String fName = "createApplication";
        JSArray v8Parameters = new JSArray(jsContext);

        try {
            jsContext.executeVoidFunction("locateDsl", null);
            v8Parameters.push(jsMessage.getInteger("appId").intValue());
            // The app script is read from app/card.js through ScriptLoader on every call.
            final String script = ScriptLoader.getInstance().load(new CardResourceRequest(appContext, "app/card.js"));
            v8Parameters.push(script);
            jsContext.executeVoidFunction(fName, v8Parameters);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(v8Parameters);
        }
    }

    /**
     * Passes the manifest JSON string to the JS registerManifest, then stores the parsed app info.
     * If the JS call fails, the store step is skipped.
     */
    private void registerManifest(JSONObject jsMessage) {
        JSArray array = new JSArray(jsContext);
        try {
            String jsString = jsMessage.getString("jsString");
            array.push(jsString);
            jsContext.executeVoidFunction("registerManifest", array);
            setAppInfo(jsString);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(array);
        }
    }

    /**
     * Parses the manifest with org.json and saves the result of AppInfoParser into the store found
     * for its package value. Malformed JSON is only logged.
     */
    private void setAppInfo(String jsString) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(jsString);
            String pkg = jsonObject.optString("package");
            CacheManager2 cacheManager = CacheManager2.getInstance(appContext);
            AppInfoStore infoStore = cacheManager.getStore(pkg);
            CardLogger.debug(TAG, "setAppInfo:" + pkg);
            infoStore.save(AppInfoParser.parse(jsonObject));
        } catch (JSONException e) {
            CardLogger.debug(TAG, "setAppInfo e " + e);
        }
    }

    /**
     * Calls destroyApplication(appId).
     */
    private void destroyApplication(JSONObject jsMessage) {
        String fName = "destroyApplication";
        JSArray v8Parameters = new JSArray(jsContext);

        try {
            v8Parameters.push(jsMessage.getInteger("appId").intValue());//0
            jsContext.executeVoidFunction(fName, v8Parameters);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(v8Parameters);
        }
    }

    /**
     * Calls foldCard(pageId, params), with params passed as the raw string rather than converted
     * to an object.
     */
    private void foldCard(JSONObject jsMessage) {
        JSArray array = new JSArray(jsContext);
        try {
            array.push(jsMessage.getInteger("pageId").intValue());
            array.push(jsMessage.getString("params"));
            jsContext.executeVoidFunction("foldCard", array);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(array);
        }
    }

    /**
     * Expects functionName and a params string holding params_type and params_value. Type 4 calls
     * the function with no arguments, type 6 with one object built from params_value, and any
     * other type with params_value as one string. For example, params_type 1 with params_value "x"
     * calls f("x"). If building the argument array fails, the function is still called with a null
     * array, and call failures are logged at debug level without the exception.
     */
    private void executeV8Function(JSONObject jsMessage) {
        String functionName = jsMessage.getString("functionName");
        String parameter = jsMessage.getString("params");
        JSONObject json = JSONObject.parseObject(parameter);
        int paramType = json.getInteger("params_type");
        Object param = null;
        // type 4 carries no parameter, type 6 carries a JSON object
        if (4 == paramType) {
            param = null;
        } else {
            String paramValue = json.getString("params_value");
            if (6 == paramType) {
                param = new JSObject(jsContext, JsonUtils.parseJson(paramValue));
            } else {
                param = paramValue;
            }
        }
        JSArray fucParams = null;
        try {
            if (4 == paramType) {
                fucParams = new JSArray(jsContext);
            } else if (param instanceof JSObject) {
                fucParams = new JSArray(jsContext);
                fucParams.push((JSObject) param);
            } else {
                fucParams = new JSArray(jsContext, new org.json.JSONArray(new Object[]{param}));
            }
        }catch(Exception e){
            CardLogger.error(TAG,"executeV8Function fucParams e:",e);
        }
        try {
            jsContext.executeVoidFunction(functionName, fucParams);
        } catch (Exception e) {
            CardLogger.debug(TAG, "executeV8Function fail:");
        } finally {
            JsValueReleaser.release(fucParams);
            // param is released only when it is a JS object, which happens for type 6.
            releaseValue(param);
        }

    }

    /**
     * Calls createPage(pageId, appId, content, params, intent). The third argument is the page's
     * JS content from the card cache, not a path; getPagePath finds it from hostId, package and
     * path.
     */
    private void createPage(JSONObject jsMessage) {
        String fName = "createPage";
        JSArray v8Parameters = new JSArray(jsContext);
        v8Parameters.push(jsMessage.getInteger("pageId").intValue());// 0
        v8Parameters.push(jsMessage.getInteger("appId").intValue());// 1
        String hostId = jsMessage.getString("hostId");
        String pkg = jsMessage.getString("package");
        CardLogger.debug(TAG, "createPage by file:" + pkg);
        String contenPath = getPagePath(hostId, pkg, jsMessage.getString("path"));
        v8Parameters.push(contenPath); // 2
        Map<?, ?> params = JsonParamsParser.parse(jsMessage.getString("params"));
        JSObject v8Params = toJsObject(jsContext, params);
        v8Parameters.push(v8Params);// 3
        Map<?, ?> intent = JsonParamsParser.parse(jsMessage.getString("intent"));
        JSObject v8Intent = toJsObject(jsContext, intent);
        v8Parameters.push(v8Intent);// 4
        try {
            jsContext.executeVoidFunction(fName, v8Parameters);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(v8Parameters, v8Params, v8Intent);
        }
    }

    /**
     * Copies a map into a new JS object and returns null for a null map. Integer, Double, Float
     * and Boolean keep their JS types, maps recurse, and lists go through pushValue. Null becomes
     * an empty string, and any other value, including Long and String, becomes its toString. For
     * example, {a:1, b:null, c:5L} gives {a:1, b:"", c:"5"}. Callers release the returned object.
     */
    public static JSObject toJsObject(JSContext context, Map<?, ?> map) {
        if (map == null) {
            return null;
        }

        JSObject jsObject = new JSObject(context);

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = entry.getKey().toString();
            Object value = entry.getValue();

            if (value instanceof Integer) {
                jsObject.set(key, ((Integer) value).intValue());
            } else if (value instanceof Double) {
                jsObject.set(key, ((Double) value).doubleValue());
            } else if (value instanceof Float) {
                jsObject.set(key, ((Float) value).floatValue());
            } else if (value instanceof Boolean) {
                jsObject.set(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Map) {
                JSObject jsChild = toJsObject(context, (Map<?, ?>) value);
                jsObject.set(key, jsChild);
                // The child's Java handle is released once the value is stored on the parent.
                JsValueReleaser.release(jsChild);
            } else if (value instanceof List) {
                List<?> list = (List<?>) value;
                JSArray jsArray = new JSArray(context);
                for (Object oinner : list) {
                    pushValue(jsArray, oinner);
                }
                jsObject.set(key, jsArray);
                // The array's Java handle is released after it is stored; the parent object holds
                // the value.
                JsValueReleaser.release(jsArray);
            } else {
                if (value == null) {
                    jsObject.set(key, "");
                } else {
                    jsObject.set(key, value.toString());
                }
            }
        }
        return jsObject;
    }

    /**
     * Values of unsupported types, such as null and nested lists, are dropped without a
     * placeholder, so later elements shift down one index.
     */
    public static void pushValue(JSArray jsArray, Object value) {
        if (value instanceof Integer) {
            jsArray.push(((Integer) value).intValue());
        } else if (value instanceof Double) {
            jsArray.push(((Double) value).doubleValue());
        } else if (value instanceof Float) {
            jsArray.push(((Float) value).floatValue());
        } else if (value instanceof Number) {
            jsArray.push(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            jsArray.push(((Boolean) value).booleanValue());
        } else if (value instanceof String) {
            jsArray.push((String) value);
        } else if (value instanceof Map) {
            JSObject jsChild = toJsObject(jsArray.getContext(), (Map<?, ?>) value);
            jsArray.push(jsChild);
            JsValueReleaser.release(jsChild);
        }
    }

    /**
     * Builds the card id from host id, package and page path, then returns the cached JS content
     * of that card; the store for that id is cast to CardCache.
     */
    private String getPagePath(String hostId, String pkg, String path) {
        String cardId = PackageUtils2.buildCardId(hostId, pkg, path);
        return ((CardCache) CacheManager2.getInstance(appContext).getStore(cardId)).getJsContent();
    }

    /**
     * Looks for the image at the message's uri in Fresco's disk cache, using caller context
     * "cardId". On a hit the file goes to the remote through sendCachedPhoto. On a miss, this
     * object is passed to MemoryTrimHandler.fetchImage as the callback, and Fresco starts a decode
     * fetch for the same request.
     */
    private void getPhoto(JSONObject jsMessage, String messageInfo) {
        try {
            String url = (String) jsMessage.get("uri");
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .build();
            CacheKey cacheKey = Fresco.getImagePipeline().getCacheKey(request, "cardId");
            boolean ret = sendCachedPhoto(cacheKey);
            if (!ret) {
                MemoryTrimHandler.fetchImage(url, this);
                Fresco.getImagePipeline().fetchDecodedImage(request, "cardId");
            }
        } catch (Exception e) {
            CardLogger.error(TAG, "get photo e:" + messageInfo, e);
        }
    }

    /**
     * Calls orientationChangePage(pageId, {orientation, angel}); a missing angel is sent as 0.
     */
    private void changeOrientation(JSONObject jsMessage) {
        String fName = "orientationChangePage";
        JSArray v8Parameters = new JSArray(jsContext);
        v8Parameters.push(jsMessage.getInteger("pageId").intValue());
        JSObject v8OrientationParam = new JSObject(jsContext);
        v8OrientationParam.set("orientation",
                jsMessage.getString("orientation"));
        Float angel = jsMessage.getFloat("angel");
        if (angel != null) {
            v8OrientationParam.set("angel", angel.floatValue());
        } else {
            v8OrientationParam.set("angel", 0);
        }

        v8Parameters.push(v8OrientationParam);

        try {
            jsContext.executeVoidFunction(fName, v8Parameters);
        } catch (Exception e) {
            onV8Exception(e);
        } finally {
            JsValueReleaser.release(v8Parameters);
            JsValueReleaser.release(v8OrientationParam);
        }
    }

    @Override
    public void scheduleShutdown(long ms) {
        if (shutdownScheduled)
            return;
        shutdownScheduled = true;
        if (processType == 4) {
            MemoryTrimHandler.register(this);
        }
        handler.sendEmptyMessageDelayed(MSG_SHUTDOWN, ms);
    }

    @Override
    public void postVoidScript(String message) {
        handler.obtainMessage(MSG_EXECUTE_VOID_SCRIPT, message).sendToTarget();
    }

    @Override
    public void postScript(String message) {
        handler.obtainMessage(MSG_EXECUTE_SCRIPT, message).sendToTarget();
    }

    @Override
    public void postVoidFunction(String first, String second) {
        handler.obtainMessage(MSG_EXECUTE_VOID_FUNCTION, new Pair(first, second)).sendToTarget();
    }

    @Override
    public void postFunction(int first, String second) {
        handler.obtainMessage(MSG_DISPATCH_MESSAGE, new Pair(first, second)).sendToTarget();
    }

    @Override
    public boolean postBooleanScript(boolean first, String second) {
        handler.obtainMessage(7, second).sendToTarget();
        return true;
    }

    @Override
    public void createPageByUri(final String params, final Uri uri) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String fName = "createPage";
                JSONObject jsonObj = JSONObject.parseObject(params);
                JSArray v8Parameters = new JSArray(jsContext);
                v8Parameters.push(jsonObj.getInteger("pageId").intValue());// 0
                v8Parameters.push(jsonObj.getInteger("appId").intValue());// 1
                String pkg = jsonObj.getString("package");
                String contenPath;
                try {
                    contenPath = UriFileUtils.getFilePath(appContext, uri);
                    CardLogger.debug(TAG, "createPage by Uri:" + pkg);
                    v8Parameters.push(contenPath); // 2
                } catch (Exception e) {
                    onV8Exception(e);
                    JsValueReleaser.release(v8Parameters);
                    return;
                }

                Map<?, ?> paramsMap = JsonParamsParser.parse(jsonObj.getString("params"));
                JSObject v8Params = toJsObject(jsContext, paramsMap);
                v8Parameters.push(v8Params);// 3
                Map<?, ?> intent = JsonParamsParser.parse(jsonObj.getString("intent"));
                JSObject v8Intent = toJsObject(jsContext, intent);
                v8Parameters.push(v8Intent);// 4
                try {
                    jsContext.executeVoidFunction(fName, v8Parameters);
                } catch (Exception e) {
                    onV8Exception(e);
                } finally {
                    JsValueReleaser.release(v8Parameters, v8Params, v8Intent);
                }
            }
        });
    }

    /**
     * Tells the listener first, then drops every queued message and runnable so nothing touches
     * the context after it closes. The engine is fetched before the context closes and is closed
     * after it. Fields are cleared, the death link is removed and the looper quits, so the thread
     * ends once this message returns.
     */
    private void shutdownThread() {
        if (listener != null) {
            listener.onShutdown(serviceId);
        }
        CardLogger.debug(TAG, "V8ServiceThread V8ServiceThread-" + serviceId + "  shutdown thread!");
        handler.removeCallbacksAndMessages(null);
        QuickJS engine = jsContext.getQuickJS();
        jsContext.close();
        engine.close();
        jsContext = null;
        handler.removeMessages(MSG_PING_REMOTE);
        listener = null;
        if (remoteListener != null) {
            remoteListener.asBinder().unlinkToDeath(deathRecipient, 0);
        }
        remoteListener = null;
        quit();
    }

    /**
     * The common sink for JS errors in this class. It only logs, so failed JS calls are not
     * reported back to callers.
     */
    public void onV8Exception(Exception ex) {
        CardLogger.error(TAG, "onV8Exception:", ex);
    }
}
