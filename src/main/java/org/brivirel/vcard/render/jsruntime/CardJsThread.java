/*
 * Runs a card's JavaScript in a remote V8 service over Binder and acts as the card's JS thread.
 * The constructor queues message 1, and CardHandler then runs initService, which registers a
 * RemoteRuntime under a built instance id and sets isRuntimeInit. Page lifecycle, events,
 * callbacks, visibility, orientation and folding become JSON function calls that
 * executeServiceFunction sends with numeric type codes. Public post methods queue messages, so
 * service calls run in order on this thread. A reconnect through setV8Service re-registers and may
 * restore the last URL. shutdown hides and destroys the current page, queues destroyApplication,
 * shuts the service down and releases everything after the timeout.
 */
package org.brivirel.vcard.render.jsruntime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.PerformanceManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brivirel.vcard.bridge.BridgeInvoker;
import org.brivirel.vcard.bridge.BridgeManager;
import org.brivirel.vcard.bridge.BridgeRequest;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.ExtensionManager;
import org.brivirel.vcard.bridge.ModuleRegistry;
import org.brivirel.vcard.common.executors.TaskCallback;
import org.brivirel.vcard.common.executors.TaskExecutor;
import org.brivirel.vcard.common.utils.ApplicationUtils;
import org.brivirel.vcard.common.utils.ExceptionUtils;
import org.brivirel.vcard.component.ComponentManager;
import org.brivirel.vcard.component.event.EventBatcher.Callback;
import org.brivirel.vcard.model.Orientation;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.render.PageActionBatch;
import org.brivirel.vcard.render.RenderException;
import org.brivirel.vcard.render.VDomChangeAction;
import org.brivirel.vcard.render.jsruntime.multiprocess.BridgeMethodNames;
import org.brivirel.vcard.render.jsruntime.multiprocess.JsonParamsParser;
import org.brivirel.vcard.render.jsruntime.multiprocess.RemoteRuntime;
import org.brivirel.vcard.render.jsruntime.multiprocess.V8DataLimitUtil;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.RuntimeEnvironment;
import org.brivirel.vcard.script.HapScriptSource;
import org.brivirel.vcard.resource.ScriptLoader;
import org.brivirel.vcard.script.ScriptSource;
import org.brivirel.vcard.stat.CardStatistics;

public class CardJsThread extends JsThread {
    private static final String TAG = "CardJsThread";
    private static final String INVOKE = "JsBridge.invoke";
    /**
     * Set true only in initService after registerJsRuntime succeeds; most senders check it and
     * drop their work while it is false.
     */
    private volatile boolean isRuntimeInit = false;
    /**
     * Written by setV8Service from the caller's thread and read on this thread, hence volatile;
     * releaseRuntime sets it back to null.
     */
    private volatile org.brivirel.vcard.ipc.CardV8Service v8Service;
    private RemoteRuntime remoteRuntime;
    private VDomManager vdomManager;
    private BridgeInvoker featureInvoker;
    /**
     * Set by shutdown; once true, onV8ServiceConnect returns early and CardHandler drops messages
     * whose code is in ignoredWhats.
     */
    private boolean isDestroying;
    /**
     * True until a page has been shown; while true, postChangeVisiblePage skips the
     * BridgeManager.canShow check.
     */
    private boolean firstShowState = true;
    private org.brivirel.vcard.render.jsruntime.BridgeMethodInvoker bridgeInvoker;
    private org.brivirel.vcard.render.jsruntime.AsyncMethodInvoker asyncMethodInvoker;
    /**
     * Empty until initService builds it; every call to the service is keyed by this id.
     */
    private String instanceId = "";
    private String hostId = "";
    /**
     * Filled lazily by getModuleScript and reused afterwards.
     */
    private String moduleScript = "";
    private ExtensionManager bridgeManager;
    private org.brivirel.vcard.render.action.RenderActionManager renderActionManager;
    /**
     * Forms the first part of instanceId.
     */
    private int jsEnvMode;

    protected CardJsThread(Context context, org.brivirel.vcard.ipc.CardV8Service service, int mode) {
        super(context, true);
        org.brivirel.card.sdk.utils.CardLogger.debug(TAG, "CardJsThread  jsEnvMode : " + mode);
        // The thread is started before the handler is built on its looper. Message 1 is queued
        // last, after mode, service and handler are set, so initService on this thread sees them
        // all.
        start();
        jsEnvMode = mode;
        v8Service = service;
        handler = new CardJsThread.CardHandler(getLooper());
        renderActionManager = new org.brivirel.vcard.render.action.RenderActionManager();
        Message.obtain(handler, 1).sendToTarget();
    }

    public void setHostId(String hostId) {
        // The id is stored here, but the service hears of it only when message -3 runs
        // notifyHostId on this thread; an empty id is only logged.
        if (!TextUtils.isEmpty(hostId)) {
            this.hostId = hostId;
            handler.sendEmptyMessage(-3);
        } else {
            org.brivirel.card.sdk.utils.CardLogger.info(TAG, "setHostId: hostId is null");
        }
    }

