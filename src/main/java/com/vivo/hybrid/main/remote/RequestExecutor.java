/*
 * Routes JSON requests from registered remote clients to handler classes and sends error codes
 * back through each client's callback. A client must first register a callback under a key.
 * execute then parses the request, finds that callback, resolves a cached ResponseHolder keyed by
 * the request key plus any action, checks the caller's permission and invokes the holder. All
 * callers share the maps through one lazily created instance, and a uid-to-package cache remembers
 * callers already found trusted. Denied calls are reported to analytics with a code naming the
 * failed check.
 */
package com.vivo.hybrid.main.remote;

import android.content.Context;
import android.os.Binder;
import android.text.TextUtils;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.ServiceUtils;
import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestExecutor {
    private static RequestExecutor instance;

    /**
     * Callbacks by client key; registering again under the same key replaces the earlier callback.
     */
    private final Map<String, ResponseCallback> clientHolders = new ConcurrentHashMap<>();
    /**
     * Holders cached by request key, or by key plus "_" plus action, so the reflection in
     * ResponseHolder.create runs once per pair.
     */
    private final Map<String, ResponseHolder> responseHolders = new ConcurrentHashMap<>();
    /**
     * Uid to package for callers that passed ServiceUtils.isTrusted. It is a plain HashMap, so
     * every access synchronizes on it; uid 1000 is never stored, and clear() leaves it intact.
     */
    private HashMap<Integer, String> callingPackages = new HashMap<>();

    public static RequestExecutor getInstance() {

        if (instance == null) {
            Logger.debug("RequestExecutor","sRequestExecutor is null");
            synchronized (RequestExecutor.class) {
                if (instance == null) {
                    instance = new RequestExecutor();
                } else {
                    Logger.debug("RequestExecutor","sRequestExecutor already create");
                }
            }
        }
        return instance;
    }

    private RequestExecutor() {}

    /**
     * A null client or an empty key is only logged, and any earlier registration under that key
     * stays in place.
     */
    public void registerClient(String clientKey, IHybridClient client, int clientVersion) {
        Logger.info("RequestExecutor","registerClient, clientKey = " + clientKey
                + ", client = " + client
                + ", clientVersion = " + clientVersion);

        if(client == null || TextUtils.isEmpty(clientKey)) {
            Logger.error("RequestExecutor","registerClient failed! clientKey = " + clientKey
                    + ", client = " + client
                    + ", clientVersion = " + clientVersion);
            return;
        }
        ResponseCallback responseCallback = new ResponseCallback(clientKey, client, clientVersion);
        clientHolders.put(clientKey, responseCallback);
        Logger.debug("RequestExecutor","registerClient, put[" + clientKey + ": " + clientHolders.get(clientKey) );
    }

    public void unregisterClient(String clientKey) {
        if(TextUtils.isEmpty(clientKey)
                || !clientHolders.containsKey(clientKey)) {
            Logger.error("RequestExecutor","unregisterClient failed of empty client key.");
            return;
        }
        clientHolders.remove(clientKey);
        Logger.debug("RequestExecutor","unregisterClient -- " + clientKey);
    }

    /**
     * A parse failure or an unregistered client is only logged, because no callback is available
     * yet. Later failures notify the client with the original JSON: -404 when no handler resolves,
     * -503 on permission denial, or the holder's non-zero result.
     */
    public void execute(Context context, String clientKey, String requestJson) {
        if(TextUtils.isEmpty(clientKey)) {
            Logger.error("RequestExecutor","execute failed! clientKey = " + clientKey);
            return;
        }
        RemoteRequest request = RemoteRequest.fromJsonString(requestJson);
        if(request == null) {
            Logger.error("RequestExecutor","execute failed! request is null! clientKey = " + clientKey
                    + ", requestJson = " + requestJson);
            return;
        }
        ResponseCallback client = clientHolders.get(clientKey);
        if(client == null) {
            Logger.error("RequestExecutor","execute failed! client not register, clientKey = " + clientKey);
            return;
        }
        ResponseHolder responseHolder = getResponseHolder(request);
        if(responseHolder == null) {
            Logger.error("RequestExecutor","execute failed! ResponseHolder is null!");
            client.notify(requestJson, -404, (String)null);
            return;
        }
        if(!checkCallPermission(context,request,responseHolder)){
            client.notify(requestJson, -503, "non system app,can not call hybrid server");
            return;
        }
        // A zero result means the handler was called; its reply goes through the client passed in
        // here.
        int errCode = responseHolder.invoke(context, request, client);
        if(errCode != 0) {
            client.notify(requestJson, errCode, (String)null);
        }
    }

    /**
     * On a cache miss the holder is built by reflection. If create throws, for example because the
     * class or method is not found, null is returned and nothing is cached, so the next identical
     * request tries again.
     */
    private ResponseHolder getResponseHolder(RemoteRequest request) {
        String action=request.getAction();
        ResponseHolder holder = null;
        if(TextUtils.isEmpty(action)){
            holder = responseHolders.get(request.getRequestKey());
        }else{
            // Example: key "foo" with action "bar" is looked up as "foo_bar".
            holder = responseHolders.get(request.getRequestKey()+"_"+action);
        }
        if(holder == null) {
            try {
                holder = ResponseHolder.create(request.getRequestKey(),action);
            } catch (Exception e) {
                Logger.warn("RequestExecutor", "getResponseHolder exception: ", e);
            }
            if(holder != null) {
                if(TextUtils.isEmpty(action)){
                    responseHolders.put(request.getRequestKey(), holder);
                }else{
                    responseHolders.put(request.getRequestKey()+"_"+action, holder);
                }
            }
        }
        return holder;
    }

    /**
     * Drops both callbacks and cached holders, so clients must register again before execute
     * succeeds.
     */
    public void clear() {
        clientHolders.clear();
        responseHolders.clear();
    }

    /**
     * Allows the call when the "sdkCallInterception" switch is off (it defaults to on), when the
     * caller shares this app's uid, or when the handler class is marked EXPORTED. Otherwise it
     * resolves the caller's package and denies INTERNAL handlers (code 0), unresolved packages
     * (code 1) and untrusted packages (code 2), reporting each denial.
     */
    public boolean checkCallPermission(Context context,RemoteRequest req,ResponseHolder holder){
        ConfigManager2 manager = ConfigManager2.getInstance(context);
        if (!manager.getBoolean("sdkCallInterception", true)) {
            Logger.debug("RequestExecutor", "close request check");
            return true;
        }
        // Outside a binder transaction getCallingUid returns this process's own uid, which the
        // next check accepts.
        int callUid = Binder.getCallingUid() ;
        int localUid = context.getApplicationInfo().uid;
        if (callUid == localUid) {
            return true;
        }
        String requestKey =  req.getRequestKey();
        // A holder with no class, or a class without RemoteExposure, gets a null visibility and
        // falls through to the package checks.
        Annotation annotation = holder.responseClass == null ? null : holder.responseClass.getAnnotation(RemoteExposure.class);
        RemoteExposure.Visibility visibility = annotation == null ? null : ((RemoteExposure)annotation).visibility();
        if(RemoteExposure.Visibility.EXPORTED.equals(visibility)){
            Logger.debug("RequestExecutor","exported to third party app " + requestKey);
            return true;
        }
        String pkgName=null;
        // Several system packages can share uid 1000, so it is never cached. The package named in
        // the request is accepted only if it is listed for that uid.
        if(callUid!=1000){
            synchronized (callingPackages) {
                pkgName=callingPackages.get(callUid);
            }
        }
        if(pkgName==null){
            String[] packageNames=context.getPackageManager().getPackagesForUid(callUid);
            // 系统uid时使用请求中的客户端包名
            if(callUid==1000){
                if(isPackageOfUid(packageNames, req.getClientPkg())){
                    pkgName=req.getClientPkg();
                }
            } else{
                if(packageNames!=null && packageNames.length>0){
                    // For any other uid the first package the package manager lists is taken as
                    // the caller.
                    pkgName=packageNames[0];
                }
            }
        }
        String action=req.getAction();
        String requestAction;
        if(TextUtils.isEmpty(action)){
            requestAction= req.getRequestKey();
        }else {
            requestAction=req.getRequestKey()+"_"+action;
        }
        // The package is resolved before this denial so that the report can carry it.
        if(RemoteExposure.Visibility.INTERNAL.equals(visibility)){
            Logger.debug("RequestExecutor","call only hybrid function " + requestKey + " by " + pkgName);
            reportError(pkgName,requestAction,callUid,0);
            return false;
        }
        if(TextUtils.isEmpty(pkgName)){
            Logger.debug("RequestExecutor","get calling pkg fail");
            reportError(pkgName,requestAction,callUid,1);
            return false;
        }
        // A cached non-system uid skips the isTrusted check.
        if (callUid != 1000) {
            synchronized (callingPackages) {
                if (callingPackages.containsKey(callUid)) {
                    return true;
                }
            }
        }
        // Only trusted callers are cached, so an untrusted caller goes through isTrusted again on
        // every request.
        if (ServiceUtils.isTrusted(context, pkgName)){
            if (callUid != 1000) {
                synchronized (callingPackages) {
                    callingPackages.put(callUid, pkgName);
                }
            }
            return true;
        }
        Logger.debug("RequestExecutor","non system app,can not call hybrid server " + pkgName);
        reportError(pkgName,requestAction,callUid,2);
        return false;
    }

    /**
     * Returns false for a null list or an empty name, so a system-uid request without a matching
     * package name ends with code 1.
     */
    private static boolean isPackageOfUid(String[] packageNames, String pkgName) {
        if (packageNames == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        for (String name : packageNames) {
            if (pkgName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    // 上报mistake事件
    private void reportError(String clientPkg, String requestAction, int callingUid, int code) {
        // Every value is stored as a string; clientPkg is null when the caller's package could not
        // be resolved.
        Map<String, String> params = new HashMap<>();
        params.put("request_app_package", clientPkg);
        params.put("request_action",requestAction);
        params.put("request_uid", String.valueOf(callingUid));
        params.put("mistake_code",String.valueOf(code));
        // The event carries the current wall-clock milliseconds and is queued through the
        // analytics singleton's delayed single-event call.
        SingleEvent mistakeInfo = new SingleEvent("00201|022", Long.toString(System.currentTimeMillis()), "", params);
        VivoDataReport.getInstance().onSingleDelayEvent(mistakeInfo);
    }
}
