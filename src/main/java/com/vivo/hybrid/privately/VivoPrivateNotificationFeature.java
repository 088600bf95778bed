/*
 * Serves bridge requests for the notification message center by keeping a local message store,
 * NotificationMsgModel, in step with a remote message service. For a logged-in account, the two
 * history reads post JSON to the service through an asynchronous OkHttp call and save what comes
 * back into the local store. They then answer the page's callback with data read back from that
 * store, so a network failure or a bad reply still yields local results. AppPrefs holds a hash of
 * the last open id and the highest message version seen, which together decide where the next full
 * sync starts. When logged in, the delete actions change the local store first and then tell the
 * service without waiting for its reply.
 */
package com.vivo.hybrid.privately;

import android.app.Activity;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.NotificationMsgModel;
import com.vivo.hybrid.msgcenter.SubscribeHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.model.AppInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VivoPrivateNotificationFeature extends VivoPrivateAbstractFeature  {
    @Override
    public Response2 dispatch(Request2 request) throws Exception {
        String action = request.getAction();
        if ("getHistory".equals(action)) {
            // Starts the paging chain at attempt 0; each further server page re-enters getHistory
            // with the count raised by one.
            getHistory(request, 0);
        } else if ("getHistoryByPkg".equals(action)) {
            getHistoryByPkg(request);
        } else if ("update".equals(action)) {
            update(request);
        } else if ("delete".equals(action)) {
            delete(request);
        } else if ("deleteByVersions".equals(action)) {
            deleteByVersions(request);
        } else if ("getPrivacyVersion".equals(action)) {
            SubscribeHelper.getPrivacyVersion(request);
        }
        return Response2.SUCCESS;
    }

    /**
     * requestTime counts how many server pages this chain has already asked for. At 10 or more it
     * skips the network and answers from local data only. Example: the first call passes 0, so at
     * most ten requests go out, for counts 0 through 9, and a call with count 10 ends the chain.
     */
    private void getHistory(Request2 request, int requestTime) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        Logger.info("VMCSNotification", "getHistory, requestTime :" + requestTime);
        if (requestTime >= 10) {
            JSONArray response = NotificationMsgModel.queryDeletedMessages(activity);
            request.getCallback().callback(new Response2(response));
            Logger.info("VMCSNotification", "The number of requests reached the limit 10");
            return;
        }
        if (isLoggedIn(activity)) {
            String openId = BBKAccountManager.getInstance(activity).getOpenid();
            // Only the hash of the open id is kept in AppPrefs and compared here. A null id hashes
            // to 0, the same value as any id whose hashCode is 0.
            int hashOpenId = openId == null ? 0 : openId.hashCode();
            final JSONObject params = new JSONObject();
            // account changed: drop the cached messages and fetch again from version 0
            if (hashOpenId != AppPrefs.getOpenId(activity)) {
                // The order matters: local messages and their prefs file are wiped before the new
                // hash is saved and the max version is reset to 0. As a result this request and
                // later ones fetch the new account's full history from the start.
                NotificationMsgModel.clearAllMessages(activity);
                File file = new File("/data/data/com.vivo.hybrid/shared_prefs/notification_msg.xml");
                FileUtils2.deleteFile(file);
                AppPrefs.setOpenId(activity, hashOpenId);
                AppPrefs.setMaxVersion(activity, 0L);
                params.putOpt("version", 0);
            } else {
                // Same account: resume from the highest version stored by the last successful
                // page, so only newer messages come back.
                params.putOpt("version", AppPrefs.getMaxVersion(activity));
            }
            params.putOpt("openId", openId);
            // Each server page is asked to hold at most 200 entries.
            params.putOpt("pageSize", 200);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(params));
            // Copied into a final local so the anonymous callback can pass time + 1 when it asks
            // for the next page.
            final int time = requestTime;

            String token = BBKAccountManager.getInstance(activity).getvivoToken();
            // Missing credentials become empty strings so the OkHttp header builder, which rejects
            // null values, never receives null.
            if (null == token) {
                token = "";
            }
            String account = BBKAccountManager.getInstance(activity).getOpenid();
            if (null == account) {
                account = "";
            }
            final Request httpRequest = new Request.Builder().addHeader("op",
                    account).addHeader("token", token).url("https://msgcenter" +
                    ".example/messagecenter/list").post(requestBody).build();

            Logger.debug("VMCSNotification", "getHistory params: "+ params);
            OkHttpClient client = new OkHttpClient();
            // enqueue returns at once. onFailure and onResponse run later on an OkHttp worker
            // thread, not the UI thread, after getHistory has returned.
            client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.info("VMCSNotification", "getHistory onFailure: " + e);
                    JSONArray response = null;
                    try {
                        response = NotificationMsgModel.queryDeletedMessages(activity);
                    } catch (Exception ex) {
                        Logger.warn("VMCSNotification", "getHistory data error : " + e);
                    }
                    request.getCallback().callback(new Response2(response));
                    Map<String, String> result = new HashMap<String, String>();
                    result.put("result", "1");
                    StatisticsReporter.reportVCodeEvent(activity, "A613|10001", result);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Logger.info("VMCSNotification", "getHistory onResponse");
                    // The body can be read only once; body.string() consumes it. A read error
                    // leaves bodyString null, which the emptiness check below treats as an empty
                    // reply.
                    ResponseBody body = response.body();
                    JSONArray localMessages = null;
                    String bodyString = null;
                    if (null != body) {
                        try {
                            bodyString = body.string();
                        } catch (IOException e) {
                            Logger.warn("VMCSNotification", "getHistory read body error : " + e);
                        }
                    }
                    try {
                        Map<String, String> result = new HashMap<String, String>();
                        // An empty or unread body skips parsing and reports result "1". Control
                        // still falls through to answer the page from local data.
                        if (!TextUtils.isEmpty(bodyString)) {
                            JSONArray dataJson = new JSONArray();
                            JSONObject jsonObject = new JSONObject(bodyString);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                Logger.debug("VMCSNotification", "getHistory success");
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                // The returned version becomes the new max version, which is the
                                // cursor for the next request. If "data" is absent, dataObj is
                                // null and this line throws. The catch below logs that, and the
                                // local answer still goes out.
                                long version = dataObj.optLong("version");
                                AppPrefs.setMaxVersion(activity, version);
                                JSONArray array = dataObj.optJSONArray("list");
                                if (array != null && array.length() >0) {
                                    String rpkPackage;
                                    // Each element groups one package's messages with its icon and
                                    // client name. The inner list is saved with flag 1, while
                                    // getHistoryByPkg saves with 0.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        rpkPackage = object.optString("rpkPackage");
                                        String icon = object.optString("icon");
                                        String clientName = object.optString("clientName");
                                        JSONArray list = object.optJSONArray("list");
                                        NotificationMsgModel.saveNotifications(activity, list, rpkPackage, icon, clientName, 1);
                                        // Builds one statistics entry per package. cp_version
                                        // stays an empty string unless the cache has an entry with
                                        // app info for that package.
                                        JSONObject data = new JSONObject();
                                        data.put("cp_pkg", rpkPackage);
                                        CacheManager2 manager = CacheManager2.getInstance(activity);
                                        CacheEntry entry = manager.getCache(rpkPackage);
                                        AppInfo info = null;
                                        // Both checks are needed: hasCache must be true and
                                        // getCache must have returned an entry before its app info
                                        // is read.
                                        if (manager.hasCache(rpkPackage) && null != entry) {
                                            info = entry.getAppInfo();
                                        }
                                        String cp_version = "";
                                        if (info != null) {
                                            cp_version = String.valueOf(info.getVersionCode());
                                        }
                                        data.put("cp_version", cp_version);
                                        dataJson.put(data);
                                    }
                                    // isEnd is read only when this page had at least one group, so
                                    // an empty page ends the chain. isEnd 0 re-enters getHistory
                                    // with time + 1. That call sends the version just stored, so
                                    // each request moves past the previous page.
                                    int isEnd = dataObj.optInt("isEnd");
                                    // more pages on the server: request the next one
                                    if (isEnd == 0) {
                                        getHistory(request, time + 1);
                                    }
                                }
                            } else {
                                Logger.warn("VMCSNotification", "getHistory parse data error :" + code);
                            }
                            // data holds the per-package statistics as a JSON array string, empty
                            // when the code was non-zero; result carries the server's code.
                            result.put("data", dataJson.toString());
                            result.put("result", String.valueOf(code));
                        } else {
                            Logger.warn("VMCSNotification", "getHistory msg is empty");
                            result.put("result", "1");
                        }
                        StatisticsReporter.reportVCodeEvent(activity, "A613|10001", result);
                    } catch (Exception e) {
                        Logger.warn("VMCSNotification", "getHistory data error : " + e);
                    }

                    // Runs whether or not parsing succeeded, so the page always receives the local
                    // deleted-message list after any server data has been saved.
                    try {
                        localMessages = NotificationMsgModel.queryDeletedMessages(activity);
                    } catch (JSONException e) {
                        Logger.warn("VMCSNotification", "getHistory data from local error : " + e);
                    }
                    request.getCallback().callback(new Response2(localMessages));
                }
            });
        } else {
            // Logged out: no network call, the callback gets the local deleted-message list
            // directly.
            Logger.debug("VMCSNotification", "Not logged in , getHistory data from local");
            JSONArray response = NotificationMsgModel.queryDeletedMessages(activity);
            request.getCallback().callback(new Response2(response));
        }
    }

    /**
     * Expects the raw params to wrap the arguments in a "params" object; getJSONObject throws
     * JSONException when it is missing, which leaves dispatch. Absent fields default to version 0,
     * an empty clientId and pageSize 0.
     */
    private void getHistoryByPkg(Request2 request) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        JSONObject jsonParams = new JSONObject(request.getRawParams());
        JSONObject params = jsonParams.getJSONObject("params");

        // Kept final because both callbacks rerun the same local page query with these exact
        // values.
        final long version = params.optLong("version");
        final String clientId = params.optString("clientId");
        final int pageSize = params.optInt("pageSize");
        if (isLoggedIn(activity)) {
            String openId = BBKAccountManager.getInstance(activity).getOpenid();

            JSONObject params2 = new JSONObject();
            params2.putOpt("openId", openId);
            params2.putOpt("version", version);
            params2.putOpt("clientId", clientId);
            params2.putOpt("pageSize", pageSize);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(params2));

            String token = BBKAccountManager.getInstance(activity).getvivoToken();
            if (null == token) {
                token = "";
            }
            String account = BBKAccountManager.getInstance(activity).getOpenid();
            if (null == account) {
                account = "";
            }
            // Same op/token headers as getHistory, but this endpoint returns one client's messages
            // rather than all packages.
            final Request httpRequest = new Request.Builder().addHeader("op",
                    account).addHeader("token", token).url("https://msgcenter" +
                    ".example/cpmessage/list").post(requestBody).build();

            Logger.debug("VMCSNotification", "getHistoryByPkg params: "+ params2);
            OkHttpClient client = new OkHttpClient();
            client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.info("VMCSNotification", "getHistoryByPkg onFailure: " + e);
                    JSONObject response = null;
                    try {
                        response = NotificationMsgModel.queryMessagesPage(activity, clientId, pageSize, version);
                    } catch (JSONException ex) {
                        Logger.warn("VMCSNotification", "getHistoryByPkg data from local error : " + ex);
                    }
                    request.getCallback().callback(new Response2(response));
                    Map<String, String> result = new HashMap<String, String>();
                    result.put("result", "1");
                    StatisticsReporter.reportVCodeEvent(activity, "A613|10002", result);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Logger.info("VMCSNotification", "getHistoryByPkg onResponse");
                    // Defaults of empty strings keep the statistics report and the phone field
                    // well formed when the reply has no data or a non-zero code.
                    String rpkPackage = "", cp_version = "", phone = "";
                    int code;
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            JSONObject root = new JSONObject(responseBody.string());
                            code = root.optInt("code");
                            if (code == 0) {
                                Logger.info("VMCSNotification", "getHistoryByPkg success");
                                JSONObject data = root.optJSONObject("data");
                                if (data != null) {
                                    JSONArray array = data.optJSONArray("list");
                                    rpkPackage = data.optString("rpkPackage");
                                    String icon = data.optString("icon");
                                    String clientName = data.optString("clientName");
                                    phone = data.optString("phone");
                                    Logger.debug("VMCSNotification", "getHistoryByPkg phone :  " + phone);
                                    // Saved with flag 0, unlike the flag 1 used by the full
                                    // history sync.
                                    NotificationMsgModel.saveNotifications(activity, array, rpkPackage, icon, clientName,0);
                                }
                            } else {
                                Logger.warn("VMCSNotification", "getHistoryByPkg fail : " + code);
                            }
                            // Reported for both zero and non-zero codes. On a non-zero code cp_pkg
                            // and cp_version remain empty strings.
                            try {
                                Map<String, String> result = new HashMap<String, String>();
                                result.put("cp_pkg", rpkPackage);
                                CacheManager2 manager = CacheManager2.getInstance(activity);
                                CacheEntry entry = manager.getCache(rpkPackage);
                                AppInfo info = null;
                                if (manager.hasCache(rpkPackage) && null != entry) {
                                    info = entry.getAppInfo();
                                }
                                if (info != null) {
                                    cp_version = String.valueOf(info.getVersionCode());
                                }
                                result.put("cp_version", cp_version);
                                result.put("result", String.valueOf(code));
                                StatisticsReporter.reportVCodeEvent(activity, "A613|10002", result);
                            }catch (Exception e) {
                                Logger.error("VMCSNotification", "getHistoryByPkg data error : " + e);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("VMCSNotification", "getHistoryByPkg data error : " + e);
                    }
                    // The local page is read after the save above, so fresh server messages appear
                    // in it. The phone value from the reply, or an empty string, is added before
                    // answering.
                    JSONObject localNotificationMsg = null;
                    try {
                        localNotificationMsg = NotificationMsgModel.queryMessagesPage(activity, clientId, pageSize, version);
                        localNotificationMsg.putOpt("phone", phone);
                    } catch (JSONException e) {
                        Logger.error("VMCSNotification", "getHistoryByPkg data from local error : " + e);
                    }
                    request.getCallback().callback(new Response2(localNotificationMsg));
                }
            });

        } else {
            // Logged out: only the local page is returned, without a phone field.
            Logger.info("VMCSNotification", "Not logged in , getHistoryByPkg data from local");
            JSONObject localNotificationMsg = NotificationMsgModel.queryMessagesPage(activity,
                    clientId, pageSize, version);
            request.getCallback().callback(new Response2(localNotificationMsg));
        }
    }


    /**
     * Reads clientIds from the top level of the raw params, not from a nested "params" object. It
     * changes the local store only and answers no callback; a missing array reaches
     * markUnreadByClientIds as null.
     */
    private void update(Request2 request) throws JSONException {
        Activity activity = request.getNativeInterface().getActivity();
        JSONObject jsonParams = new JSONObject(request.getRawParams());
        JSONArray jsonArray = jsonParams.optJSONArray("clientIds");
        NotificationMsgModel.markUnreadByClientIds(activity, jsonArray);
    }

    /**
     * The local store is updated first and unconditionally. The server call afterwards is
     * fire-and-forget, so a failed request leaves local and remote state different until the next
     * sync.
     */
    private void delete(Request2 request) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        JSONObject jsonParams = new JSONObject(request.getRawParams());
        JSONArray array = jsonParams.optJSONArray("clientIds");
        NotificationMsgModel.restoreByClientIds(activity, array);
        if (isLoggedIn(activity)) {
            String openId = BBKAccountManager.getInstance(activity).getOpenid();
            // The caller's whole raw params object is forwarded, with openId added, as the request
            // body.
            jsonParams.putOpt("openId", openId);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(jsonParams));
            String token = BBKAccountManager.getInstance(activity).getvivoToken();
            if (null == token) {
                token = "";
            }
            String account = BBKAccountManager.getInstance(activity).getOpenid();
            if (null == account) {
                account = "";
            }
            final Request httpRequest = new Request.Builder().addHeader("token", token)
                    .addHeader("op", account).url("https://msgcenter.example/cpmessage/delete")
                    .post(requestBody).build();
            Logger.debug("VMCSNotification", "delete params: "+ jsonParams);
            OkHttpClient client = new OkHttpClient();
            client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.info("VMCSNotification", "delete onFailure: " + e);
                }
                @Override
                public void onResponse(Call call, Response response) {
                    Logger.info("VMCSNotification", "onResponse");
                    // The reply is not used; closing it releases the connection held by the unread
                    // body.
                    response.close();
                }
            });
        }
    }

    /**
     * Same local-first, fire-and-forget pattern as delete, but scoped to one clientId and a list
     * of message versions.
     */
    private void deleteByVersions(Request2 request) throws JSONException {
        Logger.debug("VMCSNotification", "deleteByVersions");
        final Activity activity = request.getNativeInterface().getActivity();
        JSONObject jsonParams = new JSONObject(request.getRawParams());
        String clientId = jsonParams.optString("clientId");
        JSONArray array = jsonParams.optJSONArray("versions");
        NotificationMsgModel.restoreByVersions(activity,  clientId, array);
        if (isLoggedIn(activity)) {
            String openId = BBKAccountManager.getInstance(activity).getOpenid();
            jsonParams.putOpt("openId", openId);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(jsonParams));
            String token = BBKAccountManager.getInstance(activity).getvivoToken();
            if (null == token) {
                token = "";
            }
            String account = BBKAccountManager.getInstance(activity).getOpenid();
            if (null == account) {
                account = "";
            }
            // Targets a separate row-level delete endpoint. Token and op headers are built the
            // same way as in delete.
            final Request httpRequest = new Request.Builder().addHeader("token", token)
                    .addHeader("op", account).url("https://msgcenter.example/cpmessage/deleteRow")
                    .post(requestBody).build();
            Logger.debug("VMCSNotification", "deleteRow params: " + jsonParams.toString());
            OkHttpClient client = new OkHttpClient();
            client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.info("VMCSNotification", "deleteByVersions onFailure: " + e);
                }
                @Override
                public void onResponse(Call call, Response response) {
                    Logger.info("VMCSNotification", "deleteByVersions onResponse");
                    response.close();
                }
            });
        } else {
            Logger.info("VMCSNotification", "vivo account not login");
        }
    }

    /**
     * Every server call in this feature is gated by this check; when it is false, each action
     * works on local data only.
     */
    private boolean isLoggedIn(Activity activity) {
        return BBKAccountManager.getInstance(activity).isLogin();
    }

    @Override
    public String getName() {
        return "system.vivonotification";
    }
}
