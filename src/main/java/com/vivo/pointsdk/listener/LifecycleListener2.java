package com.vivo.pointsdk.listener;

/**
 * 生命周期变化回调监听器2
 */
public interface LifecycleListener2 {

    /**
     * App切换到前台
     *
     * @param activity
     */
    void onForeground(String activity);

    /**
     * App切换到后台
     *
     * @param activity
     */
    void onBackground(String activity);

    /**
     * 页面跳转
     *
     * @param activity
     */
    void onResume(String activity);

}
