/*
 * Two independent throttles share static state across all callers: one limits repeated calls of
 * the same key to one per 500 ms, and the other spaces out low-memory toasts for the same key by
 * at least 1000 ms. Each throttle keeps its own last key and last timestamp. Timestamps come from
 * SystemClock.elapsedRealtime(), so changes to the wall clock do not affect them.
 */
package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.game.R;

/**
 * 操作节流工具类
 */
public final class ActionThrottle2 {

    // 最小调用间隔
    private static final long CALL_INTERVAL = 500;
    // 最小 toast 间隔
    private static final long MIN_TOAST_INTERVAL = 1000;

    /**
     * 上次调用的时间和 key
     */
    private static long lastCallTime = -500;
    /**
     * Any non-empty key differs from this initial empty value, so the first call with a real key
     * always passes.
     */
    private static String lastCallKey = "";


    /**
     * 上次 toast 的时间和 key
     */
    private static long lastToastTime = -1000;
    private static String lastToastKey = "";

    /**
     * 检测是否允许重复调用，防止快速重复调用
     *
     * @param keyNew 用于指定调用的类型，若 key 与上次调用的 key 一致，则进行间隔检测
     */
    public static boolean allowRepeatedCall(String keyNew) {
        // The returned value depends on these stored fields. A caller that is refused does not
        // move lastCallTime, so the 500 ms window is measured from the last accepted call.
        long timestamp = SystemClock.elapsedRealtime();
        boolean result = false;
        if (TextUtils.isEmpty(keyNew)) {
            // An empty key passes and resets the time but keeps lastCallKey. For example, "a" at
            // 1000, "" at 1400, then "a" at 1600 is refused, because 1600 - 1400 = 200 < 500.
            lastCallTime = timestamp;
            result = true;
        } else if (!keyNew.equals(lastCallKey)) {
            lastCallKey = keyNew;
            lastCallTime = timestamp;
            result = true;
        } else if (Math.abs(timestamp - lastCallTime) >= CALL_INTERVAL) {
            lastCallTime = timestamp;
            result = true;
        }
        return result;
    }

    /**
     * 低内存提示节流：同一 key 间隔不小于 1000ms 时弹出提示并返回 false
     */
    public static boolean allowLowMemoryTip(Context context,String keyNew) {

        // If GameStartHelper.isSupportUnityGame reports true for the key, the method returns true
        // without reading or changing the toast state.
        if (GameStartHelper.isSupportUnityGame(context, keyNew)) {
            return true;
        }
        long timestamp = SystemClock.elapsedRealtime();
        boolean result = false;
        // An empty key returns true and leaves both toast fields untouched.
        if (TextUtils.isEmpty(keyNew)) {
            result = true;
        } else if (!keyNew.equals(lastToastKey)) {//保存新的 key 和时间
            lastToastKey = keyNew;
            lastToastTime = timestamp;
            result = true;
        } else if (Math.abs(timestamp - lastToastTime) < MIN_TOAST_INTERVAL) {
            result = true;
        } else {//保存相同 key 的本次时间
            lastToastTime = timestamp;
            ToastUtils.makeToast(context, R.string.low_memory_unity_tips, Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
