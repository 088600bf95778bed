package com.vivo.hybrid.game.config.shortcut;

/**
 * 用户操作桌面快捷方式的回调
 */
public interface ShortcutCallback {

    /**
     * 需要用户进行桌面快捷方式操作
     */
    void onShortcutNeeded();

    /**
     * 用户回退行为
     */
    void onShortcutStateChanged(boolean addDesktop);
}
