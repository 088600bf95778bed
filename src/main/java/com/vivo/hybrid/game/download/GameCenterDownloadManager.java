/*
 * A singleton client that binds to a download service in another package and drives it with JSON
 * strings over an AIDL interface. startDownload stores the request and listener, then binds when
 * state is 0, or sends immediately when state is 2. After connecting, onServiceConnected registers
 * the callback stub, links to binder death and sends the stored request. Status strings sent back
 * decide whether to poll progress every progressIntervalMs, stop polling, or stop and unbind the
 * service. Parsed statuses and progress go to the listener. All delayed work runs on one Handler,
 * which unbindDownloadService clears.
 */
package com.vivo.hybrid.game.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.download.aidl.DownloadInterface;
import com.vivo.logging.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * download manager for game center download. but here we only a download client to connect the game center service.
 * the true download is at game center service.
 */
public class GameCenterDownloadManager {
    private String logTag = "GameCenterDownloadManager";
    private static final String ACTION_BIND_DOWNLOAD_SERVICE = "com.vivo.client.download.RemoteDownloadService";
    private Context context;
    private GameCenterDownloadInfo downloadInfo;
    private DownloadCallback listener;
    /**
     * This is both the polling period and the delay before the first poll.
     */
    private int progressIntervalMs = 1000;
    /**
     * The Handler binds to the Looper of whichever thread first loads SingletonHolder, and all
     * delayed tasks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Once posted, this task re-posts itself every progressIntervalMs until the handler's queue is
     * cleared.
     */
    private Runnable updateProgressRunnable;

    /**
     * 0 means not bound, 1 means bind requested, and 2 means connected. A reset to 0 happens on
     * binder death, disconnect or an explicit unbind.
     */
    private int connectionState = 0;
    /**
     * This is null until onServiceConnected; requestDownload and the polling task both assume it
     * is set.
     */
    private DownloadInterface downloadService;
    private ServiceConnection serviceConnection;
    private com.vivo.download.aidl.DownloadCallback.DownloadCallbackStub downloadCallback;
    private IBinder.DeathRecipient deathRecipient;

    public interface DownloadCallback {
        /**
         * when download id in progress
         * @param progress value
         */
        void onProgress(int progress);

        /**
         * when download status change
         * @param status value
         */
        void onStatus(String status);
    }

    public static class SingletonHolder {
        /**
         * Class initialization on the first getInstance call creates the single instance lazily,
         * and the JVM serializes that initialization.
         */
        public static GameCenterDownloadManager INSTANCE = new GameCenterDownloadManager();
    }

    public static GameCenterDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * download method, binds the download service first when it is not connected
     * @param app      app
     * @param params   which download
     * @param callback callback
     */
    public void startDownload(Context app, GameCenterDownloadInfo params, DownloadCallback callback) {
        // Each call overwrites the previous listener and request, so only the latest one is sent
        // or notified.
        listener = callback;
        downloadInfo = params;
        this.context = app;
        // Only state 0 binds. In state 2 the request goes straight to downloadService. In state 1
        // onServiceConnected sends the latest request.
        if (connectionState == 0) {
            bindDownloadService(app);
        } else if (connectionState == 2) {
            requestDownload();
        }
    }

    /**
     * clear download manager listener
     */
    public void clearListener() {
        // Status and progress are still parsed afterwards; they just are not delivered.
        listener = null;
    }

