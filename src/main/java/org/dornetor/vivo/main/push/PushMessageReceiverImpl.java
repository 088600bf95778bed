/*
 * Handles push SDK callbacks for notifications addressed to packages. Each arriving message is
 * filtered, and a notification is then shown either at once or after missing app info is fetched
 * from the server. The result code of each step is reported back to the push client together with
 * the package's id. A static map from message id to package links a shown notification to a later
 * undo request so it can be cancelled. Clicks are turned into a view intent built from the
 * message's skip content, and checkInPushBox decides on a worker thread whether a notification
 * goes into the push box. No result is reported back until network use is allowed.
 */
package org.dornetor.vivo.main.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.common.SettingsManager;
import com.vivo.hybrid.common.loader.HttpMethod;
import com.vivo.hybrid.common.loader.LoadCallback;
import com.vivo.hybrid.common.loader.LoadResponse;
import com.vivo.hybrid.common.loader.RequestLoader;
import com.vivo.hybrid.common.utils.NetPermissionUtils;
import com.vivo.hybrid.common.utils.RequestSigner;
import com.vivo.hybrid.common.utils.SystemUtils;
import com.vivo.hybrid.common.utils.UriUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.push.PushReactClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UPSReactNotificationMessage;
import com.vivo.push.sdk.ReactClientPushMessageReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.dornetor.common.utils.SharedUtils;
import org.dornetor.launcher.LauncherHelper;
import org.dornetor.launcher.VivoIdHelper;
import org.dornetor.sdk.log.LogUtils;
import org.dornetor.vivo.main.analytics.Analytics;
import org.dornetor.vivo.main.apps.AppInfo;
import org.dornetor.vivo.main.apps.AppManager;
import org.dornetor.vivo.main.notification.PushPermissionChecker;
import org.dornetor.vivo.main.request.AppInfoRequest;

public class PushMessageReceiverImpl extends ReactClientPushMessageReceiver {

    /**
     * Filled by showNotice after a notification is shown and drained by removePendingPackage on
     * undo. Keys are message ids written as decimal strings, and the map is static, so all
     * receiver instances share it.
     */
    private static final Map<String /* msgId */, String /* pkg */> pendingPackages = new HashMap<>();
    /**
     * Caches a granted network permission. Once the flag is true it is never checked again, while
     * false is checked again on each call once storage is ready.
     */
    private boolean netAllowed = false;

    @Override
    public void onNotificationMessageArrived(Context context, UPSReactNotificationMessage msg) {
        String pkg;
        LogUtils.info("PushMessageReceiverImpl", msg != null ? "onNotificationMessageArrived" + msg.getReactPackage() + ", msgId = " + msg.getMsgId() + ", appType = " + msg.getAppType() + ", messageType = " + msg.getMessageType()
                : "onNotificationMessageArrived");
        // A null message returns before the push_type 1 event at the end is sent.
        if (msg == null) return;

        pkg = msg.getReactPackage();

        // Checks run in order and each failure reports its own code: 4 for no package, 7 for an
        // app type other than 2, and 5 when credential-protected storage is not ready. Message
        // type 6 takes the app-info path below; any other type is shown directly after the
        // permission check.
        if (TextUtils.isEmpty(msg.getReactPackage())) {
            reportNoticePresent(context, pkg, msg.getMsgId(), 4, "package name is null.");
        } else if (msg.getAppType() != 2) {
            reportNoticePresent(context, pkg, msg.getMsgId(), 7, "app type not match.");
        } else if(SystemUtils.isCredentialProtectedStorageNotReady(context)) {
            LogUtils.error("PushMessageReceiverImpl", "hybrid condition not match, abort cz CredentialProtectedStorage Not Ready!");
            reportNoticePresent(context, pkg, msg.getMsgId(), 5, "credentialProtectedStorage not ready.");
        } else if (msg.getMessageType() != 6) {
            if (!checkShowPermission(context, msg)) {
                LogUtils.warn("PushMessageReceiverImpl", "condition not match, abort.");
            } else {
                showNotice(context, msg);
            }
        } else {
            // For type 6 a denied permission returns here, so unlike the other branches no
            // push_type 1 event is sent.
            if (!checkShowPermission(context, msg)) return;
            AppInfo appInfo = AppManager.getInstance().getAppInfo(msg.getReactPackage());
            // A cached AppInfo with a name is enough to show the notice. Otherwise the info is
            // fetched first, and the notice is shown from the network callback.
            if (appInfo != null && !TextUtils.isEmpty(appInfo.getName())) {
                showNotice(context, msg);
            } else
                loadAndNotify(context, msg);
        }

        Map<String, String> params = new HashMap<>();
        params.put("push_type", "1");
        Analytics.reportEvent("00059|022", params);
    }

