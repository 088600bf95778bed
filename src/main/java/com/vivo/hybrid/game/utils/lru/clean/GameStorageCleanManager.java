/*
 * Forwards game start and stop notices to GameStorageCleanService through a bound Messenger. It
 * does so only while the MMKV finished flag is unset and remote config enables cleaning. The
 * singleton tracks the binding in state: a notice in state 0 binds the service and is parked in
 * the pending fields until onServiceConnected sends it, while later notices go straight to
 * sendMessage. Binder death or disconnection sets state back to 0, so the next notice binds again.
 */
package com.vivo.hybrid.game.utils.lru.clean;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class GameStorageCleanManager {
    // 成员变量
    private ServiceConnection connection;
    private IBinder.DeathRecipient deathRecipient;
    private Messenger messenger;
    private int state = 0;//0 未连接 1 正在连接 2 已连接
    /**
     * Notice held for onServiceConnected; each bind attempt overwrites it.
     */
    private int pendingType;
    private String pendingPkg;

    private GameStorageCleanManager() {
    }

    public static GameStorageCleanManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static GameStorageCleanManager instance = new GameStorageCleanManager();
    }

    private void sendMessage(int type, String pkg) {
        // Null until the first onServiceConnected. The message carries the type in what, and
        // carries the package under "package" only when it is non-empty.
        if (messenger != null) {
            try {
                Message message = new Message();
                message.what = type;
                if (!TextUtils.isEmpty(pkg)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("package", pkg);
                    message.setData(bundle);
                }
                messenger.send(message);
            } catch (Throwable e) {
                LogUtils.logError("GameStorageCleanManager", "sendMessage error ", e);
            }
        }
    }

    private void bindService(Context context, int type, String pkg) {

        pendingType = type;
        pendingPkg = pkg;
        // The listener and the connection are created once and reused for every later bind.
        if (deathRecipient == null) {
            deathRecipient = GameStorageCleanManager.this::onBinderDied;
        }
        if (connection == null) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
                    LogUtils.logInfo("GameStorageCleanManager", " onServiceConnected ");
                    state = 2;
                    try {
                        iBinder.linkToDeath(deathRecipient, 0);
                    } catch (RemoteException e) {
                        LogUtils.logError("GameStorageCleanManager", " linkToDeath error ", e);
                    }
                    messenger = new Messenger(iBinder);
                    // Delivers the notice that triggered the bind; the messenger must be set
                    // first, or sendMessage would drop it.
                    sendMessage(pendingType, pendingPkg);
                }

                @Override
                public void onServiceDisconnected(final ComponentName componentName) {
                    state = 0;
                    LogUtils.logInfo("GameStorageCleanManager", " onServiceDisconnected ");
                }
            };
        }
        try {
            if (context.bindService(GameStorageCleanService.getStartIntent(context), connection, Context.BIND_AUTO_CREATE)) {
                // If bindService returns false or throws, state stays 0 and the next notice tries
                // to bind again.
                state = 1;
            }
        } catch (Throwable e) {
            LogUtils.logError("GameStorageCleanManager", "bindService error ", e);
        }
    }

    private void onBinderDied() {
        state = 0;
        LogUtils.logInfo("GameStorageCleanManager", " binderDied ");
    }

    public void onGameNotice(Context context, String pkg, int type) {
        LogUtils.logInfo("GameStorageCleanManager",  "onGameNotice pkg = " + pkg + " type = " + type);
        if (context == null) {
            return;
        }

        //清理已经完成
        if (MMKVUtils.getDefaultMMKV().decodeBool("largeStorageCleanFinished", false)) {
            // GameStorageCleaner sets this flag once no tasks remain, which ends all further
            // notices.
            return;
        }
        //远程配置未开启
        if (!GameConfig.getInstance().getBoolean("gameStorageEnable", false)) {
            return;
        }
        //远程配置关闭清理
        JSONObject config = GameConfig.getInstance().getJSONObject("gameStorageConfig");
        if (config != null) {
            // A missing "clean" key counts as enabled; only an explicit false stops here.
            if (!config.optBoolean("clean", true)) {
                return;
            }
        }

        // State 1 also takes this branch. Before the first connection the messenger is still null,
        // so sendMessage sends nothing, and only the pending notice reaches the service.
        if (state == 0) {
            bindService(context, type, pkg);
        } else {
            sendMessage(type,pkg);
        }
    }


}
