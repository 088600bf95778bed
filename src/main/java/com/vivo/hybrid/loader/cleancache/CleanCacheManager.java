/*
 * Coordinates cache cleaning through a bound service. onGameNotice binds GameCleanCacheService and
 * passes notice types as Messenger messages. The service hands each message back to onCleanRequest
 * on this singleton. Type 1 starts a clean on a one-off background thread, using the stored
 * leftover list first and scanning only when that list is empty; type 2 cancels a running clean.
 * onCleanFinished, called by the cleaner or when nothing was found, saves leftovers or counts the
 * empty run, then clears the cleaning flag. bindState becomes 1 after a successful bindService and
 * 2 on connection, and returns to 0 on disconnect or binder death.
 */
package com.vivo.hybrid.loader.cleancache;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.vivo.hybrid.game.config.GameConfigManager;
import com.vivo.hybrid.loader.cleancache.limits.LargeCacheConfig;
import com.vivo.hybrid.loader.cleancache.limits.SmallCacheConfig;
import com.vivo.logging.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class CleanCacheManager implements Cleaner.CleanerCallback {
    /**
     * Read only when the singleton is built, on the first getInstance call, so that call's flag
     * picks the scanner and cleaner types; later values do not change them.
     */
    private static boolean useAlternate;
    private ServiceConnection serviceConnection;
    private IBinder.DeathRecipient deathRecipient;
    private Messenger messenger;
    /**
     * True while a clean is in flight; getAndSet in onCleanRequest lets only one run start until
     * onCleanFinished sets it back.
     */
    private AtomicBoolean cleaning = new AtomicBoolean(false);
    private int bindState = 0;
    /**
     * The context and type sent once the connection comes up; each bind overwrites them, so only
     * the latest pair is sent.
     */
    private Context pendingContext;
    private int pendingNoticeType;

    private CacheScanner scanner = useAlternate ? new SmallCacheConfig() : new DefaultCacheScanner();
    private Cleaner cleaner = useAlternate ? new LargeCacheConfig() : new CacheCleaner();

    private CleanCacheManager() {
        // nothing to do here
    }

    private static class SingletonHolder {
        private static CleanCacheManager instance = new CleanCacheManager();
    }

    public static CleanCacheManager getInstance(boolean useAlternate) {
        CleanCacheManager.useAlternate = useAlternate;
        return SingletonHolder.instance;
    }

    public void onGameNotice(final Context context, final int noticeType) {
        LogUtils.logInfo("GameCleanCache", " onGameNotice type = " + noticeType);
        if (context == null) {
            return;
        }

        int state = GameConfigManager.getInstance().getInt("gameCacheCleanNew", 1);
        // A config value of 0 turns the feature off.
        if (state == 0) {
            return;
        }

        // Once the scanner reports scanning done (for DefaultCacheScanner, after two empty runs),
        // notices are dropped.
        if (scanner.isScanDone()) {
            return;
        }

        // In state 1 this goes to sendMessage, which does nothing until a connection has set
        // messenger.
        if (bindState == 0) {
            bindCleanService(context, noticeType);
        } else {
            sendMessage(context, noticeType);
        }
    }

    private void sendMessage(Context context, int noticeType) {
        if (messenger != null) {
            try {
                Message message = new Message();
                // what carries the notice type, which the service reads as the request type (1
                // start, 2 stop).
                message.what = noticeType;
                messenger.send(message);
            } catch (Throwable e) {
                LogUtils.logError("GameCleanCache", " sendMessenge error ", e);
            }
        }
    }

    private void bindCleanService(final Context context, final int noticeType) {
        if (deathRecipient == null) {
            deathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    bindState = 0;
                    LogUtils.logInfo("GameCleanCache", " binderDied ");
                }
            };
        }
        pendingContext = context;
        pendingNoticeType = noticeType;
        if (serviceConnection == null) {
            // Created once and reused; it sends the context and noticeType of the latest bind.
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    LogUtils.logInfo("GameCleanCache", " onServiceConnected ");
                    // 服务启动
                    CleanCacheManager.this.bindState = 2;
                    try {
                        // On binder death bindState returns to 0, so the next notice binds again.
                        service.linkToDeath(deathRecipient, 0);
                    } catch (RemoteException e) {
                        LogUtils.logError("GameCleanCache", " linkToDeath error ", e);
                    }
                    messenger = new Messenger(service);
                    sendMessage(pendingContext, pendingNoticeType);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    bindState = 0;
                    LogUtils.logInfo("GameCleanCache", " onServiceDisconnected ");
                }
            };
        }
        try {
            Intent intent = GameCleanCacheService.newIntent(context);
            // Set to 1 only when bindService reports success.
            if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                bindState = 1;
            }
        } catch (Throwable e) {
            LogUtils.logError("GameCleanCache", " bindService error ", e);
        }
    }

    public void onCleanRequest(final Context context, int reqType) {
        if (reqType == 1) {
            LogUtils.logInfo("GameCleanCache", "cleanCache start");
            // isCleanDue is tested first; when it is false, getAndSet is skipped and the flag is
            // left unchanged. When the flag is already true, another run is active and this
            // request is ignored.
            if (cleaner.isCleanDue() && !cleaning.getAndSet(true)) {
                // A fresh single-thread executor per run; calling shutdown right after execute
                // lets the submitted task finish and then ends the thread.
                Executor executor = createExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logInfo("GameCleanCache", "getLocalCacheInfos start");
                        // Leftovers from an unfinished run win over a new scan, so cleaning
                        // resumes where it stopped.
                        CopyOnWriteArrayList<CacheInfo> infos = scanner.getLocalCacheInfos();
                        if (infos != null && infos.size() > 0) {
                            cleaner.clean(context, infos, CleanCacheManager.this);
                            return;
                        }
                    
                        LogUtils.logInfo("GameCleanCache", "getRuntimeCacheInfos start");
                        CopyOnWriteArrayList<CacheInfo> names = scanner.scanRuntimeCacheInfos(context);
                        if (names != null && names.size() > 0) {
                            cleaner.clean(context, names, CleanCacheManager.this);
                            return;
                        }
                        // Neither source had entries: false counts an empty run, and the call also
                        // releases the cleaning flag.
                        onCleanFinished(context, null, false);
                    }
                });
                ((ExecutorService) executor).shutdown();
            }
        }
        if (reqType == 2) {
            // Only a running clean is cancelled; the cleaner polls its flag between apps and
            // files.
            if (cleaning.get()) {
                LogUtils.logInfo("GameCleanCache", "cleanCache stop");
                cleaner.cancel();
            }
        }
    }


    @Override
    public void onCleanFinished(Context context, CopyOnWriteArrayList<CacheInfo> names, boolean isClearName) {
        // Clearing comes before saving, so when [B, C] are left from [A, B, C] the stored list
        // ends as [B, C]; with none left it ends empty.
        if (isClearName) {
            scanner.clearLocalCacheInfos();
        } else {
            scanner.incrementScanCount();
        }

        // 需要再次清理一次
        if (names != null && names.size() > 0) {
            scanner.setLocalCacheInfos(names);
        }
        // Released last, so a new run cannot start before the leftover list is saved.
        cleaning.set(false);
        LogUtils.logInfo("GameCleanCache", "cleanCache finish isSucess = " + isClearName);
    }

    private Executor createExecutor() {
        return Executors.newSingleThreadExecutor();
    }

}
