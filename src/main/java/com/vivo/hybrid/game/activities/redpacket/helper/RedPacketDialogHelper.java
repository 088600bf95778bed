/*
 * Picks at most one red-packet dialog per call, using the activity state from RedPacketManager and
 * one-shot flags in the red-packet MMKV store. showRedPacketDialog tries, in priority order, the
 * first-entry prompt, the final withdrawable prompt and the earned reminder. Each show method
 * returns true only when it displayed a dialog, which ends the chain. Amounts are integer
 * hundredths formatted with two decimals. Each flag is written on the MMKV worker thread, so that
 * its variant is not offered again.
 */
package com.vivo.hybrid.game.activities.redpacket.helper;

import android.app.Activity;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.activities.redpacket.data.RedPacketState;
import com.vivo.hybrid.game.activities.redpacket.dialog.RedPacketDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.text.DecimalFormat;

public class RedPacketDialogHelper {

    /**
     * Turns hundredths into a two-decimal string; for example, 150 gives 150 / 100f = 1.5,
     * formatted as "1.50".
     */
    private DecimalFormat amountFormat = new DecimalFormat("0.00");
    private MMKV mmkv;

    public RedPacketDialogHelper() {
        mmkv = MMKVUtils.getRedPacketMMKV();
    }

    public void showRedPacketDialog(Activity activity) {
        // 任务进行中
        boolean active = RedPacketManager.getInstance().isActive();
        // 最终收益已出
        boolean crashOut = RedPacketManager.getInstance().canCrashOut();

        // A start that GameStartHelper reports as coming from a casual game shows no dialog at
        // all.
        if (GameStartHelper.isCalledFromCasualGame()) {
            return;
        }

        // 1.首次进入弹框
        if (active && showFirstRedPacket(activity)) {
            return;
        }

        // 2.最终收益已出
        if (crashOut && showFinalRedPacket(activity)) {
            return;
        }

        // 3.已赚取红包提醒
        if (active && showEarnedRedPacket(activity)) {
            return;
        }
    }

    private boolean showFirstRedPacket(Activity activity) {
        boolean flag = mmkv.decodeBool("KEY_FIRST_FLAG_1", false);
        if (flag) {
            return false;
        }

        boolean hasLogin = RedPacketManager.getInstance().isLoggedIn();
        // The first-entry flag is written as soon as the flag check passes, before the amount is
        // known, so a zero amount still uses up the one first-entry showing.
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                mmkv.encode("KEY_FIRST_FLAG_1", true);
            }
        });

        int amount = 0;
        // Logged-in users see their own first amount; everyone else sees the default amount.
        if (hasLogin) {
            amount = RedPacketManager.getInstance().getFirstRedAmount();
            LogUtils.logInfo("RedPacketDialogHelper", "getFirstRedAmount:" + amount);
        } else {
            amount = RedPacketManager.getInstance().getDefaultFirstRedAmount();
            LogUtils.logInfo("RedPacketDialogHelper", "getDefaultFirstRedAmount:" + amount);
        }

        if (amount > 0) {
            String strAmount = amountFormat.format(amount / 100f);
            AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
            String orientation = appInfo != null ? appInfo.getDeviceOrientation() : "";
            RedPacketDialog dialog = new RedPacketDialog(activity, 1, strAmount, orientation, "");
            dialog.show();
            return true;
        }

        return false;
    }

    private boolean showEarnedRedPacket(Activity activity) {
        boolean flag = mmkv.decodeBool("KEY_EARNED_FLAG", false);
        if (flag) {
            return false;
        }

        int amount = getPopupAmount();
        if (amount > 0) {
            // Unlike the first-entry flag, the earned flag is set only when a dialog is actually
            // shown.
            WorkerThread.runMMKV(new Runnable() {
                @Override
                public void run() {
                    mmkv.encode("KEY_EARNED_FLAG", true);
                }
            });

            String strAmount = amountFormat.format(amount / 100f);
            AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
            String orientation = appInfo != null ? appInfo.getDeviceOrientation() : "";
            RedPacketDialog dialog = new RedPacketDialog(activity, 2, strAmount, orientation, "");
            dialog.show();
            return true;
        }

        return false;
    }

    private boolean showFinalRedPacket(Activity activity) {
        boolean flag = mmkv.decodeBool("KEY_FINAL_FLAG", false);
        if (flag) {
            return false;
        }

        int amount = getIssueAmount();
        if (amount > 0) {
            WorkerThread.runMMKV(new Runnable() {
                @Override
                public void run() {
                    // Showing the final prompt also sets the earned flag, so the earned reminder
                    // is not shown after it.
                    mmkv.encode("KEY_EARNED_FLAG", true);
                    mmkv.encode("KEY_FINAL_FLAG", true);
                }
            });

            String strAmount = amountFormat.format(amount / 100f);
            AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
            String orientation = appInfo != null ? appInfo.getDeviceOrientation() : "";
            RedPacketDialog dialog = new RedPacketDialog(activity, 3, strAmount, orientation, "");
            dialog.show();
            return true;
        }

        return false;
    }

    /**
     * Returns the user's total once it reaches the popup threshold, and 0 otherwise. For example,
     * with a threshold of 500, a total of 620 gives 620 and a total of 480 gives 0. A missing
     * state, a non-positive threshold or a non-positive minimum issue amount also gives 0.
     */
    public int getPopupAmount() {
        RedPacketState state = RedPacketManager.getInstance().getState();
        if (state == null) {
            return 0;
        }

        LogUtils.logInfo("RedPacketDialogHelper", "getPopupAmount:" + state.getPopupAmount() + " getMinIssueAmount:" + state.getMinIssueAmount() + " getUserTotalAmount:" + state.getUserTotalAmount());

        if (state.getPopupAmount() <= 0) {
            return 0;
        }

        if (state.getMinIssueAmount() <= 0) {
            return 0;
        }

        if (state.getUserTotalAmount() >= state.getPopupAmount()) {
            return state.getUserTotalAmount();
        }

        return 0;
    }

    /**
     * Gated on the issue status and the minimum issue amount instead of the popup threshold. For
     * example, with a minimum of 1000 and the status set, a total of 1200 gives 1200; with the
     * status unset the result is 0 whatever the total.
     */
    private int getIssueAmount() {
        RedPacketState state = RedPacketManager.getInstance().getState();
        if (state == null) {
            return 0;
        }

        LogUtils.logInfo("RedPacketDialogHelper", "isIssueAmountStatus:" + state.isIssueAmountStatus() + " getMinIssueAmount:" + state.getMinIssueAmount() + " getUserTotalAmount:" + state.getUserTotalAmount());

        if (state.getMinIssueAmount() <= 0) {
            return 0;
        }

        if (!state.isIssueAmountStatus()) {
            return 0;
        }

        if (state.getUserTotalAmount() >= state.getMinIssueAmount()) {
            return state.getUserTotalAmount();
        }

        return 0;
    }

}
