/*
 * Callbacks that the install-area and video components set on their views.
 */
package com.vivo.hybrid.ad.feed.widget;

/**
 * 广告视图状态变化监听
 */
public interface ViewStatusChangeListener {

    void onStatusChanged(int oldStatus, int type);

    void onStatusReset();
}
