/*
 * Passes download requests from web pages to an external download interface and relays its status
 * events to registered EventCallbacks. Most external calls receive the handler of a dedicated
 * HandlerThread. initialize connects once under the tag from getRegisterTag. checkSupport then
 * records whether silent download is supported, and both batch queries return early until it is.
 * Adding the first callback registers the state listener, removing the last one unregisters it
 * under the same tag, and a disconnect resets and clears every callback.
 */
package com.vivo.pointsdk.core.business.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.utils.CollectionUtils;
import com.vivo.pointsdk.utils.DeviceUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.EventCallback;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDownloadManager {

    /**
     * Copy-on-write lets the loops in the listener callbacks iterate while add and remove run
     * elsewhere without ConcurrentModificationException. Whether the list is empty decides when
     * the state listener is registered or unregistered.
     */
    private final CopyOnWriteArrayList<EventCallback> downloadCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Handler on the "AppDownload-Thread", which the constructor starts and nothing here stops, so
     * the thread lives as long as the singleton.
     */
    private final Handler handler;
    /**
     * Starts false. It is set by the parsed support reply or by setSilentDownloadSupported, and it
     * gates both batch queries and whether checkSupport adds its listener.
     */
    private volatile boolean silentDownloadSupported;
    /**
     * Stops initialize from connecting twice. It goes back to false if connecting throws, so a
     * later call can retry.
     */
    private volatile boolean initialized;

    /**
     * Private: the only instance is built by SingletonHolder when getInstance first touches it,
     * and the JVM's class initialisation makes that thread-safe.
     */
    private AppDownloadManager() {
        HandlerThread thread = new HandlerThread("AppDownload-Thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static AppDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Wraps the queue as {"info":{"value":[...]}}, e.g. ["com.a"] gives
     * {"info":{"value":["com.a"]}}. On a JSONException the partly built object is still
     * serialized, at worst "{}".
     */
    private String buildPackageInfo(JSONArray pkgQueue) {
        JSONObject object = new JSONObject();
        try {
            JSONObject valObject = new JSONObject();
            valObject.put("value", pkgQueue);
            object.put("info", valObject);
        } catch (JSONException e) {
            Logger.info("AppDownloadManager", "buildPkgInfoStr error", e);
        }
        return object.toString();
    }

    /**
     * Registers, under the register tag, a listener whose events go to every non-null entry of
     * downloadCallbacks. addDownloadCallback calls it only while the list is empty.
     */
    private void registerStateCallback() {
        Logger.info("AppDownloadManager", "registerStateCallback");
        com.evmerel.a.c.a_2.a().a(getRegisterTag(), handler, new com.evmerel.a.c.c.b_2() {
            @Override
            public void a(String packageName, int count) {
                Logger.info("AppDownloadManager", "syncPackageStatus packageName:" + packageName + ",packageStatus:" + count);
                // With no callbacks left there is nobody to notify, so the event is only logged.
                if (CollectionUtils.isEmpty(downloadCallbacks)) {
                    Logger.debug("AppDownloadManager", "downloadCallbacks is empty");
                    return;
                }
                for (EventCallback cb : downloadCallbacks) {
                    if (cb == null) {
                        continue;
                    }
                    cb.onCountChanged(packageName, count);
                }
            }

            // The three-argument event is ignored.
            @Override
            public void a(String packageName, int status, String msg) {

            }

            @Override
            public void a(int flag, com.evmerel.a.b.a_2 progress) {
                Logger.info("AppDownloadManager", "onPackageStatusChange packageName:" + progress.a + ",packageStatus:" + flag + ",progress:" + progress.f + ", totalSize: " + progress.k + ", currentSize:" + progress.l);
                if (CollectionUtils.isEmpty(downloadCallbacks)) {
                    Logger.debug("AppDownloadManager", "downloadCallbacks is empty");
                    return;
                }
                // Each callback gets onStatusChanged with progress.a and progress.f. The flag and
                // the k and l fields are only logged.
                for (EventCallback cb : downloadCallbacks) {
                    if (cb == null) {
                        continue;
                    }
                    cb.onStatusChanged(progress.a, progress.f);
                }
            }
        });
    }

    /**
     * Register and unregister must use the same string. The app identifier is tried first and the
     * package name is used when it is empty, e.g. package "com.x" gives
     * "pointDownloadRegister-com.x".
     */
    private String getRegisterTag() {
        String key = DeviceUtils.getAppIdentifier(PointManager.getInstance().getContext());
        if (TextUtils.isEmpty(key)) {
            key = PointManager.getInstance().getPackageName();
        }
        Logger.info("AppDownloadManager", "tagKey = " + key);
        return "pointDownloadRegister-" + key;
    }

    /**
     * Null or unknown callbacks return before the unregister step. Once the last callback is gone,
     * the state listener is unregistered, so the next addDownloadCallback registers it again.
     */
    public void removeDownloadCallback(EventCallback cb) {
        if (downloadCallbacks == null || cb == null) {
            return;
        }
        if (!downloadCallbacks.contains(cb)) {
            return;
        }
        if (!downloadCallbacks.remove(cb)) {
            Logger.error("AppDownloadManager", "mDownloadCallbacks no contain item");
        }
        if (downloadCallbacks.size() == 0) {
            Logger.info("AppDownloadManager", "unregisterDownloadCallback");
            com.evmerel.a.c.a_2.a().a(getRegisterTag(), handler);
        }
    }

    /**
     * The reply is a JSON array whose first object holds isSupportSilentDownload. If the data is
     * empty or fails to parse, the previous flag stands. A non-null listener is added as a
     * download callback only when support is true, and it receives "true" or "false" under tag in
     * every case.
     */
    public void checkSupport(final EventCallback listener, final String tag) {
        Logger.debug("AppDownloadManager", "checkSupport：" + tag);
        // 1 支持静默下载，0不支持
        com.evmerel.a.c.a_2.a().a(handler, new com.evmerel.a.c.c.e_2() {
            @Override
            public void a(int status, String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONArray array = new JSONArray(data);
                        JSONObject object = array.getJSONObject(0);
                        silentDownloadSupported = "1".equals(object.getString("isSupportSilentDownload"));
                        Logger.error("AppDownloadManager", "app supportDownload ：" + silentDownloadSupported);
                    } catch (Exception e) {
                        Logger.info("AppDownloadManager", "parse support data error", e);
                    }
                }
                if (listener != null) {
                    if (silentDownloadSupported) {
                        AppDownloadManager.getInstance().addDownloadCallback(listener);
                    }
                    listener.onMessage(tag, String.valueOf(silentDownloadSupported));
                }
            }
        });
    }

    /**
     * appInfo and stat are required, and a missing one aborts before any request is made. Absent
     * appInfo fields take the opt defaults of 0 or "". transData is optional and adds two entries
     * to item.s. The returned code is only logged.
     */
    public void downloadApp(String content, final EventCallback listener) {
        com.evmerel.a.b.f_2 item = new com.evmerel.a.b.f_2();
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject appInfoObject = jsonObject.getJSONObject("appInfo");
            item.a = appInfoObject.optInt("id");
            item.b = appInfoObject.optString("title_zh");
            item.f = appInfoObject.optString("package_name");
            item.g = appInfoObject.optInt("version_code");
            item.h = appInfoObject.optString("version_name");
            item.i = appInfoObject.optString("download_url");
            item.j = appInfoObject.optLong("size");
            item.k = appInfoObject.optString("icon_url");
            JSONObject transObject = jsonObject.optJSONObject("transData");
            if (transObject != null) {
                item.s.put("th_channel", transObject.optString("channelInfo"));
                item.s.put("install_referrer", transObject.optString("install_referrer"));
            }
            JSONObject statObject = jsonObject.getJSONObject("stat");
            item.p = statObject.optString("moduleId");
        } catch (Exception e) {
            Logger.info("AppDownloadManager", "downloadApp error:", e);
            return;
        }
        Logger.debug("AppDownloadManager", "appItem :" + item);
        int ret = com.evmerel.a.c.a_2.a().a(item, handler);
        Logger.debug("AppDownloadManager", "code:" + ret);
    }

    /**
     * Does nothing until support is recorded, so checkSupport or setSilentDownloadSupported must
     * run first. The raw reply data reaches listener.onMessage under cbId.
     */
    public void requestMultipleDownloadProgress(JSONArray pkgQueue, final String cbId, final EventCallback listener) {
        if (!silentDownloadSupported) {
            Logger.error("AppDownloadManager", "requestMultipleDownloadProgress fail: app no support");
            return;
        }
        String pkgInfo = buildPackageInfo(pkgQueue);
        com.evmerel.a.c.a_2.a().a(pkgInfo, handler, new com.evmerel.a.c.c.e_2() {
            @Override
            public void a(int status, String data) {
                if (listener == null) {
                    Logger.info("AppDownloadManager", "requestMultipleDownloadProgress fail, webViewWrapper is null");
                    return;
                }
                Logger.info("AppDownloadManager", "requestMultipleDownloadProgress code：" + status + ", value:" + data);
                listener.onMessage(cbId, data);
            }
        });
    }

    /**
     * Overrides the derived flag. A later checkSupport reply that carries data replaces it again.
     */
    public void setSilentDownloadSupported(boolean silentDownloadSupported) {
        this.silentDownloadSupported = silentDownloadSupported;
    }

    /**
     * A repeat call only logs. The connect callback does nothing, while the disconnect callback
     * resets every callback and empties the list.
     */
    public void initialize() {
        if (initialized) {
            Logger.error("AppDownloadManager", "AppDownloadManager has initialized");
            return;
        }
        initialized = true;
        try {
            com.evmerel.a.c.a_2.a().a(PointSdk.getInstance().getContext(), getRegisterTag(), new com.evmerel.a.c.c.a_2() {
                @Override
                public void a() {
                    //Empty implementation
                }

                @Override
                public void b() {
                    Logger.debug("AppDownloadManager", "onDisConnected, call jsCallback");
                    if (CollectionUtils.isEmpty(downloadCallbacks)) {
                        Logger.debug("AppDownloadManager", "downloadCallbacks is empty");
                        return;
                    }
                    for (EventCallback cb : downloadCallbacks) {
                        if (cb == null) {
                            continue;
                        }
                        cb.onReset();
                    }
                    // Clearing after the loop leaves the list empty, so the next
                    // addDownloadCallback registers the state listener again.
                    downloadCallbacks.clear();
                }
            });
        } catch (Exception e) {
            Logger.info("AppDownloadManager", "AppStore init fail", e);
            initialized = false;
        }
    }

    /**
     * The emptiness test comes before the duplicate check, so the state listener is registered
     * before the first callback is stored. Duplicates are dropped, so each callback hears an event
     * once.
     */
    public void addDownloadCallback(EventCallback cb) {
        if (downloadCallbacks == null || cb == null) {
            return;
        }
        if (downloadCallbacks.size() == 0) {
            registerStateCallback();
        }
        if (downloadCallbacks.contains(cb)) {
            return;
        }
        downloadCallbacks.add(cb);
    }

    /**
     * Status counterpart of requestMultipleDownloadProgress. It uses the same support gate and
     * wrapping but is sent through b, and the raw reply goes to listener.onMessage under cbId.
     */
    public void requestMultipleDownloadStatus(final JSONArray pkgQueue, final String cbId, final EventCallback listener) {
        if (!silentDownloadSupported) {
            Logger.error("AppDownloadManager", "requestMultipleDownloadStatus fail: app no support");
            return;
        }
        String statusInfo = buildPackageInfo(pkgQueue);
        if (TextUtils.isEmpty(statusInfo)) {
            return;
        }
        com.evmerel.a.c.a_2.a().b(statusInfo, handler, new com.evmerel.a.c.c.e_2() {
            @Override
            public void a(int status, String data) {
                if (listener == null) {
                    Logger.error("AppDownloadManager", "requestMultipleDownloadStatus fail, webViewWrapper is null");
                    return;
                }
                Logger.info("AppDownloadManager", "requestMultiplePackageStatus code：" + status + ", value:" + data);
                listener.onMessage(cbId, data);
            }
        });
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first reads it.
     */
    public static class SingletonHolder {
        public static final AppDownloadManager INSTANCE = new AppDownloadManager();
    }
}
