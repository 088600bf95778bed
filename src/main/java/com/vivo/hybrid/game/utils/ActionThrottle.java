package com.vivo.hybrid.game.utils;

import android.os.SystemClock;

/**
 * 行为节流工具类：用于控制短时间内的重复操作。
 *
 * <p>示例：</p>
 * <ul>
 *     <li>{@link #isRapidRepeat()} — 判断 500ms 内是否重复操作</li>
 *     <li>{@link #isRepeatedIn2s()} — 判断 2 秒内是否重复检查</li>
 * </ul>
 */
public class ActionThrottle {

    // 记录上一次动作的时间戳（用于 rapid repeat 判断）
    private static long lastActionTime = 0;

    // 记录上一次检查的时间戳（用于 repeated checking）
    private static long lastCheckTime = 0;

    /**
     * 判断是否为短时间内的快速重复动作（500ms）。
     *
     * @return true 表示为重复操作（500ms 内再次调用），false 表示新动作。
     */
    public static boolean isRapidRepeat() {
        return isRepeatWithin(500);
    }

    /**
     * 判断当前调用是否发生在指定时间间隔内。
     *
     * @param intervalMillis 时间间隔（毫秒）
     * @return true 表示为重复操作（间隔小于指定时间）
     */
    public static boolean isRepeatWithin(long intervalMillis) {
        final long now = SystemClock.elapsedRealtime();

        if (Math.abs(now - lastActionTime) < intervalMillis) {
            return true;
        }

        lastActionTime = now;
        return false;
    }

    /**
     * 判断两次检查是否发生在 2 秒内。
     *
     * @return true 表示 2 秒内再次检查（跳过），false 表示可以继续执行。
     */
    public static boolean isRepeatedIn2s() {
        final long now = SystemClock.elapsedRealtime();

        if (Math.abs(now - lastCheckTime) < 2000) {
            return true;
        }

        lastCheckTime = now;
        return false;
    }
}
