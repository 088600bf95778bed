/*
 * On any received broadcast it checks the account login state and, only when an account is logged
 * in, creates the notification channels through SubscribeHelper. The intent's action and extras
 * are not read.
 */
package com.vivo.hybrid.msgcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.hybrid.log.Logger;

/**
 * 接收账号登录广播，已登录时创建通知栏通道
 */
public class AccountLoginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BBKAccountManager bbkAccountManager = BBKAccountManager.getInstance(context);
        if (bbkAccountManager.isLogin()) {
            // 账号已登录，创建通知栏通道
            SubscribeHelper.createNotificationChannels(context);
            Logger.info("AccountLoginReceiver", "onReceive: create channel succeed.");
        }
    }
}
