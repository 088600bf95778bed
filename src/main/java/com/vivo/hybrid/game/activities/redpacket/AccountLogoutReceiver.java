/*
 * Handles an account-logout broadcast by clearing cached per-account data. The real-name adult
 * store is wiped whole on the MMKV worker thread. The red-packet store is pruned key by key on the
 * receiving thread, so keys that RedPacketManager does not report as removable survive the logout.
 */
package com.vivo.hybrid.game.activities.redpacket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

public class AccountLogoutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logInfo("AccountLogoutReceiver", "account logout in main process");

        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                MMKVUtils.getRealNameAdultMMKV().clearAll();
            }
        });

        MMKV mmkv = MMKVUtils.getRedPacketMMKV();
        String[] keys = mmkv.allKeys();
        // A missing or empty key list means there is nothing to prune.
        if (keys == null || keys.length == 0) {
            return;
        }
        for (String key : keys) {
            if (RedPacketManager.getInstance().isRemovableKey(key)) {
                mmkv.remove(key);
            }
        }
    }
}
