/*
 * Runs one V8 JavaScript runtime on its own looper thread. Callers on other threads post messages
 * to MessageHandler instead of calling V8 directly. startWithConfig queues MSG_INIT, which builds
 * the JsContext, bridge proxies and timer, runs the manifest and service.js, and sets initialized;
 * dispatchCallback checks that flag before pushing data into the JS `__callback` function. V8
 * errors from init, scripts, package JS and callbacks go to handleV8Exception, which logs and
 * reports them and sends an error object back through that same callback path. pauseFor and
 * resumeJsThread stall the queue with a ConditionVariable, and MSG_SHUTDOWN releases the held V8
 * handles and quits the looper.
 */
package org.brivirel.webviewapp.jsruntime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8RuntimeException;
import com.eclipsesource.v8.V8ScriptException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.V8Converter;
import org.brivirel.common.utils.ThrowableUtils;
import org.brivirel.render.jsruntime.serialize.JsResult;
import org.brivirel.render.jsruntime.serialize.JsObject;
import org.brivirel.runtime.PlatformConfig;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.JsBridgeConsole;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.config.WebViewConfig;
import org.brivirel.webviewapp.report.PageChangeReporter;
import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.subpackage.SubPackageRecorder;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.view.WebRootView;
import com.vivo.hybrid.logsystem.ExceptionContext;
import com.vivo.hybrid.logsystem.LogSystemHelper;
import org.json.JSONObject;

public class WebJsThread extends HandlerThread {
    private static final String FILE_SERVICE_JS = "service.js";
    private static final String TAG = "WebJsThread";
    /**
     * Message codes read by MessageHandler; they only need to be distinct from one another.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_EXECUTE_SCRIPT = 2;
    private static final int MSG_CALLBACK = 3;
    private static final int MSG_SHUTDOWN = 4;
    private static final int MSG_PAUSE = 5;
    private static final int MSG_EXECUTE_PAGE_JS = 6;
    private static final int MSG_INIT_COMPLETE = 19;
    /**
     * Created on the JS thread in initialize and null until MSG_INIT has run, which getV8 and
     * doShutdown allow for.
     */
    private JsContext jsContext;
    /**
     * Starts open, so the thread runs until pauseFor closes it and a MSG_PAUSE blocks on it.
     */
    private ConditionVariable pauseLock = new ConditionVariable(true);
    private WebJsBridgeTimer bridgeTimer;
    /**
     * Bound to this thread's looper, so every message it receives is handled on the JS thread.
     */
    private final MessageHandler handler;
    private WebHybridManager hybridManager;
    /**
     * Written on the JS thread and read through dispatchCallback; volatile so a change made on one
     * thread is seen on another.
     */
    private volatile boolean initialized = false;
    private V8Object hybridObject;
    private JsBridgeConsole console;
    /**
     * True from pauseFor until resumeJsThread; package-visible and volatile so other threads see
     * the current pause state.
     */
    volatile boolean timerPending;
    /**
     * Held V8 handles that doShutdown releases.
     */
    private V8Object envObject;
    private V8Object qaObject;
    private Context context;

    /**
     * start() has to come before getLooper(), which waits until the running thread has prepared
     * its looper, so the handler is always bound to this thread.
     */
    public WebJsThread(Context context) {
        super("WebJsThread");
        start();
        this.context = context;
        this.handler = new MessageHandler(getLooper());
    }

    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    // 发送启动消息
    public void postStartMessage() {
        // Queued behind earlier messages; if MSG_INIT has not been queued before it, getV8 returns
        // null when this is handled.
        Message.obtain(handler, MSG_INIT_COMPLETE).sendToTarget();
    }