    /**
     * On a Binder or null-pointer failure it reports and returns with isRuntimeInit still false,
     * so later isServiceReady checks fail and no helpers are built. With no service it only logs.
     */
    private void initService() {
        if (v8Service == null) {
            org.brivirel.card.sdk.utils.CardLogger.info(TAG, "onInit: mService is null");
        } else {
            try {
                remoteRuntime = new RemoteRuntime(this);
                // The id joins the mode, package, class loader hash and appId. For example, mode
                // 1, package "com.example", hash 42 and appId 7 give "1_com.example_42:7".
                instanceId = jsEnvMode + "_"
                        + context.getPackageName()
                        + "_"
                        + CardJsThread.class.getClassLoader().hashCode()
                        + ":"
                        + appId;
                int result = v8Service.registerJsRuntime(instanceId, remoteRuntime);
                // registerJsRuntime returns bit flags, and bit 0x02 selects size-change handling:
                // a result of 3 gives 3 & 2 = 2, so true; a result of 1 gives 0, so false.
                if ((result & 0x02) != 0) {
                    HapEngine.sShowSizeChange = true;
                } else {
                    HapEngine.sShowSizeChange = false;
                }
                org.brivirel.card.sdk.utils.CardLogger.error(TAG, "onInit mInstanceId:" + toString() + " HapEngine.sShowSizeChange:" + HapEngine.sShowSizeChange);
                if (TextUtils.isEmpty(instanceId)) {
                    throw new RuntimeException("Start CardV8Service");
                }
            } catch (RemoteException | NullPointerException e) {
                org.brivirel.card.sdk.utils.CardLogger.error(TAG, "registerJsRuntime:", e);
                reportException(e);
                return;
            }

            // The flag is set before the helpers and the default application are created, because
            // createDefaultApplication and executeServiceFunction check it through isServiceReady.
            isRuntimeInit = true;
            vdomManager = new VDomManager(this, renderActionManager);
            bridgeInvoker = new org.brivirel.vcard.render.jsruntime.BridgeMethodInvoker(context, this);
            asyncMethodInvoker = new AsyncMethodInvoker();
            bridgeManager = new ExtensionManager(this, context);
            bridgeManager.init();
            ComponentManager.register(instanceId, v8Service);
            try {
                // The module list must reach the JS side before createApplication is sent; a
                // failure here is only logged and start-up carries on.
                v8Service.executeVoidJavaScript(instanceId, getModuleScript());
            } catch (Exception e) {
                org.brivirel.card.sdk.utils.CardLogger.error(TAG, "onInit", e);
            }
            createDefaultApplication();
        }
    }

    private void notifyHostId() {
        if (v8Service != null) {
            org.brivirel.card.sdk.utils.CardLogger.info(TAG, "setHostId, hostId: " + hostId + " ,instanceId: " + instanceId);
            try {
                v8Service.setHostId(hostId, instanceId);
            } catch (Exception e) {
                org.brivirel.card.sdk.utils.CardLogger.error(TAG, "setHostId, err: ", e);
            }
        } else {
            org.brivirel.card.sdk.utils.CardLogger.info(TAG, "onSetHostId: mService is null");
        }
    }

    public String getModuleScript() {
        // Backslashes are escaped before single quotes so the escapes added for quotes are not
        // doubled. A module text a'b becomes registerModules('a\'b', 'feature');. Once built, the
        // text is kept even if the registry changes later.
        if (TextUtils.isEmpty(moduleScript)) {
            moduleScript =
                    "registerModules('"
                            + ModuleRegistry.getModules().toString().replace("\\", "\\\\")
                            .replace("'", "\\'")
                            + "', "
                            + "'feature');";
        }
        return moduleScript;
    }

    private void attachRuntime() {
        // Runs for message 2. The manifest is registered before the Env script, and the runtime
        // listener is told even when that script fails.
        if (!isServiceReady("onAttach")) {
            return;
        }
        registerManifest();
        vdomManager.attach(rootView);
        bridgeInvoker.attach(pageManager);
        bridgeManager.attach(rootView, pageManager, appInfo);

        try {
            // Uses executeJavaScript rather than the void variant; a failure goes to
            // processV8Exception, which notifies asyncMethodInvoker and records it.
            v8Service.executeJavaScript(instanceId, buildEnvScript());
        } catch (Exception e) {
            org.brivirel.card.sdk.utils.CardLogger.error(TAG, "onAttach", e);
            processV8Exception(e);
        }
        if (runtimeListener != null) {
            runtimeListener.onRuntimeCreate();
        }
        rootView.setKeyStatus("mIsRuntimeInit", String.valueOf(isRuntimeInit));
    }

