/*
 * Bound service that receives notice messages over a Messenger and hands each message's what value
 * to the manager as a clean request. Creating the service cancels the TaskCleanupScheduler task.
 * Destroying it stops any running clean and schedules that task again.
 */
package com.vivo.hybrid.loader.cleancache;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.vivo.hybrid.game.utils.TaskCleanupScheduler;
import com.vivo.logging.LogUtils;

/**
 * GameCleanCache
 * 游戏清理缓存
 */
public class GameCleanCacheService extends Service {

    /**
     * No looper is given, so it uses the looper of the thread that creates the service, and
     * requests are handled there; the clean itself runs on its own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CleanCacheManager.getInstance(false).onCleanRequest(GameCleanCacheService.this, msg.what);
        }
    };
    private Messenger messenger = new Messenger(handler);

    public static Intent newIntent(Context context) {
        return new Intent(context, GameCleanCacheService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        LogUtils.logInfo("GameCleanCacheService", " service onCreate ");
        TaskCleanupScheduler.getInstance().cancel();
    }

    @Override
    public void onDestroy() {
        LogUtils.logInfo("GameCleanCacheService", " service onDestroy ");
        // Type 2 asks a running clean to stop when the service goes away.
        CleanCacheManager.getInstance(false).onCleanRequest(this, 2);
        TaskCleanupScheduler.getInstance().schedule();
    }
}