    /**
     * Runs on the JS thread through MSG_INIT. The bridge proxies, timer and `__manifestJson`
     * global are all set up before service.js is executed.
     */
    private void initialize(String config) {
        jsContext = new JsContext(this);
        if (hybridManager != null) {
            hybridObject = hybridManager.createBaseProxy(context, jsContext.getV8());
            console = hybridManager.createConsole(jsContext.getV8());
        }

        PageChangeReporter.getDefault().setJsThread(this);

        bridgeTimer = new WebJsBridgeTimer(this, handler);
        org.brivirel.render.jsruntime.JsUtils.register(bridgeTimer);

        try {
            // The config text is spliced in as raw JSON, e.g. `{"a":1}` becomes `__manifestJson =
            // {"a":1}`; a null config, from an app without manifest JSON, yields `__manifestJson =
            // null`.
            jsContext.getV8().executeVoidScript("__manifestJson = " + config);

            String appService = WebViewConfig.getInstance()
                                             .readAssetAsString(context, FILE_SERVICE_JS);
            jsContext.getV8().executeScript(appService);

            // Exposed to scripts as qa.env once service.js has defined the global qa.
            envObject = new V8Object(jsContext.getV8()).add("USER_DATA_PATH", "internal://mass/");

            qaObject = jsContext.getV8().getObject("qa");
            if (qaObject != null) {
                qaObject.add("env", envObject);
            } else {
                // With no qa global nothing refers to envObject, so its handle is released here.
                org.brivirel.render.jsruntime.JsUtils.release(envObject);
                Log.e(TAG, "no global qa object");
            }
        } catch (IOException e) {
            Log.e(TAG, "onInit e = " + e);
        } catch (V8RuntimeException e) {
            handleV8Exception(e);
        }

        // Also reached after a caught IOException or V8 error, so callbacks are then delivered to
        // whatever runtime state exists.
        initialized = true;
    }

    public void executeScript(String script) {
        executeScriptWithName(script, "");
    }

    /**
     * Handles MSG_EXECUTE_PAGE_JS by running the sub-package index script for the requested page
     * path in the shared runtime. A missing manager, app info or script is logged and skipped.
     */
    private void executePackageJs(Message msg) {
        if (hybridManager == null) {
            Log.e(TAG, "mHybridManager is null when trying to excutePackageJs.");
            return;
        }
        AppInfo2 appInfo = hybridManager.getAppInfo();
        if (appInfo == null) {
            Log.e(TAG, "mAppInfo is null when trying to excutePackageJs.");
            return;
        }

        Bundle bundle = msg.getData();

        String mCurOpenPagePath = bundle.getString("currentPath");
        String packageJs = SubPackageRecorder.getInstance()
                                             .getSubPackageIndexJs(context.getApplicationContext(), appInfo.getPackage(),
                                                     mCurOpenPagePath);
        if (packageJs != null) {
            Log.e(TAG, "executePackageJs: mCurOpenPagePath = " + mCurOpenPagePath);
            try {
                jsContext.getV8().executeVoidScript(packageJs);
            } catch (V8RuntimeException e) {
                handleV8Exception(e);
            }
        } else {
            Log.e(TAG, "packageJs is null when trying to load it.");
        }
    }

