/*
 * Connects a web page's JavaScript bridge to native app services such as login, package status and
 * download progress, app launch and version checks, usage data and monitor reporting. Each call
 * from the page is first gated by isValidHost, which checks the page's host name against a remote
 * or built-in allow-list, then its JSON argument is parsed and a reply is sent through onMessage
 * to the host's evaluateJs. getPackageStatus and getDownloadStatus register callback names in two
 * shared sets. Later onCountChanged and onStatusChanged events are broadcast to every registered
 * name on a background executor, until release clears both sets.
 */
package com.vivo.pointsdk.core.business.common;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.pointsdk.utils.CollectionUtils;
import com.vivo.pointsdk.utils.DeviceUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.MonitorReporter;
import com.vivo.pointsdk.utils.PointExecutor;
import com.vivo.pointsdk.utils.SecurityUtils;
import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.EventCallback;
import com.vivo.pointsdk.listener.MessageListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import vivo.util.LogUtils;

/**
 * Acts both as the handler for page calls and as the receiver of package events. Every page-facing
 * method returns silently, with no callback, when the current URL fails the host check.
 */
public class WebViewWrapper implements IJsInterface, EventCallback {

    private static final String TAG = "WebViewWrapper";

    /**
     * May be null; every use is guarded, so a wrapper without a host parses requests but sends no
     * replies.
     */
    private final JsBridge host;

    //供js调用的一些辅助工具
    private AppUsageRecord usageHelper = new AppUsageRecord();

    /**
     * Registers this object as the host's handler at once, so page calls can reach it as soon as
     * construction finishes.
     */
    public WebViewWrapper(JsBridge host){
        this.host = host;
        if (host != null) {
            host.setJsHandler(this);
        }
        Logger.debug(TAG, "WebViewWrapper has create");
    }

    //记录h5获取包状态的回调
    private final HashSet<String> packageStatusCallbacks = new HashSet<>();

    //记录h5获取包下载数据的回调
    private final HashSet<String> downloadProgressCallbacks = new HashSet<>();

    /**
     * Broadcasts a package status JSON to every name in packageStatusCallbacks on the
     * PointExecutor thread, not the caller's thread.
     */
    private void notifyDownloadStatus(final String json) {

        Logger.debug(TAG, "returnDownloadStatus：" + json);

        PointExecutor.post(
                new Task() {
                    @Override
                    public void execute() {
                        // Copies the set under its lock and iterates the copy, so page calls
                        // adding names at the same time cannot disturb the loop, and evaluateJs
                        // runs without holding the lock.
                        final List<String> snapshot;
                        synchronized (packageStatusCallbacks) {
                            snapshot = new ArrayList<>(packageStatusCallbacks);
                        }
                        if (snapshot.isEmpty()) {
                            return;
                        }

                        for (final String callback : snapshot) {
                            // Empty names are skipped because there would be no function to
                            // invoke.
                            if (TextUtils.isEmpty(callback)) {
                                continue;
                            }

                            Logger.debug(TAG, "returnDownloadStatus：callback=" + callback);
                            onMessage(callback, json);
                        }
                    }
                }
        );
    }

    /**
     * Same broadcast as notifyDownloadStatus, but over downloadProgressCallbacks, which
     * getDownloadStatus fills.
     */
    private void notifyDownloadProgress(final String json) {

        Logger.debug(TAG, "returnDownloadProgress：" + json);

        PointExecutor.post(
                new Task() {
                    @Override
                    public void execute() {
                        final List<String> snapshot;
                        synchronized (downloadProgressCallbacks) {
                            snapshot = new ArrayList<>(downloadProgressCallbacks);
                        }
                        if (snapshot.isEmpty()) {
                            return;
                        }

                        for (final String callback : snapshot) {
                            if (TextUtils.isEmpty(callback)) {
                                continue;
                            }

                            Logger.debug(TAG, "returnDownloadProgress：callback=" + callback);
                            onMessage(callback, json);
                        }
                    }
                }
        );
    }

