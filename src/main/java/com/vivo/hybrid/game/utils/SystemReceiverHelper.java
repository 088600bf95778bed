/*
 * Turns three system broadcasts into listener callbacks: an up-slide gesture start, up-slide panel
 * state changes and status bar state changes. Each register method creates a receiver, registers
 * it on the given context and returns it. The caller keeps that receiver and later passes it, with
 * the same context, to unregisterReceiver. No state is shared between calls.
 */
package com.vivo.hybrid.game.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.vivo.logging.LogUtils;

/**
 * 系统广播监听：处理系统级事件通知
 */
public class SystemReceiverHelper {

    /**
     * Home键按下监听接口
     */
    public interface HomeKeyListener {
        void homeKey();
    }

    /**
     * 面板展开状态监听接口
     */
    public interface ExpandStateListener {
        void expand();

        void closed();
    }

    /**
     * 监听上滑手势开始，回调 {@link HomeKeyListener#homeKey()}
     *
     * @param context  上下文
     * @param listener 监听回调
     * @return 广播接收器（外部需在适时调用{@link #unregisterReceiver(Context, BroadcastReceiver)}）
     */
    public static BroadcastReceiver registerHomeKeyReceiver(Context context, final HomeKeyListener listener) {
        // Each broadcast on the gesture action triggers homeKey once. No extras are read, and a
        // null listener means nothing happens.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null) {
                    listener.homeKey();
                }
            }
        };
        IntentFilter mHomeKeyAlteredWindowFilter = new IntentFilter("com.vivo.upslide.intent.action.GESTURE_START");
        context.registerReceiver(receiver, mHomeKeyAlteredWindowFilter);
        return receiver;
    }

    /**
     * 监听上滑面板的展开与收起
     *
     * @param context  上下文
     * @param listener 监听回调
     * @return 广播接收器（外部需在适时调用{@link #unregisterReceiver(Context, BroadcastReceiver)}）
     */
    public static BroadcastReceiver registerPanelStateReceiver(Context context, final ExpandStateListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            // The panel uses "expanded" and "collapsed", while the status bar receiver uses
            // "expand" and "closed"; a value meant for one does not fire the other.
            private String panelStateExtraKey = "panel_state";
            private String panelStateKeyCollapsed = "collapsed";
            private String panelStateKeyExpanded = "expanded";

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || listener == null) {
                    return;
                }
                // The action is checked again, so an intent delivered with any other action is
                // ignored.
                if (TextUtils.equals("vivo.intent.action.UPSLIDE_PANEL_STATE_CHANGED", intent.getAction())) {
                    String state = intent.getStringExtra(panelStateExtraKey);
                    // Matching is exact and case-sensitive: "EXPANDED", a missing extra or any
                    // other value calls neither method.
                    if (!TextUtils.isEmpty(state) && TextUtils.equals(state, panelStateKeyExpanded)) {
                        listener.expand();
                    } else if (!TextUtils.isEmpty(state) && TextUtils.equals(state, panelStateKeyCollapsed)) {
                        listener.closed();
                    }
                }
            }
        };
        IntentFilter intent = new IntentFilter("vivo.intent.action.UPSLIDE_PANEL_STATE_CHANGED");
        context.registerReceiver(receiver, intent);
        return receiver;
    }

    /**
     * 监听状态栏的展开与收起
     *
     * @param context  上下文
     * @param listener 监听回调
     * @return 广播接收器（外部需在适时调用{@link #unregisterReceiver(Context, BroadcastReceiver)}）
     */
    public static BroadcastReceiver registerStatusBarStateReceiver(Context context, final ExpandStateListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            // These values are read from the "state" extra, which differs from the panel
            // receiver's "panel_state" extra.
            private String stateExtraKey = "state";
            private String stateKeyExpanded = "expand";
            private String stateKeyCollapsed = "closed";

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || listener == null) {
                    return;
                }
                if (TextUtils.equals("vivo.intent.action.STATUS_BAR_STATE_CHANGED", intent.getAction())) {
                    String state = intent.getStringExtra(stateExtraKey);
                    // As with the panel receiver, only the exact strings "expand" or "closed" lead
                    // to a callback.
                    if (!TextUtils.isEmpty(state) && TextUtils.equals(state, stateKeyExpanded)) {
                        listener.expand();
                    } else if (!TextUtils.isEmpty(state) && TextUtils.equals(state, stateKeyCollapsed)) {
                        listener.closed();
                    }
                }
            }
        };
        IntentFilter intent = new IntentFilter("vivo.intent.action.STATUS_BAR_STATE_CHANGED");
        context.registerReceiver(receiver, intent);
        return receiver;
    }

    /**
     * A null context or receiver does nothing. An exception from unregistering, for example a
     * second unregister of the same receiver, is logged and not rethrown.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver != null && context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                LogUtils.logError("SystemReceiverHelper", "unRegisterReceiver error", e);
            }
        }
    }
}
