/*
 * Wraps a click listener and forwards a click only when more than 1000 ms of wall-clock time have
 * passed since the previous click, whether or not that earlier click was forwarded.
 */
package com.vivo.hybrid.game.utils;

import android.view.View;

/**
 * 点击防抖装饰器
 * 距离上次点击不超过 1 秒的点击不会传递给被包装的监听器
 */
public class ClickDebouncer implements View.OnClickListener {
    //要防抖的点击事件
    private final View.OnClickListener delegate;

    /**
     * Starts at 0, so the first click passes. With taps at 5000, 5600 and 6200 ms, only the first
     * is forwarded, because each blocked tap still moves this time forward.
     */
    private long lastClickTime;

    public ClickDebouncer(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    /**
     * 拦截点击事件，防止在1秒内连续触发相同的点击事件，
     * 如果距离上次点击事件的时间超过1秒，则执行委托的点击事件处理。
     * 同时更新最后点击时间，以便于后续的点击事件拦截判断。
     *
     * @param v 被点击的视图。
     */
    @Override
    public void onClick(View v) {
        // 获取当前时间，用于计算两次点击之间的间隔。
        long currentTime = System.currentTimeMillis();

        /**
         * 在 1 秒内连续触发相同的点击事件，
         * 所以需要拦截掉，防抖处理
         */
        if (currentTime - lastClickTime > 1000) {
            // 如果距离上次点击事件的时间超过1秒，执行委托的点击事件处理。
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
        // 更新最后点击时间，无论点击事件是否被处理条件所阻塞。
        lastClickTime = currentTime;
    }
}
