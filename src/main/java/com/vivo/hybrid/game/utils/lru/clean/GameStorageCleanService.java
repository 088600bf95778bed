/*
 * Bound service that receives game start and stop messages from GameStorageCleanManager and hands
 * each one to GameStorageCleaner. The Handler and Messenger are built in the constructor, so the
 * binder returned by onBind exists before any client connects. Messages are handled on the main
 * looper.
 */
package com.vivo.hybrid.game.utils.lru.clean;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.vivo.logging.LogUtils;

/**
 * 接收游戏运行状态消息，转交GameStorageCleaner处理
 **/
public class GameStorageCleanService extends Service {
    private Handler handler;

    private Messenger messenger;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, GameStorageCleanService.class);
    }

    public GameStorageCleanService() {
        super();
        LogUtils.logWarning("GameStorageCleanService","GameStorageCleanService");
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                Bundle data = msg.getData();
                // The message type is passed through as the running state, and a missing "package"
                // entry becomes an empty string.
                String pkg = data != null ? data.getString("package", "") : null;
                GameStorageCleaner.getInstance().updateRunningGame(msg.what, pkg);
            }
        };
        messenger = new Messenger(handler);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        LogUtils.logWarning("GameStorageCleanService","onBind");
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        LogUtils.logWarning("GameStorageCleanService","onUnbind");
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logWarning("GameStorageCleanService","onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logWarning("GameStorageCleanService","onDestroy");
    }

}