    /**
     * An empty name selects the unnamed executeVoidScript call in MessageHandler; any other name
     * is passed as the script's file name with line offset 0.
     */
    public void executeScriptWithName(String script, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("filename", name);
        bundle.putString("script", script);

        Message msg = Message.obtain(handler, MSG_EXECUTE_SCRIPT);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Teardown is queued, so it runs on the JS thread after the messages already waiting ahead of
     * it.
     */
    public void shutdown() {
        Log.i(TAG, "shutdown");
        handler.obtainMessage(MSG_SHUTDOWN)
               .sendToTarget();
    }

    public void requestPackageJs(String pagePath) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_EXECUTE_PAGE_JS;
        Bundle bundle = new Bundle();
        bundle.putString("currentPath", pagePath);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Touches V8 handles, so it runs on the JS thread through MSG_SHUTDOWN. Every held handle is
     * released before the JsContext is disposed, and removeCallbacksAndMessages drops any work
     * still queued.
     */
    public void doShutdown() {
        PageChangeReporter.getInstance()
                          .detach(getV8());

        org.brivirel.render.jsruntime.JsUtils.release(console);
        console = null;

        org.brivirel.render.jsruntime.JsUtils.release(hybridObject);
        hybridObject = null;

        if (bridgeTimer != null) {
            bridgeTimer.clear();
            org.brivirel.render.jsruntime.JsUtils.release(bridgeTimer);
            bridgeTimer = null;
        } else {
            Log.e(TAG, "WebJsBridgeTimer release before init");
        }

        org.brivirel.render.jsruntime.JsUtils.release(envObject);
        org.brivirel.render.jsruntime.JsUtils.release(qaObject);
        envObject = null;
        qaObject = null;


        FeatureRegistry.getInstance().clear();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (jsContext != null) {
            jsContext.dispose();
        } else {
            Log.e(TAG, "JsContext dispose before init");
        }
        // Once the looper stops, postCallback's isAlive check skips new callbacks.
        quit();

        initialized = false;
        Log.i(TAG, "doshutdown finish");
    }

    /**
     * Closes the lock at once, but the JS thread only blocks when the delayed MSG_PAUSE is
     * handled. For example, pauseFor(500) lets queued work keep running for 500 ms before the
     * thread stops.
     */
    public void pauseFor(long duration) {
        pauseLock.close();
        if (handler != null && isAlive()) {
            handler.sendEmptyMessageDelayed(MSG_PAUSE, duration);
        }
        timerPending = true;
    }

    /**
     * Blocks on the lock closed by pauseFor, so this thread stops all message handling until
     * resume() opens the lock from another thread.
     */
    private void blockUntilResumed() {
        pauseLock.block();
    }


    /**
     * Removing a MSG_PAUSE that has not fired yet cancels a pending pause; opening the lock frees
     * a thread that is already blocked.
     */
    public void resumeJsThread() {
        handler.removeMessages(MSG_PAUSE);
        pauseLock.open();
        timerPending = false;
    }

    /**
     * Callable from any thread; the message is only turned into V8 values later, on the JS thread,
     * in dispatchCallback.
     */
    public void postCallback(Object message) {
        if (handler != null && isAlive()) {
            handler.obtainMessage(MSG_CALLBACK, message)
                   .sendToTarget();
        }
    }

    /**
     * Builds the argument list for `__callback`. Null gives no arguments and a String gives one
     * string argument. A JSONObject carrying the custom_innner_json_type key becomes a V8 object
     * built from JsResult's map, and anything else goes to V8Converter as a one-element list.
     */
    private void dispatchCallback(Object message) {
        if (!initialized) {
            Log.e(TAG, "onPostCallback Page initial is false:" + message);
            return;
        }

        V8Array array;
        if (message == null) {
            array = new V8Array(jsContext.getV8());
        } else if (message instanceof String) {
            array = new V8Array(jsContext.getV8()).push(message);
        } else if (message instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) message;
            if (jsonObject.has("custom_innner_json_type")) {
                JsObject jsObject = new JsResult(jsonObject);
                array = new V8Array(jsContext.getV8());
                Map<String, Object> map = jsObject.toMap();
                array.push(org.brivirel.render.jsruntime.JsUtils.toV8Object(jsContext.getV8(), map));

            } else {
                array = V8Converter.toV8Array(jsContext.getV8(), Arrays.asList(message));
            }
        } else {
            array = V8Converter.toV8Array(jsContext.getV8(), Arrays.asList(message));
        }

        // The array is released in finally, so its handle is freed whether the call returns or
        // throws.
        try {
            jsContext.getV8().executeVoidFunction("__callback", array);
        } catch (V8RuntimeException e) {
            handleV8Exception(e);
        } finally {
            if (array != null) {
                org.brivirel.render.jsruntime.JsUtils.release(array);
            }
        }
    }

    /**
     * Logs the error, reports it to the log system, posts an error object back to JS, then passes
     * the error to WebViewConfig.onViewError when a WebRootView is attached.
     */
    public void handleV8Exception(V8RuntimeException e) throws V8RuntimeException {
        Log.e("console_fr_exp", ThrowableUtils.getStackTrace(e));
        transferException(e);
        reportException(e);

        HybridView hybridView = hybridManager.getHybridView();
        WebRootView mWebRootView = null;
        if (hybridView != null && hybridView.getWebView() != null) {
            mWebRootView = ((WebRootView) hybridView.getWebView());
        } else {
            Log.e(TAG, "processV8Exception null, mHybridView = " + hybridView);
        }

        if (mWebRootView != null) {
            WebViewConfig.getInstance()
                         .onViewError(mWebRootView, e);
        } else {
            Log.e(TAG, "processV8Exception mWebRootView is null");
        }

    }