    private String buildDownloadRequest() {
        // Builds {"info":{"appInfo":{id,name,pkgName,size,apkurl},"ignoreMobileNet":true}}.
        // Because "info" is put last, any exception leaves the result as "{}".
        JSONObject obj = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("id", downloadInfo.id);
            info.put("name", downloadInfo.gameName);
            info.put("pkgName", downloadInfo.pkgName);
            info.put("size", downloadInfo.size);
            info.put("apkurl", downloadInfo.downloadUrl);

            JSONObject app = new JSONObject();
            app.put("appInfo", info);
            app.put("ignoreMobileNet", true);
            obj.put("info", app);
        } catch (Exception e) {
            LogUtils.logError(logTag, " getDownloadMiniGameCenterInfo error ", e);
        }
        return obj.toString();
    }

    private String buildProgressQuery() {
        JSONObject json = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            JSONArray pkg = new JSONArray();
            pkg.put("com.vivo.minigamecenter");
            info.put("value", pkg);

            json.put("info", info);
            // The timestamp suffix makes the callback name differ between queries made in
            // different milliseconds.
            json.put("callback",
                    "updateProgressCallback" + System.currentTimeMillis());
        } catch (Exception e) {
            LogUtils.logError(logTag, " getProgressInfo error ", e);
        }
        return json.toString();
    }

    private void bindDownloadService(final Context app) {
        // The callback objects are created once and reused on later binds. The same
        // serviceConnection is needed so that unbindService receives the instance passed to
        // bindService.
        if (updateProgressRunnable == null) {
            updateProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadService.startDownload(buildProgressQuery());
                    } catch (Exception e) {
                        LogUtils.logError(logTag, " mUpdateProgressRunnable error ", e);
                    }
                    // The task re-posts even after a failed call, so only
                    // removeCallbacksAndMessages stops polling.
                    handler.postDelayed(this, progressIntervalMs);
                }
            };
        }

        if (downloadCallback == null) {
            downloadCallback = new com.vivo.download.aidl.DownloadCallback.DownloadCallbackStub() {
                @Override
                public void onStart(String packageStat) throws RemoteException {
                    LogUtils.logWtf(logTag, " onQueryPackageStatus = " + packageStat);
                }

                @Override
                public void onPause(String status) {
                    LogUtils.logWtf(logTag, " onPackageStatusChanged = " + status);
                    // The status is the second comma-separated field; for example, "pkg,1" yields
                    // "1".
                    String downStatus = parseStatus(status);
                    switch (downStatus) {
                        // "1" starts polling. "11" and "501" only clear pending tasks. "6", "4"
                        // and "5" also stop and unbind the service. "503" clears tasks, then
                        // resends the download request after 200 ms.
                        case "1":
                            handler.postDelayed(updateProgressRunnable, progressIntervalMs);
                            break;
                        case "11":
                        case "501":
                            unbindDownloadService(false);
                            break;
                        case "6":
                        case "4":
                        case "5":
                            unbindDownloadService(true);
                            break;
                        case "503":
                            unbindDownloadService(false);
                            final int delayMillis = 200;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        downloadService.pauseDownload(buildDownloadRequest());
                                    } catch (Exception e) {
                                        unbindDownloadService(false);
                                        LogUtils.logError(logTag, " downloadApp error", e);
                                    }
                                }
                            }, delayMillis);
                            break;
                        default:
                            break;
                    }

                    // Every parsed status reaches the listener, including "-1" from an unparseable
                    // string.
                    if (listener != null) {
                        listener.onStatus(downStatus);
                    }
                }

                @Override
                public void onComplete(String progress) throws RemoteException {
                    LogUtils.logInfo(logTag, " onUpdateDownloadProgress = " + progress);
                    int value = parseProgress(progress);
                    // A result of -1 marks a parse failure and is not forwarded.
                    if (value != -1 && listener != null) {
                        listener.onProgress(value);
                    }
                }

                @Override
                public void onFailure(String path) throws RemoteException {
                    LogUtils.logWtf(logTag, " onForbidNet = " + path);
                }
            };
        }

        if (deathRecipient == null) {
            deathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // Resetting to 0 makes the next startDownload bind again; the unbind call here
                    // only clears pending handler tasks.
                    connectionState = 0;
                    unbindDownloadService(false);
                    if (listener != null) {
                        listener.onStatus("999");
                    }
                }
            };
        }

        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    connectionState = 2;
                    downloadService = DownloadInterface.DownloadInterfaceStub.asInterface(service);
                    try {
                        // The callback is registered before requestDownload, so the replies to
                        // that request have somewhere to arrive.
                        downloadService.registerCallback(downloadCallback);
                    } catch (RemoteException e) {
                        LogUtils.logError(logTag, " registerCallBack error ", e);
                    }
                    try {
                        service.linkToDeath(deathRecipient, 0);
                    } catch (RemoteException e) {
                        LogUtils.logError(logTag, " linkToDeath error ", e);
                    }
                    // This sends the downloadInfo stored by the most recent startDownload,
                    // including any that arrived while state was 1.
                    requestDownload();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    connectionState = 0;
                    unbindDownloadService(false);
                    if (listener != null) {
                        listener.onStatus("999");
                    }
                }
            };
        }

        Intent intent = new Intent(ACTION_BIND_DOWNLOAD_SERVICE);
        // Setting the package makes the intent explicit, so it binds only to a service in that
        // package.
        intent.setPackage("com.vivo.game");
        app.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // State 1 is set right after the bind request, before the asynchronous onServiceConnected
        // sets 2.
        connectionState = 1;
    }

    private void requestDownload() {
        try {
            // The request is sent with cancelDownload first, then sent again with pauseDownload
            // 200 ms later; a RemoteException from either clears the handler's pending tasks.
            downloadService.cancelDownload(buildDownloadRequest());
            final int delayMillis = 200;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadService.pauseDownload(buildDownloadRequest());
                    } catch (RemoteException e) {
                        unbindDownloadService(false);
                        LogUtils.logError(logTag, " downloadApp error", e);
                    }
                }
            }, delayMillis);
        } catch (RemoteException e) {
            unbindDownloadService(false);
            LogUtils.logError(logTag, " excute error", e);
        }
    }

    private void unbindDownloadService(boolean del) {
        // This removes every pending task, including the polling loop and any delayed request.
        handler.removeCallbacksAndMessages(null);
        // connectionState returns to 0 only when the service is unbound here.
        if (del && serviceConnection != null) {
            connectionState = 0;
            try {
                Intent intent = new Intent(ACTION_BIND_DOWNLOAD_SERVICE);
                intent.setPackage("com.vivo.game");
                // This uses the context stored by the last startDownload; the service is stopped
                // before the binding is released.
                context.stopService(intent);
                context.unbindService(serviceConnection);
            } catch (Throwable e) {
                LogUtils.logError(logTag, " unbindService error ", e);
            }
        }
    }

    private String parseStatus(String php) {
        if (!TextUtils.isEmpty(php)) {
            String[] parts = php.split(",");
            if (parts != null && parts.length >= 2) {
                return parts[1];
            }
        }
        // Empty input, or input without a comma, yields "-1".
        return "-1";
    }

    private int parseProgress(String php) {
        if (!TextUtils.isEmpty(php)) {
            // The limit of 2 keeps commas inside the JSON intact. For example,
            // "p,[{\"down_progress\":\"37\"}]" returns 37. A non-numeric value throws, and -1 is
            // returned.
            String[] parts = php.split(",", 2);
            if (parts != null && parts.length >= 2) {
                try {
                    JSONArray progressArray = new JSONArray(parts[1]);
                    return Integer.valueOf(((JSONObject) progressArray.get(0)).getString("down_progress")).intValue();
                } catch (Exception e) {
                    LogUtils.logError(logTag, " getDownLoadProgress error ", e);
                    return -1;
                }
            }
        }
        return -1;
    }
}