    /**
     * Posts a signed query for the package with rpkId -1. On success the result is cached through
     * putAppInfo before showing, so a later type 6 message for the same package can skip the
     * request. A failure, a null response or invalid data shows nothing and reports no present
     * result.
     */
    private void loadAndNotify(final Context context, final UPSReactNotificationMessage msg) {
        LoadCallback requestLoader = new RequestLoader<>(context);
        Map<String, String> data = new HashMap<>();
        data.put("rpkPkg", msg.getReactPackage());
        data.put("rpkId", String.valueOf(-1));
        data = RequestSigner.sign(data, "PushMessageReceiverImpl");
        requestLoader.post(HttpMethod.QUERY_APP_INFO, data, new AppInfoRequest(),
                new LoadCallback.Listener<AppInfo>() {
                    @Override
                    public void onSuccess(LoadResponse<AppInfo> response) {
                        if (response != null) {
                            AppInfo result = response.getData();
                            if (isValidAppInfo(msg.getReactPackage(), result)) {
                                AppManager.getInstance().putAppInfo(result);
                                showNotice(context, msg);
                            } else {
                                LogUtils.error("PushMessageReceiverImpl",
                                        "no rpk data, or pkgName not match, or rpk sold out, or platform not match.");
                            }
                        }
                    }

                    @Override
                    public void onFailure(LoadResponse<AppInfo> response) {
                        LogUtils.error("PushMessageReceiverImpl", "load " + msg.getReactPackage() + " info failed.");
                    }
                }, 0);
    }

    /**
     * Valid only when info is non-null, its package name matches exactly, and its status is
     * neither -1 nor -2. Any other status, including 0, passes.
     */
    private boolean isValidAppInfo(String pkg, AppInfo info) {
        return (info != null && pkg.equals(info.getPackageName())
                && (info.getStatus() != -1) && (info.getStatus() != -2));
    }

    private void showNotice(Context context, UPSReactNotificationMessage msg) {
        String pkg = msg.getReactPackage();
        try {
            // The package is stored and code 0 is reported once showNotification returns without
            // throwing, and an exception reports code 5. The notification itself is posted later
            // from the checkInPushBox callback, so an error there is not caught by this try.
            long msgId = msg.getMsgId();
            showNotification(context, msg, msg.getIconUrl());
            pendingPackages.put(String.valueOf(msgId), msg.getReactPackage());
            reportNoticePresent(context, pkg, msg.getMsgId(), 0, null);
        } catch (Exception e) {
            LogUtils.error("PushMessageReceiverImpl", "show react notice failed, " + msg.getMsgId() + ", " + e.getMessage());
            reportNoticePresent(context, pkg, msg.getMsgId(), 5, "show notice failed .");
        }
    }