    /**
     * Returns true only for an exact host-name match. Subdomains and URLs without a host fail, and
     * any parse error counts as a failure.
     */
    private boolean isValidHost() {
        // The field host is read here; the local String named host declared below shadows it
        // inside the try block.
        String url = host == null ? "" : host.getCurrentUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri current = Uri.parse(url);
            if(current == null || TextUtils.isEmpty(current.getHost())){
                return false;
            }

            String host = current.getHost();
            List<String> whiteList = PointManager.getInstance().getWhiteHostList();
            // A non-empty remote list fully replaces the built-in pair. A built-in host missing
            // from that remote list is rejected.
            if(CollectionUtils.isNotEmpty(whiteList)){
                Logger.debug(TAG, "remote config match");
                return whiteList.contains(host);
            }

            // Fallback used only when the remote list is null or empty: two built-in host names.
            Logger.debug(TAG, "local config match");
            return "zhan.vivo.com.cn".equals(host)
                    || "pointh5.vivo.com.cn".equals(host);
        } catch (Exception e){
            Logger.error(TAG, "isValidHost error", e);
            return false;
        }
    }

    /**
     * Asks the page to reconnect by invoking its reconnect function with an empty argument. Unlike
     * the page-facing methods, this skips the host check.
     */
    @Override
    public void onReset() {
        //通知前端重新连接
        String json = "";
        onMessage("window.reconnectPointSDK", json);
    }

    //监测安装状态
    @Override
    public void onCountChanged(String type, int count) {

        // Builds a payload such as {"package_name":"p","package_status":2} and sends it to all
        // status callbacks. A JSON error is logged and nothing is sent.
        try {
            Logger.debug(TAG, "syncPackageStatus: " + type + "==" + count);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("package_name", type);
            jsonParams.put("package_status", count);

            notifyDownloadStatus(jsonParams.toString());
        } catch (Exception e) {
            Logger.error(TAG, "syncPackageStatus error", e);
        }
    }

    /**
     * Single exit point for replies to the page; the function name and argument string are handed
     * to the host unchanged.
     */
    @Override
    public void onMessage(String callBackFun, String callbackParam) {
        if(host != null){
            host.evaluateJs(callBackFun, callbackParam);
        }
    }

    /**
     * Clears both callback sets so later events reach no page function, then drops usageHelper and
     * releases the host. After this, getAppUsage replies with an empty string and getPackageStatus
     * skips usage initialisation.
     */
    public void release() {
        synchronized (downloadProgressCallbacks) {
            downloadProgressCallbacks.clear();
        }
        synchronized (packageStatusCallbacks) {
            packageStatusCallbacks.clear();
        }
        usageHelper = null;
        if(host != null) {
            host.release();
        }
    }

    /**
     * Builds a payload such as {"package_name":"p","down_progress":40} and sends it to the
     * callbacks registered through getDownloadStatus.
     */
    @Override
    public void onStatusChanged(String packageName, int percent) {

        try {
            Logger.debug(TAG, "updateDownloadProgress: " + packageName + "==" + percent);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("package_name", packageName);
            jsonParams.put("down_progress", percent);

            notifyDownloadProgress(jsonParams.toString());
        } catch (Exception e) {
            Logger.error(TAG, "onPackageStatusChange error", e);
        }
    }

    /**
     * Notifies every task-page listener on the main thread. The page callback gets "true" right
     * after posting, so the page hears back before those listeners have run.
     */
    @Override
    public void doLogin(String params) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            JSONObject jsonParameter = new JSONObject(params);
            // optString yields an empty string when the key is absent, and that empty name is
            // still passed to onMessage.
            String callbackFun = jsonParameter.optString("callbackFunction");
            //通知Client登录
            PointManager.getInstance().postToMainThread(
                    new Task() {
                        @Override
                        public void execute() {
                            // The listener set is read when the task runs, not when doLogin is
                            // called.
                            Set<MessageListener> callbacks = PointManager.getInstance().getTaskPageCallbacks();
                            if(CollectionUtils.isEmpty(callbacks)){
                                return;
                            }

                            for (MessageListener callback : callbacks) {
                                if(callback == null){
                                    continue;
                                }

                                Logger.debug(TAG, "invoke login callback");
                                callback.onEmpty();;
                            }
                        }
                    }
            );
            //同步h5登录状态
            onMessage(callbackFun, "true");
        } catch (Exception e){
            Logger.warn(TAG, "doLogin error.", e);
        }
    }

    /**
     * 下载应用
     */
    @Override
    public void downloadApp(String params) {
        // Passes the raw params string to the host's sendFailure; nothing is parsed here.
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            Logger.debug(TAG, "downloadApp： " + params);
            if(host != null) {
                host.sendFailure(params);
            }
        } catch (Exception e) {
            Logger.error(TAG, "downloadApp error: ", e);
        }
    }

    @Override
    public void getAppUsage(String params) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            // Both the callback name and a pkgList array are required; if either is missing the
            // call only logs and no reply is sent.
            JSONObject jsonParameter = new JSONObject(params);
            String callback = jsonParameter.optString("callbackFunction");
            JSONArray pkgList = jsonParameter.optJSONArray("pkgList");
            if (TextUtils.isEmpty(callback) || pkgList == null) {
                Logger.e(TAG, "callbackFun or pkgList is empty");
                return;
            }
            // usageHelper is null after release, and an empty string is then sent as the result.
            String result = (usageHelper != null) ? usageHelper.getUsageInfo(pkgList) : "";
            onMessage(callback, result);
        } catch (Exception e) {
            Logger.error(TAG, "getAppUsage error: ", e);
        }
    }

    /**
     * 应用版本号、是否安装
     */
    @Override
    public void getAppVersion(String params) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            Logger.debug(TAG, "getAppVersionCode :" + params);
            JSONObject jsonParameter = new JSONObject(params);
            String callback = jsonParameter.optString("callbackFunction");
            String packageName = jsonParameter.optString("packageName");
            // A missing package name skips the lookup and is treated like an uninstalled app.
            // Empty name gives -1, so the reply is {"install":"0","version":-1}; a lookup
            // returning 120 gives {"install":"1","version":120}.
            int resultCode = TextUtils.isEmpty(packageName) ? -1 : DeviceUtils.getVersionCode(PointManager.getInstance().getContext(), packageName);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("install", (resultCode == -1) ? "0" : "1");
            jsonParams.put("version", resultCode);
            onMessage(callback, jsonParams.toString());
        } catch (Exception e) {
            Logger.error(TAG, "getAppVersionCode error: ", e);
        }
    }

    /**
     * 监听下载
     */
    @Override
    public void getDownloadStatus(String params) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            String callbackFun = jsonObject.optString("callbackFunction");
            String callbackFunOnce = jsonObject.optString("callbackFunctionOnce");
            JSONArray pkgList = jsonObject.optJSONArray("pkgList");
            JSONObject pkgListObjs = jsonObject.optJSONObject("pkgListObj");
            // Without a callback name or pkgList nothing is registered and no request is
            // dispatched.
            if (TextUtils.isEmpty(callbackFun) || pkgList == null) {
                Logger.e(TAG, "callbackFun or pkgList is empty");
                return;
            }

            // Names are stored with a window. prefix: "onProgress" becomes "window.onProgress",
            // and an already prefixed name stays as is.
            if(!callbackFun.startsWith("window.")){
                callbackFun = "window." + callbackFun;
            }

            //保存js回调接口
            synchronized (downloadProgressCallbacks) {
                // The set ignores duplicates, so repeated calls with the same name still get one
                // progress message per event. Names stay registered until release.
                downloadProgressCallbacks.add(callbackFun);
                Logger.debug(TAG, "add mDownloadProgressCallback, size is"
                        + downloadProgressCallbacks.size() + ",callbackFun = " + callbackFun);
            }

            //请求包列表状态
            if(host != null){
                // The callback names and package data are forwarded through dispatchResponse,
                // unlike getPackageStatus, which uses dispatchRequest.
                host.dispatchResponse(callbackFun, callbackFunOnce, pkgList, pkgListObjs);
            }
        } catch (Exception e){
            Logger.error(TAG, "getPackageStatus error: ", e);
        }
    }

    /**
     * 查询已安装应用列表
     */
    @Override
    public void getPackageStatus(String params) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            JSONObject jsonParameter = new JSONObject(params);
            String callback = jsonParameter.optString("callbackFunction");
            String callbackOnce = jsonParameter.optString("callbackFunctionOnce");
            JSONArray pkgList = jsonParameter.optJSONArray("pkgList");
            JSONObject pkgListObjs = jsonParameter.optJSONObject("pkgListObj");
            // Same guard as getDownloadStatus: without a callback name or pkgList, nothing is
            // initialised, registered or dispatched.
            if (TextUtils.isEmpty(callback) || pkgList == null) {
                Logger.e(TAG, "callbackFun or pkgList is empty");
                return;
            }

            // Usage tracking is initialised with the same package list before the callback is
            // registered.
            if (usageHelper != null) {
                usageHelper.initAppUsage(pkgList);
            }

            // Prefixed the same way as in getDownloadStatus, so "onStatus" and "window.onStatus"
            // end up as one entry in the set.
            if(!callback.startsWith("window.")){
                callback = "window." + callback;
            }
            //保存js接口
            synchronized (packageStatusCallbacks) {
                // From here on, every onCountChanged event is also sent to this name, until
                // release clears the set.
                packageStatusCallbacks.add(callback);
                Logger.debug(TAG, "add mDownloadStatusCallback, size is" + packageStatusCallbacks.size() + ",callbackFun = " + callback);
            }

            //请求包列表状态
            if (host != null) {
                host.dispatchRequest(callback, callbackOnce, pkgList, pkgListObjs);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getPackageStatus error: ", e);
        }
    }

    @Override
    public void getRandomNum(String params) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        // The raw params and this wrapper are passed to RandomNumHelper, which does the parsing
        // and the reply.
        RandomNumHelper.getRandomNum(params, this);
    }

    @Override
    public void getRandomNumV2(String params) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        // Same as getRandomNum, but delegates to the V2 variant of the helper.
        RandomNumHelper.getRandomNumV2(params, this);
    }

    @Override
    public void getSecurityString(String params) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            JSONObject jsonParameter = new JSONObject(params);
            String url = jsonParameter.optString("url");
            String callback = jsonParameter.optString("callbackFunctionOnce");
            String md5 = jsonParameter.optString("md5");
            // The url and md5 are echoed back next to the computed string, so the page can match
            // the reply to its request.
            String securityString = SecurityUtils.getSecurityString(url);

            JSONObject result = new JSONObject();
            result.put("url", url);
            result.put("securityString", securityString);
            result.put("md5", md5);
            onMessage(callback, result.toString());
        } catch (Exception e) {
            Logger.error(TAG, "getSecurityString error", e);
        }
    }

    @Override
    public void openApp(String params) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            JSONObject jsonParameter = new JSONObject(params);
            String pkgName = jsonParameter.optString("packageName");
            String callback = jsonParameter.optString("callbackFunctionOnce");
            // The reply reports the package name together with the boolean result of the launch
            // attempt.
            boolean result = AppUtils.openApp(PointManager.getInstance().getContext(), pkgName);

            JSONObject resultParams = new JSONObject();
            resultParams.put("packageName", pkgName);
            resultParams.put("value", result);
            onMessage(callback, resultParams.toString());
        } catch (Exception e) {
            Logger.error(TAG, "openApp error", e);
        }
    }

    @Override
    public void reportClickMonitor(String params){
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            final String callbackFun = jsonObject.optString("callbackFunction");
            JSONArray urlsList = jsonObject.optJSONArray("click_monitor_urls");
            // A missing or empty array still answers the callback, with the text "urlsList is
            // empty", so the page is not left waiting.
            if (urlsList == null || urlsList.length() == 0) {
                LogUtils.e(TAG, "urlsList is empty");
                onMessage(callbackFun, "urlsList is empty");
                return;
            }

            // Copies the JSON array into a plain list for MonitorReporter. A parse failure here is
            // caught below and no reply is sent.
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < urlsList.length(); i++) {
                urls.add(urlsList.getString(i));
            }

            // An empty string is sent to the callback after reporting is handed off.
            MonitorReporter.reportClickMonitor(urls);
            onMessage(callbackFun, "");
        } catch (Exception e){
            Logger.error(TAG, "reportClickMonitor error: ", e);
        }
    }

    @Override
    public void reportDspMonitor(String params){
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            final String callbackFun = jsonObject.optString("callbackFunction");
            JSONArray urlsList = jsonObject.optJSONArray("monitor_urls");
            // Same flow as reportClickMonitor, but reads the monitor_urls key and reports through
            // reportDspMonitor.
            if (urlsList == null || urlsList.length() == 0) {
                LogUtils.e(TAG, "urlsList is empty");
                onMessage(callbackFun, "urlsList is empty");
                return;
            }

            List<String> urls = new ArrayList<>();
            for (int i = 0; i < urlsList.length(); i++) {
                urls.add(urlsList.getString(i));
            }

            MonitorReporter.reportDspMonitor(urls);
            onMessage(callbackFun, "");
        } catch (Exception e){
            Logger.error(TAG, "reportDspMonitor error: ", e);
        }
    }

    @Override
    public void sendEvent(final String message) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        // The raw message, unparsed, is forwarded on the main thread to every non-null task-page
        // listener; the page gets no reply.
        PointManager.getInstance().postToMainThread(
                new Task() {
                    @Override
                    public void execute() {
                        Set<MessageListener> callbacks = PointManager.getInstance().getTaskPageCallbacks();
                        if(CollectionUtils.isEmpty(callbacks)){
                            return;
                        }

                        for (MessageListener callback : callbacks) {
                            if(callback == null){
                                continue;
                            }

                            callback.onMessage(message);
                        }
                    }
                }
        );
    }

    @Override
    public void startBridge(String params) {
        if(!isValidHost()){
            Logger.debug(TAG, "url is inValid");
            return;
        }

        try {
            Logger.debug(TAG, "start bridge");
            JSONObject jsonParameter = new JSONObject(params);
            String callbackFun = jsonParameter.optString("callbackFunction");
            // Without a callback name the bridge is not started and the page gets nothing back.
            if (TextUtils.isEmpty(callbackFun)) {
                Logger.e(TAG, "start fail, callbackFun is empty");
                return;
            }

            // The success signal goes through the host's sendSuccess rather than onMessage.
            if(host != null) {
                host.sendSuccess(callbackFun);
            }
        } catch (Exception e) {
            Logger.error(TAG, "start error: ", e);
        }
    }
}