    private String buildEnvScript() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Builds a JavaScript assignment of a global Env object from the platform, app info and
        // display metrics. appName is escaped as in getModuleScript, and String.valueOf turns a
        // null name into the text null. The engine mode is its enum name in lower case. The
        // trailing comma before the closing brace is allowed in a JavaScript object literal.
        return "var Env = {" +
                "platform: 'android'," +
                "osVersion: '" + Build.VERSION.RELEASE + "'," +
                "osVersionInt: " + Build.VERSION.SDK_INT + "," +
                "platformVersionName: '1.20'," +
                "platformVersionCode: 1200," +
                "appVersionName: '" + appInfo.getVersionName() + "'," +
                "appVersionCode: " + appInfo.getVersionCode() + "," +
                "appName: '" + String.valueOf(appInfo.getName()).replace("\\", "\\\\").replace("'", "\\'") + "'," +
                "logLevel: '" + appInfo.getConfigInfo().getString("logLevel") + "'," +
                "density: " + dm.density + ", " +
                "densityDpi: " + dm.densityDpi + ", " +
                "deviceWidth: " + dm.widthPixels + ", " +
                "deviceHeight: " + dm.heightPixels + ", " +
                "isCard: 1, " +
                "engine: '" + (rootView).getHapEngine().getMode().name().toLowerCase() + "', " +
                "};";
    }

    public void setV8Service(org.brivirel.vcard.ipc.CardV8Service service, boolean autoInit) {
        org.brivirel.card.sdk.utils.CardLogger.info(TAG, "setV8Service: "
                + service
                + " toString:"
                + toString());
        this.v8Service = service;
        // A pending -1 message is removed when autoInit is false, so an earlier queued reconnect
        // does not run with the new service.
        if (autoInit) { // 将时序控制到jsthread
            handler.sendEmptyMessage(-1);
        } else {
            handler.removeMessages(-1);
        }
    }

    public void setFeatureInvoker(BridgeInvoker featureInvoker) {
        this.featureInvoker = featureInvoker;
    }

    private void onV8ServiceConnect() {
        // With no ready runtime it falls back to a full initService; otherwise it re-registers
        // with the same id and RemoteRuntime.
        if (isDestroying) {
            return;
        }
        try {
            org.brivirel.card.sdk.utils.CardLogger.info(TAG, "onV8ServiceConnect:" + toString());
            if (!isServiceReady("onV8ServiceConnect")) {
                initService();
            } else {
                int result = v8Service.registerJsRuntime(instanceId, remoteRuntime);
                if ((result & 0x02) != 0) {
                    HapEngine.sShowSizeChange = true;
                } else {
                    HapEngine.sShowSizeChange = false;
                }
                // The runtime is set up again only when bit 0x01 of the result is clear. A result
                // of 2 turns size change on and replays host id, bridges, components, module
                // script and Env; a result of 3 turns size change on but replays nothing.
                if (!TextUtils.isEmpty(instanceId) && ((result & 0x01) == 0)) {
                    if (!(TextUtils.isEmpty(hostId))) {
                        notifyHostId();
                    }
                    bridgeManager.init();
                    ComponentManager.register(instanceId, v8Service);
                    v8Service.executeVoidJavaScript(instanceId, getModuleScript());
                    if (rootView != null) {
                        v8Service.executeJavaScript(instanceId, buildEnvScript());

                        String fromPage = rootView.getLastUrl();

                        // When the root view has a last URL, the application is recreated there
                        // with the restore flag set, and the creation is recorded with type "3"
                        // and create type v8_reconnected.
                        if (!TextUtils.isEmpty(fromPage)) {
                            createApplication("",
                                    new BridgeRequest.Builder()
                                            .setPackage(rootView.getPackage())
                                            .setUri(fromPage)
                                            .setRestore(true)
                                            .build());
                            HapEngine engine = rootView.getHapEngine();
                            rootView.setKeyStatus("createType", "v8_reconnected");
                            CardStatistics.getInstance().recordCreateCard(
                                    hostId,
                                    engine.getHostVersionCode(),
                                    rootView.getCardData(),
                                    "3");
                        }
                    } else {
                        createDefaultApplication();
                    }
                    if (appInfo != null) {
                        registerManifest();
                    }
                }
            }
        } catch (RemoteException | NullPointerException e) {
            reportException(e);
            org.brivirel.card.sdk.utils.CardLogger.error(TAG, "onServiceConnect", e);
        }
    }

    public String processSyncMethod(String method, String param) {
        // Only JsBridge.invoke is served, and only once a feature invoker is set; any other call
        // returns an empty string, and invokeFeature itself may return null.
        if (INVOKE.equals(method) && featureInvoker != null) {
            return invokeFeature(param);
        } else {
            org.brivirel.card.sdk.utils.CardLogger.error(TAG, "processV8MethodSync illegal methodName:" + method);
        }
        return "";

    }

    public void dispatchNative(int msgType, String msg) {
        // A message containing createBody marks the creation end time for this engine's
        // performance record.
        if (rootView.getCardInfo() != null && !TextUtils.isEmpty(msg) && msg.contains("createBody")) {
            PerformanceManager.getInstance().getRecord(rootView.getHapEngine().getHapEngineKey()).createEnd =
                    System.currentTimeMillis();
        }
        // Messages are dropped while vdomManager is null, because init did not finish, or while
        // shutting down.
        if ((vdomManager != null) && !isDestroying) {
            vdomManager.dispatch(msgType, msg);
            rootView.setKeyStatus("callNative", "done");
        }
    }

    public boolean isDestroying() {
        return isDestroying;
    }

    private String invokeFeature(String params) {
        // The parameters are a JSON array: 0 and 1 are strings, 2 is passed as a raw value, 3 is a
        // string and 4 holds the callback id.
        JSONArray paramJson = JSONArray.parseArray(params);
        int callbackId;
        try {
            String callbackIdStr = paramJson.getString(4);
            // An empty, "undefined" or "null" id, or any failure while reading it, gives -1. For
            // example "12" gives 12, and "abc" throws NumberFormatException and falls back to -1.
            if (TextUtils.isEmpty(callbackIdStr) || "undefined".equals(callbackIdStr) || "null".equals(callbackIdStr)) {
                callbackId = -1;
            } else {
                callbackId = Integer.parseInt(callbackIdStr);
            }
        } catch (Exception e) {
            org.brivirel.card.sdk.utils.CardLogger.error(TAG, "invokeFeature: Exception: ", e);
            callbackId = -1;
        }

        BridgeResponse response =
                featureInvoker.invoke(
                        paramJson.getString(0),
                        paramJson.getString(1),
                        paramJson.get(2),
                        paramJson.getString(3),
                        callbackId);
        return response == null ? null : response.getContent().toString();
    }

    public void processAsyncMethod(String methodName, String methodArgs) {
        // The method type chooses the invoker: 0 goes to bridgeInvoker, 1 goes to
        // asyncMethodInvoker, and any other value is only logged.
        int methodType = BridgeMethodNames.MethodTypes.getMethodType(methodName);
        switch (methodType) {
            case 0:
                bridgeInvoker.invoke(methodName, methodArgs);
                break;
            case 1:
                asyncMethodInvoker.invoke(methodName, methodArgs);
                break;
            default:
                org.brivirel.card.sdk.utils.CardLogger.info(TAG, "processV8MethodAsync method not found" + methodName);
                break;
        }
    }

    public void handleHttpResult(String requestId, Intent response) {
        rootView.remoteHttpResult(response);
    }

    public void executeVoidScript(String script) {
        try {
            if (!isServiceReady("executeVoidScript")) {
                return;
            }
            // When a root view exists, a script that checkDataLimit rejects for this card is
            // dropped silently.
            if (rootView != null
                    && !V8DataLimitUtil.checkDataLimit(script, rootView.getCardInfo())) {
                return;
            }
            v8Service.executeVoidJavaScript(instanceId, script);
        } catch (RemoteException | NullPointerException e) {
            reportException(e);
            org.brivirel.card.sdk.utils.CardLogger.error(TAG, "executeVoidScript", e);
        }
    }

    /**
     * Only the first argument is used, and its kind picks params_type: 5 for a String value, 6 for
     * a Map converted with JsonParamsParser, and 4 for none or any other type. The params object
     * is put into the outer JSON as a string, so it is encoded twice, and the call goes out as
     * type 9.
     */
    private void sendFunctionCall(String functionName, Object... args) {
        JSONObject function = new JSONObject();
        function.put("functionName", functionName);
        JSONObject params = new JSONObject();
        if (args == null || args.length <= 0) {
            params.put("params_type", 4);
        } else {
            Object arg0 = args[0];
            if (arg0 instanceof String) {
                params.put("params_type", 5);
                params.put("params_value", arg0);
            } else if (arg0 instanceof Map) {
                params.put("params_type", 6);
                Map<String, Object> param = (Map<String, Object>) arg0;
                params.put("params_value", JsonParamsParser.toJson(param));
            } else {
                params.put("params_type", 4);
            }
        }
        function.put("params", params.toJSONString());
        executeServiceFunction(9, function.toJSONString());
    }

    public void executeServiceFunction(int libPluginFuncType, String jsonParams) {
        try {
            // Type 8, the orientation change, skips the readiness and size checks, but the binder
            // liveness check below still applies to every type.
            if (libPluginFuncType != 8) {
                if (!isServiceReady("executeServiceFunction_" + libPluginFuncType)) {
                    return;
                }
                if (rootView != null && !V8DataLimitUtil.checkDataLimit(jsonParams, rootView.getCardInfo())) {
                    return;
                }
            }
            // A missing service or dead binder is only logged and the call is skipped; Binder and
            // null-pointer errors go to processV8Exception.
            if (v8Service == null || (!v8Service.asBinder().isBinderAlive())) {
                org.brivirel.card.sdk.utils.CardLogger.info(TAG, "executeServiceFunction bind error:" + libPluginFuncType + "," + jsonParams);
            }
            if (v8Service != null && v8Service.asBinder().isBinderAlive()) {
                v8Service.executeFunction(instanceId, libPluginFuncType, jsonParams);
            }
        } catch (RemoteException | NullPointerException e) {
            org.brivirel.card.sdk.utils.CardLogger.error(TAG, "executeServiceFunction.ex", e);
            processV8Exception(e);
        }
    }

    private void createApplication(String filePath, BridgeRequest request) {
        org.brivirel.card.sdk.utils.CardLogger.info(TAG, "createApplication:" + toString());
        if (!isServiceReady("createApplication")) {
            return;
        }
        try {
            // Launches the requested page first and resets firstShowState. A RenderException is
            // reported, but the type-1 createApplication call is still sent and the creation is
            // still recorded.
            ApplicationUtils.launch(pageManager, request);
            resetFirstShowState();
        } catch (RenderException e) {
            processV8Exception(e);
        }
        JSONObject function = new JSONObject();
        function.put("functionName", "createApplication");
        function.put("appId", appId);
        executeServiceFunction(1, function.toJSONString());
        CardStatistics.getInstance().recordAppCreate(appInfo.getPackage());
    }

    private void createDefaultApplication() {
        // Sends the same type-1 createApplication call as createApplication, but launches no page
        // and records no statistic.
        org.brivirel.card.sdk.utils.CardLogger.info(TAG, "createApplication.no params:" + toString());
        if (!isServiceReady("createApplication")) {
            return;
        }
        JSONObject function = new JSONObject();
        function.put("functionName", "createApplication");
        function.put("appId", appId);
        executeServiceFunction(1, function.toJSONString());
    }

    @Override
    void onBackPressPage(Page page) {
        // Asks the JS side synchronously through backPressPage(pageId) whether it handled the key.
        // A null page, a state below 1, a false result or a failed call falls back to message 1 on
        // pageHandler.
        boolean completed = false;
        if (page != null) {
            int state = page.getState();
            if (state >= 1) {
                try {
                    completed = v8Service.executeBooleanScript(instanceId, false,
                            "backPressPage(" + page.pageId + ");");
                } catch (RemoteException | NullPointerException e) {
                    reportException(e);
                }
            }
        }

        if (!completed) {
            pageHandler.sendEmptyMessage(1);
        }
    }

    private void onMenuPressPage(Page page) {
        // Works like onBackPressPage with menuPressPage, but a failed remote call returns without
        // the fallback. Otherwise an unhandled press sends message 3 with the page to pageHandler.
        boolean completed = false;
        if (page != null) {
            int state = page.getState();
            if (state >= 1) {
                try {
                    completed = v8Service.executeBooleanScript(instanceId, false,
                            "menuPressPage(" + page.pageId + ");");
                } catch (RemoteException | NullPointerException e) {
                    reportException(e);
                    return;
                }
            }
        }

        if (!completed) {
            pageHandler.obtainMessage(3, page).sendToTarget();
        }
    }

    private boolean isServiceReady(String funcInfo) {
        // A missing service fails only while not destroying; during shutdown it falls through to
        // the init check. A runtime that was never initialized records an exception of type "4".
        if (v8Service == null && !isDestroying) {
            org.brivirel.card.sdk.utils.CardLogger.error(TAG, "isServiceReady fail  method:" + funcInfo + " toString:" + toString());
            return false;
        }
        if (!isRuntimeInit) {
            if (rootView != null) {
                CardStatistics.getInstance().recordException(rootView.getCardInfo(),
                        "4", (Exception) null);
            }
            org.brivirel.card.sdk.utils.CardLogger.error(TAG, "isServiceReady fail mIsRuntimeInit false method:" + funcInfo);
            return false;
        }
        return true;
    }

    private void reportException(Exception e) {
        // Runtime and Binder failures are recorded as type "3", while reportFeatureException below
        // records script errors as type "11".
        if (rootView != null) {
            CardStatistics.getInstance().recordException(rootView.getCardInfo(), "3", e);
        }
        org.brivirel.card.sdk.utils.CardLogger.error(TAG, "reportException e", e);
    }

    private void reportFeatureException(Exception e) {
        if (rootView != null) {
            CardStatistics.getInstance().recordException(rootView.getCardInfo(), "11", e);
        }
        org.brivirel.card.sdk.utils.CardLogger.error(TAG, "reportException e", e);
    }

    private void sendFoldCard(int pageId, boolean fold) {
        // Queued from postFoldCard as message -2 and sent as type 10 with the page id and the fold
        // flag.
        if (!isRuntimeInit) {
            return;
        }
        JSONObject function = new JSONObject();
        function.put("functionName", "foldCard");
        function.put("pageId", pageId);
        function.put("params", fold);
        executeServiceFunction(10, function.toJSONString());
    }

    @Override
    public void postOrientationChange(Page page, Orientation orientation) {
        // Page and orientation travel together as a Pair, and CardHandler unpacks them for message
        // 15.
        handler.obtainMessage(15, new Pair(page, orientation))
                .sendToTarget();
    }

    private void sendOrientationChange(Page page, Orientation orientation) {
        // Pages below state 1 are skipped. The call goes out as type 8, which bypasses the
        // readiness and data-limit checks in executeServiceFunction. The key angel is kept as it
        // is.
        if (page == null || page.getState() < 1) {
            return;
        }
        JSONObject function = new JSONObject();
        function.put("functionName", "orientationChangePage");
        function.put("pageId", page.pageId);
        function.put("orientation", orientation.getOrientation());
        function.put("angel", orientation.getAngle());
        executeServiceFunction(8, function.toJSONString());
    }

    @Override
    public void resetFirstShowState() {
        firstShowState = true;
    }

    @Override
    public void postChangeVisiblePage(Page page, boolean visible) {
        // After the first show, a request to show a page is refused when BridgeManager says the
        // card may not show: the page is set to state 2 and nothing is sent.
        if (!firstShowState && visible && rootView != null && page != null && !BridgeManager.getInstance().canShow(rootView)) {
            page.setState(2);
            org.brivirel.card.sdk.utils.CardLogger.info(TAG, " card:" + page.getPath() +
                    " postChangeVisiblePage skip id:" + toString());
            return;
        }
        if (page != null) {
            // Only a hidden page (state 2) that is not blocked is shown. A page that must reload
            // is rebuilt from its request and replaces the current one, and no visibility script
            // is sent for it.
            if (visible && page.getState() == 2 && !blocked) {
                if (page.shouldReload()) {
                    try {
                        Page reloadedPage = pageManager.buildPage(page.getRequest());
                        pageManager.replace(reloadedPage);
                    } catch (RenderException e) {
                        reportException(e);
                        processV8Exception(e);
                    }
                    return;
                } else {
                    // State 3 marks the page visible, and the visibility change is posted to the
                    // JS side.
                    page.setState(3);
                    postExecuteScript(
                            "changeVisiblePage("
                                    + page.pageId
                                    + ", "
                                    + JsUtils.toJsBoolean(visible)
                                    + ");");
                    org.brivirel.card.sdk.utils.CardLogger.info(TAG, "show page: " + page.getName() + "  toString:" + toString());
                    // A new session is recorded only when the system property runtime.session
                    // differs from the stored value, so repeated shows in one session record it
                    // once.
                    String runtimeSession = System.getProperty("runtime.session");
                    if (!TextUtils.equals(runtimeSession, this.runtimeSession)) {
                        this.runtimeSession = runtimeSession;
                        CardStatistics.getInstance().recordSessionStart(appInfo.getPackage());
                    }
                    Page referrer = page.getReferrer();
                    String referrerName = referrer == null ? null : referrer.getName();
                    CardStatistics.getInstance().recordPageViewStart(appInfo.getPackage(), page.getName(), referrerName);
                    firstShowState = false;
                }
            } else if (!visible && page.getState() == 3) {
                page.setState(2);
                postExecuteScript(
                        "changeVisiblePage("
                                + page.pageId
                                + ", "
                                + JsUtils.toJsBoolean(visible)
                                + ");");
                org.brivirel.card.sdk.utils.CardLogger.info(TAG, "hide page: " + page.getName() + " id:" + toString());
                CardStatistics.getInstance().recordPageViewEnd(appInfo.getPackage(), page.getName());
            } else {
                org.brivirel.card.sdk.utils.CardLogger.debug(
                        TAG,
                        "Skip page visible change: "
                                + "page="
                                + page
                                + ", visible="
                                + visible
                                + ", mBlocked="
                                + blocked);
            }
        }
    }

    @Override
    public void postDestroyPage(Page page) {
        // The state is set to 0 right after queuing message 8, so a second call for the same page
        // is skipped and not queued twice.
        if (page.getState() > 0) {
            handler.obtainMessage(8, 0, 0, page).sendToTarget();
            page.setState(0);
        } else {
            org.brivirel.card.sdk.utils.CardLogger.info(TAG, "skip page destroy: " + page.toString());
        }
    }

    @Override
    public void loadPage(Page page) {
        final String path = page.getRoutableInfo().getUri();
        // In the same package the script text is loaded in the background and passed to createPage
        // in the completePagePath slot. Otherwise that slot gets the package combined with the
        // page path, and a missing app info aborts the load.
        if (RuntimeEnvironment.getInstance().isSamePackage()) {
            CardStatistics.getInstance().recordPageLoadStart(appInfo.getPackage(),
                    page.getName());
            final ScriptSource source = new HapScriptSource(rootView.getHapEngine(), path);
            TaskExecutor.getInstance().execute(new TaskCallback() {
                @Override
                protected Object doInBackground() {
                    return loadScript();
                }

                protected String loadScript() {
                    return ScriptLoader.getInstance().load(source);
                }

                @Override
                protected void onPostExecute(Object result) {
                    CardStatistics.getInstance().recordPageLoadEnd(appInfo.getPackage(),
                            page.getName());
                    String script = (String) result;
                    createPage(page, script, path);
                }
            });
        } else {
            if (getAppInfo() == null) {
                org.brivirel.card.sdk.utils.CardLogger.error(TAG, "load page failed.");
                return;
            }
            String completePagePath = PackageUtils2.combine(getAppInfo().getPackage(), page.getPath());
            createPage(page, completePagePath, path);
        }
    }

    @Override
    public void postFoldCard(int pageId, boolean fold) { // 将时序控制到jsthread
        // Page id and fold flag are boxed into an Object array; CardHandler casts them back to
        // Integer and Boolean for message -2.
        Object[] params = new Object[2];
        params[0] = pageId;
        params[1] = fold;

        handler.obtainMessage(-2, params).sendToTarget();
    }


    private void createPage(final Page page, String completePagePath, final String path) {
        // Records the creation start time, the counterpart of createEnd in dispatchNative.
        if (rootView.getCardInfo() != null) {
            PerformanceManager.getInstance().getRecord(rootView.getHapEngine().getHapEngineKey()).createStart =
                    System.currentTimeMillis();
        }
        // The page action is applied before the init check, so it runs even when the page is not
        // sent to the service.
        applyPageAction(page);

        if (!isRuntimeInit) {
            rootView.setKeyStatus("return_msg", "RootView is destroyed");
            org.brivirel.card.sdk.utils.CardLogger.error(TAG, "RootView is destroyed");
            return;
        }
        JSONObject createPageParams = new JSONObject();
        createPageParams.put("functionName", "createPage");
        createPageParams.put("pageId", page.pageId);
        createPageParams.put("appId", appId);
        createPageParams.put("package", rootView.getHapEngine().getPackage());
        createPageParams.put("path", rootView.getHapEngine().getPath());
        createPageParams.put("hostId", rootView.getHapEngine().getHostId());
        createPageParams.put("filePath", completePagePath);
        createPageParams.put("params", JsonParamsParser.toJson(page.params));
        createPageParams.put("intent", JsonParamsParser.toJson(page.intent));
        // When mRpkInHost is set, the page is loaded from the cached JS bundle instead. A content
        // URI under the authority "<app package>.hybrid.card.page" is granted read access for the
        // platform package before v8Service.createPage, which bypasses executeServiceFunction and so
        // repeats its readiness and binder checks.
        if (!rootView.getHapEngine().mRpkInHost) {
            executeServiceFunction(2,
                    createPageParams.toJSONString());
        } else {
            try {
                if (!isServiceReady("executeServiceFunction_2")) {
                    return;
                }
                if (v8Service == null || (!v8Service.asBinder().isBinderAlive())) {
                    org.brivirel.card.sdk.utils.CardLogger.info(TAG, "executeServiceFunction bind error  CREATE_PAGE_BY_PATH_FILE");
                }
                // The cached entry for this engine is cast to CardCache, and its JS path becomes
                // the file shared through FileProvider.
                org.brivirel.vcard.cache.CardCache card =
                        (org.brivirel.vcard.cache.CardCache)
                                org.brivirel.vcard.cache.CacheManager2.getInstance(context)
                                .getCache(rootView.getHapEngine().getHapEngineKey());
                Uri jsBundlePath =
                        FileProvider.getUriForFile(
                                context,
                                org.brivirel.vcard.runtime.ApplicationDelegate.getInstance().getContext().getPackageName()
                                        + ".hybrid.card.page",
                                new File(card.getJsPath()));
                context.grantUriPermission(
                        RuntimeEnvironment.getInstance().getPlatform(),
                        jsBundlePath,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (v8Service != null && (v8Service.asBinder().isBinderAlive())) {
                    v8Service.createPage(instanceId, createPageParams.toJSONString(), jsBundlePath);
                }
            } catch (Exception e) {
                org.brivirel.card.sdk.utils.CardLogger.error(TAG, "executeServiceFunction.ex", e);
                processV8Exception(e);
            }
        }

        // Reached when the type-2 call was handed to executeServiceFunction, or when the cache
        // path finished or failed, but not after an early return.
        rootView.setKeyStatus("createPage", "done");
    }

    private boolean isNullErrorMessage(String errorMessage) {
        // a "null" message is skipped while ignoreNullError is set
        return ignoreNullError && "null".equals(errorMessage);
    }

    @Override
    void recreatePage(Page page) {
        if (!isRuntimeInit) {
            return;
        }
        // Applies the same page action as createPage, then sends type 4 with only the page id.
        applyPageAction(page);
        JSONObject recreatePageParams = new JSONObject();
        recreatePageParams.put("functionName", "recreatePage");
        recreatePageParams.put("pageId", page.pageId);
        executeServiceFunction(4,
                recreatePageParams.toJSONString());
    }

    private void applyPageAction(Page page) {
        // Builds a one-action batch with action code 8 for this page and applies it immediately
        // through vdomManager.
        VDomChangeAction action = new VDomChangeAction();
        action.action = 8;
        PageActionBatch batchAction = new PageActionBatch(page.pageId);
        batchAction.actions.add(action);
        vdomManager.apply(batchAction);
    }

    @Override
    void destroyPage(Page page) {
        if (!isRuntimeInit) {
            return;
        }
        JSONObject destroyPageParams = new JSONObject();
        destroyPageParams.put("functionName", "destroyPage");
        destroyPageParams.put("pageId", page.pageId);
        // Sends type 5, then drops the page's stored render actions from renderActionManager.
        executeServiceFunction(5,
                destroyPageParams.toJSONString());
        renderActionManager.removePage(page.pageId);
    }

    private void scheduleDestroy() {
        // Message 5 runs destroyApplication, which sends type 3 with the appId.
        Message.obtain(handler, 5).sendToTarget();
    }

    private void destroyApplication() {
        if (!isRuntimeInit) {
            return;
        }
        JSONObject createPageParams = new JSONObject();
        createPageParams.put("functionName", "destroyApplication");
        createPageParams.put("appId", appId);
        executeServiceFunction(3, createPageParams.toJSONString());
    }

    /**
     * post an event to js thread to fire.
     *
     * @param event the event to fire for js thread
     */
    @Override
    public void postFireEvent(EventInfo event) {
        // A single event is queued in order as message 9, unlike the batch overload below.
        Message.obtain(handler, 9, event).sendToTarget();
    }

    @Override
    public void postFireEvent(
            final int pageId, final List<EventInfo> events, final Callback callback) {
        // A batch of events is put at the front of the queue, so it runs before messages that were
        // already waiting.
        postAtFront(
                new Runnable() {
                    @Override
                    public void run() {
                        fireEvents(pageId, events, callback);
                    }
                });
    }

    private void postAtFront(Runnable r) {
        handler.postAtFrontOfQueue(r);
    }

    /**
     * when events are triggered by ui, this method will be called， Data type conversion.
     *
     * @param events the events need to fire
     */
    private void fireEvents(int pageId, List<EventInfo> events, Callback callback) {
        // When the runtime is not initialized it returns before the try block, so the callback is
        // not finished in that case. In every other case the finally block finishes it, including
        // for an empty list.
        if (!isRuntimeInit) {
            return;
        }

        try {
            if (events == null || events.isEmpty()) {
                org.brivirel.card.sdk.utils.CardLogger.info(TAG, "fireEvents err: events is empty");
                return;
            }
            // A single event goes through fireEvent as type 6 using the event's own pageId; two or
            // more go out as one type-11 call whose eventArray is a nested JSON string.
            if (events.size() == 1) {
                fireEvent(events.get(0));
                return;
            }

            JSONObject params = new JSONObject();

            params.put("functionName", "fireEvents");
            params.put("pageId", pageId);

            JSONArray eventArray = new JSONArray();
            for (EventInfo event : events) {
                JSONObject object = new JSONObject();
                object.put("elementId", event.elementId);
                object.put("eventName", event.eventName);
                object.put("params", JsonParamsParser.toJson(event.params));
                object.put("attributes", JsonParamsParser.toJson(event.attributes));
                eventArray.add(object);
            }

            params.put("eventArray", eventArray.toJSONString());
            executeServiceFunction(11, params.toJSONString());
        } finally {
            if (callback != null) {
                callback.finish();
            }
        }
    }

    /**
     * when an event is triggered by ui, this method will be called   Data type conversion.
     *
     * @param event the event need to fire
     */
    private void fireEvent(EventInfo event) {
        if (!isRuntimeInit) {
            return;
        }

        JSONObject params = new JSONObject();

        params.put("functionName", "fireEvent");
        params.put("pageId", event.pageId);
        params.put("elementId", event.elementId);
        params.put("eventName", event.eventName);
        params.put("params", JsonParamsParser.toJson(event.params));
        params.put("attributes", JsonParamsParser.toJson(event.attributes));
        // Type 6 carries one event with its params and attributes converted by JsonParamsParser.
        executeServiceFunction(6, params.toJSONString());
    }

    /**
     * post a js callback to js thread to fire.
     *
     * @param callback the callback to fire to js thread
     */
    @Override
    public void postFireCallback(CallbackInfo callback) {
        Message.obtain(handler, 14, callback).sendToTarget();
    }

    /**
     * when a js callback is triggered by invoke interface， Data type conversion.
     *
     * @param callback the callback need to fire
     */
    @Override
    void fireCallback(CallbackInfo callback) {
        // No isRuntimeInit check here; executeServiceFunction applies the readiness check. The
        // callback params are copied in order into a JSON array sent as a string with type 7.
        JSONObject params = new JSONObject();

        params.put("functionName", "fireCallback");
        params.put("pageId", callback.pageId);
        params.put("callbackId", callback.callbackId);
        JSONArray callbackArray = new JSONArray();
        for (Object obj : callback.params) {
            callbackArray.add(obj);
        }
        params.put("params", callbackArray.toJSONString());
        executeServiceFunction(7, params.toJSONString());
    }

    @Override
    public void block(long ms) {
        // Closes the lock, then queues message 11 after ms milliseconds. When that message runs,
        // blockEventLoop holds the thread. An unblock before then removes the message, so the
        // thread never waits.
        if (!isDestroying) {
            blockLock.close();
            handler.sendEmptyMessageDelayed(11, ms);
            blocked = true;
        }
    }

    private void blockEventLoop() {
        // block(ms) closed the lock, so this waits until unblock() opens it from another thread.
        // The whole message queue stalls until then.
        blockLock.block();
    }

    @Override
    public void unblock() {
        // Removing message 11 and opening the lock both matter: the first cancels a block still
        // pending, the second releases one already waiting.
        if (!isDestroying()) {
            handler.removeMessages(11);
            blockLock.open();
            blocked = false;
        }
    }

    @Override
    public void shutdown(long timeout) {
        org.brivirel.card.sdk.utils.CardLogger.info(TAG, "shutdown: " + toString());
        // Unblocks first so a held loop can process the destroy messages queued below.
        unblock();
        if (isDestroying || pageManager == null) {
            isDestroying = true;
            org.brivirel.card.sdk.utils.CardLogger.info(TAG, "shutdown skip: " + toString()
                    + " mIsDestroying:" + isDestroying + " mPageManager:" + pageManager);
        } else {
            Page page = pageManager.getCurrPage();
            if (page != null) {
                postChangeVisiblePage(page, false);
                postDestroyPage(page);
            }

            // The current page is hidden and destroyed, then destroyApplication is queued.
            // isDestroying is set only after these messages are queued.
            scheduleDestroy();

            isDestroying = true;
        }
        // The service is asked to shut down with the same timeout, and message 12 runs
        // releaseRuntime after it.
        shutdownV8(timeout);
        handler.sendEmptyMessageDelayed(12, timeout);
    }

    @Override
    public String toString() {
        return " mInstanceId:" + instanceId + " mRootView:" + rootView;
    }

    private void shutdownV8(final long delay) {
        try {
            // Skipped when the runtime never initialized, because no instance was registered under
            // instanceId.
            if (v8Service != null && isRuntimeInit) {
                v8Service.shutDown(instanceId, delay);
            }
        } catch (Exception e) {
            org.brivirel.card.sdk.utils.CardLogger.error(TAG, "shutdownV8", e);
            reportException(e);
        }
    }

    private void releaseRuntime() {
        // Runs for message 12 at the end of shutdown. It tears down the listener and helpers,
        // releases the RemoteRuntime, and clears the service and root view so later readiness
        // checks fail. quit() stops the loop last.
        if (runtimeListener != null) {
            runtimeListener.onRuntimeDestroy();
        }
        if (bridgeInvoker != null) {
            bridgeInvoker.destroy();
        }
        if (vdomManager != null) {
            vdomManager.destroy();
        }
        featureInvoker = null;
        if (remoteRuntime != null) {
            remoteRuntime.release();
        }
        remoteRuntime = null;
        v8Service = null;
        renderActionManager.release();
        rootView = null;
        quit();
        org.brivirel.card.sdk.utils.CardLogger.info(TAG, "shutdown finish: " + this);
    }

    @Override
    public void processV8Exception(Exception e) {
        // Message 17 sets ignoreNullError, which skips one exception whose message is the text
        // "null" and clears the flag. A null message is not skipped, because "null".equals(null)
        // is false.
        if (!isNullErrorMessage(e.getMessage())) {
            if (asyncMethodInvoker != null) {
                asyncMethodInvoker.onError(ExceptionUtils.getStackTrace(e));
            }
            reportException(e);
        } else {
            ignoreNullError = false;
        }
    }

    public void onScriptError(String message, String stack) {
        // Uses the same one-shot suppression as processV8Exception, but notifyError runs either
        // way.
        if (!isNullErrorMessage(message)) {
            if (asyncMethodInvoker != null) {
                asyncMethodInvoker.onError(stack);
            }
            reportFeatureException(new Exception(message));
        } else {
            ignoreNullError = false;
        }
        notifyError(message, stack);
    }

    private void notifyError(String message, String stack) {
        // An error whose stack is from onError is not posted again, so a failing onError handler
        // cannot trigger itself repeatedly.
        if (ScriptErrorUtils.isOnErrorStack(stack)) {
            org.brivirel.card.sdk.utils.CardLogger.debug(TAG, "Exception from onError()");
            return;
        }
        // publish error js
        String onErrorFunc = ScriptErrorUtils.buildOnErrorScript(appId, message, stack);
        postExecuteScript(onErrorFunc);
    }

    private void notifyConfigurationChanged(String type) {
        // Runs for message 22 and sends type 14 with the current page id and the change type,
        // without a functionName key; with no current page it only logs.
        Page page = rootView.getCurrentPage();
        if (page == null) {
            org.brivirel.card.sdk.utils.CardLogger.debug(TAG, "notifyConfigurationChanged page null");
            return;
        }
        JSONObject function = new JSONObject();
        function.put("pageId", page.getPageId());
        function.put("type", type);
        executeServiceFunction(14, function.toJSONString());
    }

    @Override
    public ExtensionManager getBridgeManager() {
        return bridgeManager;
    }

    @Override
    public org.brivirel.vcard.render.action.RenderActionManager getRenderActionManager() {
        return renderActionManager;
    }

    private void registerManifest() {
        JSONObject function = new JSONObject();
        function.put("functionName", "registerManifest");
        // Sends the app's manifest JSON as type 12; attachRuntime and the reconnect path both call
        // this before other work.
        function.put("jsString", appInfo.getManifestJson());
        executeServiceFunction(12, function.toJSONString());
    }

    /**
     * Dispatches each message code to its method on this thread; codes it does not handle go to
     * BaseHandler.
     */
    private class CardHandler extends BaseHandler {

        CardHandler(Looper looper) {
            super(looper);
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            // binarySearch needs ignoredWhats sorted in ascending order; while destroying, any
            // matching code is dropped.
            if (isDestroying && Collections.binarySearch(ignoredWhats, msg.what) >= 0) {
                return;
            }
            try {
                switch (msg.what) {
                    case -3:
                        notifyHostId();
                        break;
                    case 1:
                        initService();
                        break;
                    case 2:
                        attachRuntime();
                        break;
                    case -2:
                        Object[] params = (Object[]) msg.obj;
                        sendFoldCard(((Integer) params[0]).intValue(),
                                ((Boolean) params[1]).booleanValue());
                        break;
                    case 6:
                        Object[] objects = (Object[]) msg.obj;
                        createPage((Page) objects[0], (String) objects[1], (String) objects[2]);
                        break;
                    case 7:
                        recreatePage((Page) msg.obj);
                        break;
                    case 8:
                        destroyPage((Page) msg.obj);
                        break;
                    case 5:
                        destroyApplication();
                        break;
                    case 9:
                        fireEvent((EventInfo) msg.obj);
                        break;
                    case 14:
                        fireCallback((CallbackInfo) msg.obj);
                        break;
                    case 10:
                        onBackPressPage((Page) msg.obj);
                        break;
                    case 11:
                        blockEventLoop();
                        break;
                    case 12:
                        releaseRuntime();
                        break;
                    case 13:
                        onMenuPressPage((Page) msg.obj);
                        break;
                    case 15:
                        Pair<Page, Orientation> pair = (Pair<Page, Orientation>) msg.obj;
                        sendOrientationChange(pair.first, pair.second);
                        break;
                    case -1:
                        onV8ServiceConnect();
                        break;
                    case 3:
                        executeVoidScript((String) msg.obj);
                        break;
                    case 17:
                        ignoreNullError = true;
                        break;
                    case 16:
                        Pair<String, Object[]> functionCalls = (Pair<String, Object[]>) msg.obj;
                        sendFunctionCall(functionCalls.first, functionCalls.second);
                        break;
                    case 22:
                        notifyConfigurationChanged((String) msg.obj);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            } catch (Exception e) {
                org.brivirel.card.sdk.utils.CardLogger.error(TAG, "CardJsThread.CardH", e);
                reportException(e);
            }
        }
    }
}
