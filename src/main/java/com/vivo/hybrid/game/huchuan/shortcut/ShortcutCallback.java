package com.vivo.hybrid.game.huchuan.shortcut;

/**
 * 安装快应用回调
 */
public interface ShortcutCallback {

    /**
     * current counts finished items, successful or not, and equals total on the last call.
     */
    void onProgress(int total, int current);

    /**
     * 安装流程结束后回调
     *
     * @param result true表示成功, false表示失败
     */
    void onResult(boolean result);
}
