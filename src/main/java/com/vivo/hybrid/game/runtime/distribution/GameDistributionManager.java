/*
 * Binds GameDistributionService and talks to it through two Messengers. Install, cancel, plugin
 * and update requests go out as Bundles keyed by app name, and replies arrive on a main-thread
 * Handler that passes them to the InstallStatusListener stored for that app. Requests made while
 * no service Messenger exists are queued and replayed in onServiceConnected. When the service
 * binder dies, the binding is reset, every registered listener is told of failure and a new bind
 * starts. The class also decides whether a cached game is ready to launch, keeps each app's launch
 * Source in memory and in MMKV, and broadcasts download progress.
 */
package com.vivo.hybrid.game.runtime.distribution;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.plugin.GamePluginManager;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.apps.GameVirtualPkgManager;
import com.vivo.hybrid.game.runtime.distribution.model.UpdateStatus;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.cache.FilePackageInstaller;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.PackageUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.game.runtime.platform.cache.StreamPackageInstaller;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameDistributionManager {

    private static final String TAG = "GameDistributionManager";
    private Context mContext;

    /**
     * Fetched here and again in getAppStatus while still null; it may remain null, so each use
     * checks it.
     */
    private GameDistributionProvider mDistributionProvider;
    /**
     * Moves from UNBIND to BINDING in bindInstallService, to BOUND on connect and back to UNBIND
     * on disconnect.
     */
    private int mBindStatus = GameDistributionContants.SERVICE_STATUS_UNBIND;
    /**
     * Non-null only while connected; sendMessage queues requests instead of sending whenever it is
     * null.
     */
    private Messenger mServiceMessenger;
    /**
     * Wraps mHandler and is given to the service as replyTo, so replies are handled on the main
     * thread.
     */
    private Messenger mLocalMessenger;
    /**
     * In-memory launch sources; MMKV holds the persisted copy that getInstallSource reads when
     * this map has no entry.
     */
    private Map<String, Source> mInstallSourceMap;

    /**
     * One listener per app name; setting another listener for the same app replaces the first.
     */
    private final Map<String, InstallStatusListener> mInstallListeners;
    /**
     * Touched only on the main thread: sendMessage adds directly only there, posts to mHandler
     * otherwise, and onServiceConnected runs on the main thread. This is why a plain ArrayList
     * suffices.
     */
    private List<Runnable> mPendingTasks;
    private Handler mHandler;
    private CacheStorage mCacheStorage;

    /**
     * binderDied runs on a binder thread. It reuses onServiceDisconnected to set the state back to
     * UNBIND, which is what lets the bindInstallService call below start a new bind; listener
     * callbacks are posted to the main thread.
     */
    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (mServiceConnection != null) {
                mServiceConnection.onServiceDisconnected(null);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // service process died: report failure to every pending listener
                    for (String app : mInstallListeners.keySet()) {
                        // Same status 3 and error 306 that sendMessage reports when a send throws.
                        notifyResult(app, 3, 306);
                    }
                }
            });

            if (mServiceConnection != null) {
                bindInstallService(mContext, mServiceConnection);
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Both Messengers are set before the queued tasks run; each task calls sendMessage
            // again and would otherwise requeue itself.
            mBindStatus = GameDistributionContants.SERVICE_STATUS_BOUND;
            mServiceMessenger = new Messenger(service);
            mLocalMessenger = new Messenger(mHandler);
            try {
                service.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                LogUtils.logVerbose(TAG, "linkToDeath", e);
            }
            // Each queued task now finds mServiceMessenger set and sends its message; the list is
            // cleared afterwards so no task runs twice.
            for (Runnable runnable : mPendingTasks) {
                runnable.run();
            }
            mPendingTasks.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBindStatus = GameDistributionContants.SERVICE_STATUS_UNBIND;
            mServiceMessenger = null;
            mLocalMessenger = null;
        }
    };

    /**
     * The instance is created on the first getInstance call, and since the constructor binds the
     * service, that call also starts binding.
     */
    private static class Holder {
        static final GameDistributionManager INSTANCE = new GameDistributionManager(
                RuntimeApplicationDelegate.getInstance().getContext());
    }

    public static synchronized GameDistributionManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Keeps the application context, so the singleton holds no Activity; the Handler uses the main
     * looper, so replies and queued retries run on the main thread.
     */
    private GameDistributionManager(Context context) {
        mContext = context.getApplicationContext();
        mCacheStorage = CacheStorage.getInstance(context);
        mDistributionProvider = (GameDistributionProvider) GameProviderManager.getDefault().getProvider(
                GameDistributionProvider.NAME);
        mInstallSourceMap = new ConcurrentHashMap<>();
        mInstallListeners = new ConcurrentHashMap<>();
        mPendingTasks = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LogUtils.logWarning(TAG, "handleMessage " + msg.what);
                if (msg.what == GameDistributionContants.MESSAGE_INSTALL_RESULT) {
                    // A missing Bundle drops the message without notifying anyone.
                    Bundle data = (Bundle) msg.obj;
                    if (data == null) {
                        return;
                    }

                    String app = data.getString(GameDistributionContants.EXTRA_APP);
                    int statusCode = data.getInt(GameDistributionContants.EXTRA_STATUS_CODE);
                    int errorCode = data.getInt(GameDistributionContants.EXTRA_ERROR_CODE);
                    notifyResult(app, statusCode, errorCode);
                } else if (msg.what == GameDistributionContants.MESSAGE_PREVIEW_INFO) {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    // The class loader must be set before getParcelable so that PreviewInfo can be
                    // unmarshalled from the Bundle.
                    data.setClassLoader(PreviewInfo.class.getClassLoader());
                    String app = data.getString(GameDistributionContants.EXTRA_APP);
                    PreviewInfo previewInfo = data.getParcelable(
                            GameDistributionContants.EXTRA_PREVIEW_INFO);
                    // A reply with an empty app name or without its payload is dropped.
                    if (!TextUtils.isEmpty(app) && previewInfo != null) {
                        notifyPreviewInfo(app, previewInfo);
                    }
                } else if (msg.what == GameDistributionContants.MESSAGE_UPDATE) {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    data.setClassLoader(UpdateStatus.class.getClassLoader());
                    String app = data.getString(GameDistributionContants.EXTRA_APP);
                    int msgUpdateCode = data.getInt(GameDistributionContants.EXTRA_MSG_UPDATE_CODE);
                    UpdateStatus status = data.getParcelable(GameDistributionContants.EXTRA_UPDATE_STATUS);
                    if (!TextUtils.isEmpty(app) && status != null) {
                        notifyUpdateStatus(app, msgUpdateCode, status);
                    }
                }
            }
        };
        bindInstallService(mContext, mServiceConnection);
    }

    /**
     * Returns null when no distribution provider was found.
     */
    public ServerSettings getServerSettings(String pkg) {
        if (mDistributionProvider == null) {
            return null;
        }
        return mDistributionProvider.getServerSettings(pkg);
    }

    /**
     * Maps a game name to its package through GameAppManager, falling back to the name itself when
     * no GameItem exists.
     */
    public boolean isAppReady(String appName) {
        GameItem gameItem = GameAppManager.getInstance().getGameItem(appName);
        String pkgName = gameItem != null ? gameItem.getPackageName() : appName;
        return getAppStatus(pkgName) == GameDistributionContants.APP_STATUS_READY;
    }

    /**
     * Checks run in order and the first match decides. No cache gives NONE. A card package gives
     * UPDATE. A game card gives UPDATE only if the card provider says its real package needs one.
     * Any other package gives UPDATE if the provider says so, and NONE if its plugin is not ready
     * or a stream or file install is running. Everything else is READY. For example, a cached
     * normal package with no update and a ready plugin still gets NONE while
     * StreamPackageInstaller reports it installing.
     */
    public int getAppStatus(String pkg) {
        if (!mCacheStorage.hasCache(pkg)) {
            return GameDistributionContants.APP_STATUS_NONE;
        }

        if (mDistributionProvider == null) {
            mDistributionProvider = (GameDistributionProvider) GameProviderManager.getDefault().getProvider(
                    GameDistributionProvider.NAME);
        }

        if (PackageUtils.isCardPackage(pkg)) {
            return GameDistributionContants.APP_STATUS_UPDATE;
        }

        // For game cards the plugin and installer checks are skipped, so a card that needs no
        // update is READY.
        if (GameCardUtils.isGameCard(pkg)) {
            GameCardDistributionProvider gameCardDistributionProvider = (GameCardDistributionProvider)
                    GameProviderManager.getDefault().getProvider(GameCardDistributionProvider.NAME);
            String realPackage = GameCardUtils.getRealPackageName(pkg);
            if (gameCardDistributionProvider != null && gameCardDistributionProvider.needUpdate(realPackage)) {
                return GameDistributionContants.APP_STATUS_UPDATE;
            }
        } else {
            if (mDistributionProvider != null && mDistributionProvider.needUpdate(pkg)) {
                return GameDistributionContants.APP_STATUS_UPDATE;
            }

            if (!isGamePluginReady(pkg)) {
                return GameDistributionContants.APP_STATUS_NONE;
            }

            if (StreamPackageInstaller.isPackageInstalling(mContext, pkg)) {
                return GameDistributionContants.APP_STATUS_NONE;
            }

            if (FilePackageInstaller.isPackageInstalling(mContext, pkg)) {
                return GameDistributionContants.APP_STATUS_NONE;
            }
        }
        return GameDistributionContants.APP_STATUS_READY;
    }

    /**
     * True when the cached AppInfo has no plugin info, or has it and GamePluginManager reports the
     * plugin ready. A missing cache, a missing AppInfo or any exception gives false.
     */
    public boolean isGamePluginReady(String pkg) {
        boolean isGameReady = false;
        try {
            Cache cache = CacheStorage.getInstance(mContext).getCache(pkg);
            if (cache != null && cache.getAppInfo() != null) {
                AppInfo appInfo = cache.getAppInfo();
                if (appInfo.getGamePluginInfo() != null && GamePluginManager.getInstance().isGamePluginReady(pkg, appInfo)) {
                    isGameReady = true;
                    LogUtils.logInfo(TAG, "isGameReady true!");
                } else if (appInfo.getGamePluginInfo() == null) {
                    isGameReady = true;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "isGamePluginReady failed!", e);
        }
        return isGameReady;
    }

    private void bindInstallService(Context context, ServiceConnection connection) {
        try {
            // Binds only from UNBIND. Setting BINDING first turns calls made during a pending bind
            // into no-ops, and exceptions from bindService are logged, not thrown.
            if (mBindStatus == GameDistributionContants.SERVICE_STATUS_UNBIND) {
                mBindStatus = GameDistributionContants.SERVICE_STATUS_BINDING;
                context.bindService(new Intent(context, GameDistributionService.class), connection,
                        Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "bindService failed!");
        }
    }

    /**
     * The boolean passed to sendMessage is needReply: registering sends the reply Messenger so the
     * service can answer, and removing does not. An empty app is ignored.
     */
    public void setInstallStatusListener(String app, InstallStatusListener listener) {
        if (TextUtils.isEmpty(app)) {
            return;
        }

        if (listener == null) {
            mInstallListeners.remove(app);
            sendMessage(GameDistributionContants.MSG_SET_LISTENER, app, false);
        } else {
            mInstallListeners.put(app, listener);
            sendMessage(GameDistributionContants.MSG_SET_LISTENER, app, true);
        }
    }

    /**
     * Binds if needed and records the source (a null source keeps any earlier one), then sends
     * EXTRA_IS_BACKGROUND without a reply Messenger.
     */
    public void scheduleInstall(String app, Source source, boolean background) {
        if (TextUtils.isEmpty(app)) {
            return;
        }

        bindInstallService(mContext, mServiceConnection);
        setInstallSource(app, source);
        sendMessage(GameDistributionContants.MSG_SCHEDULE_INSTALL, app, background, false);
    }

    /**
     * Like scheduleInstall, but passes the launch details as string extras and sets no
     * EXTRA_IS_BACKGROUND.
     */
    public void scheduleInstallNormal(String app, Source source, String launchType, String launchScene, String isPreload, String launchMode) {
        if (TextUtils.isEmpty(app)) {
            return;
        }

        bindInstallService(mContext, mServiceConnection);
        setInstallSource(app, source);
        Bundle bundle = new Bundle();
        bundle.putString(GameDistributionContants.EXTRA_APP, app);
        bundle.putString("EXTRA_LAUNCH_TYPE", launchType);
        bundle.putString("EXTRA_LAUNCH_SCENE", launchScene);
        bundle.putString("EXTRA_LAUNCH_IS_PRELOAD", isPreload);
        bundle.putString("EXTRA_LAUNCH_MODE", launchMode);
        sendMessage(GameDistributionContants.MSG_SCHEDULE_INSTALL, bundle, false);
    }

    /**
     * The listener is removed before the cancel is sent, so later results for this app are
     * dropped, unless app is a virtual package whose real package still has a listener.
     */
    public void cancelInstall(String app) {
        if (TextUtils.isEmpty(app)) {
            return;
        }
        mInstallListeners.remove(app);
        sendMessage(GameDistributionContants.MSG_CANCEL_INSTALL, app, false);
    }

    /**
     * Does not call bindInstallService; when not connected, the request waits in mPendingTasks for
     * the next connection.
     */
    public void scheduleInstallGamePlugin(String app, Source source) {
        if (TextUtils.isEmpty(app)) {
            return;
        }
        sendMessage(GameDistributionContants.MSG_SCHEDULE_INSTALL_GAME_PLUGIN, app, false);
    }

    /**
     * Update checks and applyUpdate carry the reply Messenger; applyUpdateInstall below does not.
     */
    public void checkUpdate(String app) {
        if (TextUtils.isEmpty(app)) {
            return;
        }
        sendMessage(GameDistributionContants.MSG_CHECK_UPDATE, app, true);
    }

    public void applyUpdate(String app) {
        if (TextUtils.isEmpty(app)) {
            return;
        }
        sendMessage(GameDistributionContants.MSG_APPLY_UPDATE, app, true);
    }

    public void applyUpdateInstall(String app) {
        if (TextUtils.isEmpty(app)) {
            return;
        }
        sendMessage(GameDistributionContants.MSG_APPLY_UPDATE_INSTALL, app, false);
    }

    private void sendMessage(int msg, String app, boolean needReply) {
        Bundle data = new Bundle();
        data.putString(GameDistributionContants.EXTRA_APP, app);
        sendMessage(msg, data, needReply);
    }

    private void sendMessage(int msg, String app, boolean isBackground, boolean needReply) {
        Bundle data = new Bundle();
        data.putString(GameDistributionContants.EXTRA_APP, app);
        data.putBoolean(GameDistributionContants.EXTRA_IS_BACKGROUND, isBackground);
        sendMessage(msg, data, needReply);
    }

    /**
     * Sends at once when connected. Otherwise it wraps the same call in a Runnable that runs again
     * after connecting.
     */
    private void sendMessage(final int msg, final Bundle data, final boolean needReply) {
        // A local copy, since onServiceDisconnected can null the field from the binder thread
        // during this call.
        Messenger serviceMessenger = mServiceMessenger;
        if (serviceMessenger == null) {
            LogUtils.logWarning(TAG, "Game mServiceMessenger is null");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    sendMessage(msg, data, needReply);
                }
            };

            // On the main thread the retry goes straight into mPendingTasks. From another thread
            // it is posted to mHandler; when it runs and the service is still absent, the retry is
            // now on the main thread and lands in the list.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                mPendingTasks.add(runnable);
            } else {
                mHandler.post(runnable);
            }
        } else {
            // The Bundle rides in msg.obj, and replyTo is set only when a reply is wanted.
            Message message = Message.obtain();
            message.what = msg;
            message.obj = data;
            if (needReply) {
                message.replyTo = mLocalMessenger;
            }

            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                LogUtils.logInfo(TAG, "sendMessage", e);
                // A failed send is reported to the app's listener with status 3 and error 306;
                // requests without an app name fail silently.
                String app = data.getString(GameDistributionContants.EXTRA_APP);
                if (!TextUtils.isEmpty(app)) {
                    notifyResult(app, 3, 306);
                }
            }
        }
    }

    public void notifyResult(String app, int statusCode, int errorCode) {
        InstallStatusListener listener = mInstallListeners.get(app);
        // For a virtual package with no listener of its own, the listener of its real package is
        // used, but the callback still gets the virtual name.
        if (GameVirtualPkgManager.getInstance().isVirtualPkg(app)) {
            String realPkgName = GameAppManager.getInstance().getRealNameByVirtualPkg(app);
            if (listener == null && !TextUtils.isEmpty(realPkgName)) {
                listener = mInstallListeners.get(realPkgName);
            }
        }
        if (listener != null) {
            listener.onInstallResult(app, statusCode, errorCode);
        }
    }

    private void notifyPreviewInfo(String app, PreviewInfo previewInfo) {
        InstallStatusListener listener = mInstallListeners.get(app);
        if (GameVirtualPkgManager.getInstance().isVirtualPkg(app)) {
            String realPkgName = GameAppManager.getInstance().getRealNameByVirtualPkg(app);
            if (listener == null && !TextUtils.isEmpty(realPkgName)) {
                listener = mInstallListeners.get(realPkgName);
            }
        }
        if (listener != null) {
            listener.onPreviewInfo(app, previewInfo);
        }
    }

    /**
     * Only the listener stored under this exact app is called; unlike notifyResult and
     * notifyPreviewInfo, there is no virtual-package fallback.
     */
    private void notifyUpdateStatus(String app, int msgUpdateCode, UpdateStatus status) {
        InstallStatusListener listener = mInstallListeners.get(app);
        if (listener != null) {
            listener.onUpdateStatus(app, msgUpdateCode, status);
        }
    }

    public interface InstallStatusListener {
        void onInstallResult(String app, int statusCode, int errorCode);

        void onPreviewInfo(String app, PreviewInfo previewInfo);

        void onUpdateStatus(String app, int msgUpdateCode, UpdateStatus updateStatus);
    }

    /**
     * Prefers the in-memory source; otherwise parses the JSON stored in MMKV under the app name,
     * read with an empty default. The parsed value is not put back into the map.
     */
    public Source getInstallSource(String app) {
        if (TextUtils.isEmpty(app)) {
            return null;
        }

        Source source = null;
        if (mInstallSourceMap.get(app) != null) {
            source = mInstallSourceMap.get(app);
        } else {
            source = Source.fromJson(MMKVUtils.getGameLaunchSourceMMKV().getString(app, ""));
        }
        return source;
    }

    /**
     * A null source changes nothing. Otherwise it is saved to MMKV as JSON and to the map,
     * replacing any earlier source for the app.
     */
    public void setInstallSource(String app, Source source) {
        if (source != null) {
            MMKVUtils.getGameLaunchSourceMMKV().putString(app, source.toJson().toString());
            mInstallSourceMap.put(app, source);
        }
    }

    public void sendDownloadProgressBroadcast(String packageName, float progress) {
        try {
            Intent intent = new Intent(GameDistributionContants.ACTION_DOWNLOAD_UPDATE);
            intent.putExtra(GameDistributionContants.EXTRA_PACKAGE_NAME, packageName);
            intent.putExtra(GameDistributionContants.EXTRA_DOWNLOAD_PROCESS, progress);
            // The broadcast reaches only receivers in this package that hold the named permission;
            // any exception is logged and swallowed.
            intent.setPackage(mContext.getPackageName());
            Context context = RuntimeApplicationDelegate.getInstance().getContext();
            context.sendBroadcast(intent, "com.vivo.hybrid.permission.RECEIVE_BROADCAST");
        } catch (Exception e) {
            LogUtils.logError(TAG, "sendDownloadProgressBroadcast fail!", e);
        }
    }
}