    //JS异常上报
    private void transferException(Exception e) {
        try {
            if (hybridManager == null || hybridManager.getAppInfo() == null
                    || hybridManager.getPageManager() == null) {
                return;
            }
            WebPage currentPage = hybridManager.getPageManager().getCurrentPage();
            if (currentPage == null) {
                Log.e(TAG, "currentPage is null; transferException : " + e.getMessage());
                return;
            }
            // A script exception with a non-empty source line is reported as fatal; any other
            // exception is reported as non-fatal.
            boolean fatalException = e instanceof V8ScriptException
                    && !TextUtils.isEmpty(((V8ScriptException) e).getSourceLine());
            ExceptionContext exceptionContext = new ExceptionContext(currentPage.getPath(),
                    hybridManager.getAppInfo().getPackage(), hybridManager.getAppInfo().getVersionName(),
                    hybridManager.getAppInfo().getVersionCode(),
                    fatalException, engineName);
            LogSystemHelper.reportException(context, e, exceptionContext);
        } catch (Exception unknownException) {
            Log.e(TAG, "transferException " + unknownException);
        }
    }

    private void reportException(Exception exception) {
        String exceptionMessage = exception.getMessage();
        // Messages that JsErrors marks as coming from onError are not posted; all others go to
        // `__callback` as error objects.
        if (org.brivirel.render.jsruntime.JsErrors.isFromOnError(exceptionMessage)) {
            Log.i(TAG, "Exception from onError()");
            return;
        }

        postCallback(WebJsErrors.createError(exceptionMessage, ThrowableUtils.getStackTrace(
                exception)));
    }

    /**
     * Engine label put into each ExceptionContext.
     */
    private String engineName = "chimera";

    /**
     * 开始runtime
     */
    public void startWithConfig(WebHybridManager hybridManager, AppInfo2 appInfo) {
        // Stored on the caller's thread before MSG_INIT is queued; initialize reads it later on
        // the JS thread. Without manifest JSON the message carries no data, so initialize receives
        // a null config.
        this.hybridManager = hybridManager;
        Message msg = Message.obtain(handler, MSG_INIT);
        JSONObject configJson = appInfo.getJson();
        if (configJson != null) {
            Bundle bundle = new Bundle();
            bundle.putString("config", configJson.toString());
            msg.setData(bundle);
        }
        msg.sendToTarget();
    }

    /**
     * Null until MSG_INIT has created the JsContext.
     */
    public V8 getV8() {
        return jsContext != null ? jsContext.getV8() : null;
    }

    public class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case runs on this thread in queue order, so these messages use the runtime one
            // at a time.
            switch (msg.what) {
                case MSG_INIT:
                    initialize(msg.getData()
                                  .getString("config"));
                    break;
                case MSG_EXECUTE_SCRIPT:
                    try {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            String filename = bundle.getString("filename");
                            String script = bundle.getString("script");
                            if ("".equals(filename)) {
                                jsContext.getV8()
                                         .executeVoidScript(script);
                            } else {
                                jsContext.getV8()
                                         .executeVoidScript(script, filename, 0);
                            }
                        } else {
                            Log.e(TAG, "MSG_EXECUTE_SCRIPT msg is NULL!");
                        }
                    } catch (V8RuntimeException e) {
                        handleV8Exception(e);
                    }

                    break;
                case MSG_CALLBACK:
                    dispatchCallback(msg.obj);
                    break;
                case MSG_SHUTDOWN:
                    doShutdown();
                    break;
                case MSG_PAUSE:
                    // Blocks the whole looper, so every later message waits until resumeJsThread
                    // opens the lock.
                    blockUntilResumed();
                    break;
                case MSG_EXECUTE_PAGE_JS:
                    executePackageJs(msg);
                    break;
                case MSG_INIT_COMPLETE:
                    PageChangeReporter.getInstance()
                                      .attach(getV8());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates a Context for the platform package named in PlatformConfig; returns null for a null
     * input or when that package is not found.
     */
    public Context getPlatformContext(Context context) {
        if (context == null) {
            return null;
        }
        String platform = PlatformConfig.getInstance()
                                       .getPlatform();
        try {
            return context.createPackageContext(platform, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "failed to getPlatformContext for " + platform, e);
            return null;
        }
    }
}