    /**
     * A denial reports code 3 from here, so callers only need to log or return.
     */
    private boolean checkShowPermission(Context context, UPSReactNotificationMessage msg) {
        String allowPkg = msg.getReactPackage();
        boolean permit = PushPermissionChecker.canShowNotification(context, allowPkg, "push");
        LogUtils.debug("PushMessageReceiverImpl", "can " + allowPkg + " show notification: " + permit);
        if (!permit) {
            LogUtils.error("PushMessageReceiverImpl", "shield by user.");
            reportNoticePresent(context, allowPkg, msg.getMsgId(), 3, "shield by user.");
            return false;
        }
        return true;
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        // The skip content is parsed as a URI, and a __SRC__ query parameter is added. The hap
        // scheme is routed to a fixed package. Any other scheme goes to a system browser if one is
        // found; otherwise the intent has no package set and the system picks a handler. Parse and
        // start failures are caught and logged.
        String customContent = msg.getSkipContent();
        String msgId = "click msgId " + msg.getMsgId() +
                " ;customContent=" + customContent;
        Map<String, String> params = new HashMap<>();
        params.put("__SRC__", "{packageName:com.vivo.hybrid,type:push}");
        try {
            Uri uri = UriUtils.appendQueryParameters(Uri.parse(customContent), params);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if ("hap".equals(uri.getScheme())) {
                intent.setPackage("com.vivo.hybrid");
            } else {
                String browserPackage = getVivoBrowserPackage(context);
                if (!TextUtils.isEmpty(browserPackage)) {
                    intent.setPackage(browserPackage);
                } else {
                    LogUtils.error("PushMessageReceiverImpl", "has no vivo browser!");
                }
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.error("PushMessageReceiverImpl", "msg clicked get failed! content:" + customContent, e);
        }
    }

    @Override
    public boolean onNotificationMessageArrived(Context context, UPSNotificationMessage msg) {
        LogUtils.debug("PushMessageReceiverImpl", "push msg arrived");
        Map<String, String> params = new HashMap<>();
        params.put("push_type", "2");
        Analytics.reportEvent("00059|022", params);
        // Only counts a push_type 2 event and returns false; nothing is shown or reported back for
        // this kind of message.
        return false;
    }

    @Override
    public void onUndoMessage(Context context, long id) {
        String msgId = "msgId " + id;
        LogUtils.info("PushMessageReceiverImpl", "msgId : " + msgId);
        try {
            NotificationManager notificationManager
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removing the entry means a second undo for the same id finds nothing and reports -1.
            String pkgName = removePendingPackage(String.valueOf(id));
            if (!TextUtils.isEmpty(pkgName)) {
                // Cancels two notifications tagged with the package: one whose id is the message
                // id cast to int, and one whose id is the package name's hashCode.
                notificationManager.cancel(pkgName, (int) id);
                // cancel by hash code;
                notificationManager.cancel(pkgName, pkgName.hashCode());
                reportUndoResult(context, id, 0, null);
            } else {
                reportUndoResult(context, id, -1, "undo message failed.");
            }
        } catch (Exception e) {
            LogUtils.info("PushMessageReceiverImpl", "undo message failed: " + id);
            reportUndoResult(context, id, -1, "undo message failed.");
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        LogUtils.info("PushMessageReceiverImpl", "onReceiveRegId regId = " + regId);
    }


    private void showNotification(final Context context, final UPSReactNotificationMessage msg, final String iconUrl) {
        if (msg != null && !TextUtils.isEmpty(msg.getReactPackage())) {
            LogUtils.info("PushMessageReceiverImpl",
                    "msg.getMsgId() " + msg.getMsgId() + " msg.getReactPackage() " + msg.getReactPackage()
                            + " msg.getSkipContent() " + msg.getSkipContent() + " msg.getTitle() " + msg.getTitle()
                            + " msg.getContent() " + msg.getContent());
            Intent intent = new Intent("com.vivo.pushclient.react.action.CLICK");
            intent.putExtra("msg_client_id", msg.getMsgId());
            intent.putExtra("msg_client_package_name", msg.getReactPackage());
            intent.putExtra("msg_client_path", msg.getSkipContent());
            PendingIntent contentIntent;
            // From API 26 the click intent becomes an activity PendingIntent, and before that a
            // broadcast. The request code is the message id cast to int, so with
            // FLAG_UPDATE_CURRENT a later message with the same code replaces the extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                contentIntent = PendingIntent.getActivity(context, (int) msg.getMsgId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getBroadcast(context, (int) msg.getMsgId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            final Notification.Builder builder =
                    new Notification.Builder(context).setContentIntent(contentIntent)
                            .setContentTitle(msg.getTitle())
                            .setContentText(msg.getContent()).setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            // setShowWhen exists only from API 17, so older versions keep the builder's default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                builder.setShowWhen(msg.isShowTime());
            }
            // The notification is posted from this callback, which runs on a pool thread, or at
            // once on the current thread when there is no application context.
            checkInPushBox(context, msg, new InPushBoxCallback() {
                @Override
                public void onResult(boolean inPushBox) {
                    LogUtils.debug("PushMessageReceiverImpl", "push show notification in box = " + inPushBox);
                    PushPermissionChecker.showNotification(context, (int) msg.getMsgId(), builder, msg.getReactPackage(),
                            iconUrl, inPushBox, "0");
                }
            });
        }
    }

    @Override
    public boolean isAllowNet(Context context) {
        return resolveAllowNet(context);
    }

    private boolean resolveAllowNet(Context context) {
        if (!netAllowed && !SystemUtils.isCredentialProtectedStorageNotReady(context)) {
            netAllowed = NetPermissionUtils.isNetAllowed(context);
        }
        return netAllowed;
    }

    /**
     * Skipped entirely without network permission. Otherwise the report is sent once the package
     * id is known, which may follow an asynchronous request.
     */
    private void reportNoticePresent(final Context context, final String pkg, final long msgId, final int result, final String message) {
        if (!resolveAllowNet(context)) {
            return;
        }
        getVivoId(pkg, new VivoIdCallback() {
            @Override
            public void onVivoId(String vivoId) {
                PushReactClient.getInstance(context).reportNoticePresentResult(msgId, result, message,
                        vivoId);
            }
        });
    }

    private void reportUndoResult(Context context, long msgId, int code, String errorMsg) {
        if (!resolveAllowNet(context)) {
            return;
        }
        PushReactClient.getInstance(context).reportMessageUndoResult(msgId, code,
                errorMsg);
    }

    public interface InPushBoxCallback {
        void onResult(boolean inBox);
    }

    /**
     * Gives false (not in the box) for an empty or whitelisted package. The whitelist comes from
     * settings and falls back to a built-in list when it is absent or empty. Inner priority 0 or 2
     * gives false and 4 gives true. Any other priority gives true unless a launcher entry exists
     * and its shortcut key is among the saved shortcuts; for example, priority 1 with launcher
     * info found and the key present gives false.
     */
    public static void checkInPushBox(final Context context,
                                      final UPSReactNotificationMessage message,
                                      final InPushBoxCallback callback) {
        final Context appContext;
        if ((appContext = context.getApplicationContext()) == null) {
            callback.onResult(false);
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String reactPackage = message.getReactPackage();
                if (TextUtils.isEmpty(reactPackage)) {
                    callback.onResult(false);
                    LogUtils.debug("PushMessageReceiverImpl", "getInPushBoxAsync,pkg = null");
                    return;
                }

                // 检查是否在push白名单中
                JSONArray whiteListJsonArray = SettingsManager.getInstance(appContext)
                        .getJsonArray("pushBoxWhitelist");
                try {
                    if (whiteListJsonArray == null || whiteListJsonArray.length() <= 0) {
                        whiteListJsonArray =
                                new JSONArray("[\"com.quickapp.center\","
                                        + "\"com.vivo.quickgamecenter\",\"com.vivo.ghelper\","
                                        + "\"com.vivopay.creditcard_quickapp\"]");
                    }

                    for (int index = 0; index < whiteListJsonArray.length(); index++) {
                        if (reactPackage.equals(whiteListJsonArray.getString(index))) {
                            callback.onResult(false);
                            LogUtils.debug("PushMessageReceiverImpl",
                                    "getInPushBoxAsync,pkg = " + reactPackage + "is in the "
                                            + "white " + "list");
                            return;
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.error("PushMessageReceiverImpl", "getInPushBoxAsync,get pushBoxWhitelist fail",
                            e);
                }

                int innerPriority = message.getInnerPriority();
                LogUtils.debug("PushMessageReceiverImpl", "getInPushBoxAsync,innerPriority = " +
                        innerPriority);
                if (0 == innerPriority || 2 == innerPriority) {
                    callback.onResult(false);
                } else if (4 == innerPriority) {
                    callback.onResult(true);
                } else {
                    LauncherHelper.LauncherInfo info = LauncherHelper
                            .getLauncherInfo(appContext, reactPackage);
                    if (info != null) {
                        Map<String, Integer> shortCuts
                                = SharedUtils.getShortcuts(appContext);
                        if ((shortCuts == null || shortCuts.isEmpty())) {
                            callback.onResult(true);
                        } else {
                            String token = VivoIdHelper.getShortcutKey(appContext,
                                    info.id);
                            callback.onResult(!shortCuts.containsKey(token));
                        }
                    } else {
                        LogUtils.debug("PushMessageReceiverImpl",
                                "getInPushBoxAsync,getLauncherInfo by pkg return null");
                        callback.onResult(true);
                    }
                }
            }
        });
    }

    /**
     * The mini browser is checked before the full browser, and each is accepted only if it is a
     * system app. An empty string means neither was found.
     */
    public String getVivoBrowserPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo minibrowserInfo = pm.getPackageInfo("com.vivo.minibrowser",
                    16384);
            if (minibrowserInfo != null && (minibrowserInfo.applicationInfo.flags
                    & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return "com.vivo.minibrowser";
            }
            PackageInfo browserInfo = pm.getPackageInfo("com.vivo.browser",
                    16384);
            if (browserInfo != null && (browserInfo.applicationInfo.flags
                    & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return "com.vivo.browser";
            }
        } catch (Exception e) {
            LogUtils.error("PushMessageReceiverImpl", "getVivoDefaultBrowserPackageName failed", e);
        }
        return "";
    }

    /**
     * A null or empty key returns null without touching the map. Otherwise the entry is removed,
     * so each message id resolves at most once.
     */
    public static String removePendingPackage(String key) {
        String pkg = null;
        if (!TextUtils.isEmpty(key)) {
            pkg = pendingPackages.remove(key);
        }
        return pkg;
    }

    /**
     * Returns a cached non-empty id from AppManager synchronously; otherwise it asks AppManager
     * and replaces a null or empty result with an empty string, so the callback never receives
     * null.
     */
    public static void getVivoId(final String pkg, final VivoIdCallback callback) {
        final String vivoId;
        AppInfo local = AppManager.getInstance().getAppInfo(pkg);
        if (local != null && !TextUtils.isEmpty(local.getVivoId())) {
            Logger.debug("PushMessageReceiverImpl", "get local vivoId, " + pkg);
            vivoId = local.getVivoId();
            callback.onVivoId(vivoId);
            return;
        }
        AppManager.getInstance().requestVivoId(pkg, new AppManager.VivoIdListener() {
            @Override
            public void onVivoIdResult(String vivoId, String registry) {
                Logger.info("PushMessageReceiverImpl", "get remote vivoId = " + pkg);
                if (TextUtils.isEmpty(vivoId)) {
                    Logger.info("PushMessageReceiverImpl", "no vivo id.");
                    vivoId = "";
                }
                callback.onVivoId(vivoId);
            }
        });
    }

    public interface VivoIdCallback {
        void onVivoId(String vivoId);
    }
}
