/*
 * Declares the system operations the game runtime calls through this provider. They cover shortcut
 * update, removal and lookup, a system menu, rebate ticket queries, refreshes of notice and ticket
 * state, status bar setup and a notification-enabled check.
 */
package com.vivo.hybrid.game.runtime.brivirel.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Window;

import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.model.GameTransferShortcutInfo;

import java.util.Map;
import java.util.Set;

public interface GameSysOpProvider {
    /**
     * Interface fields are implicitly public static final, so NAME is a shared constant for every
     * implementation.
     */
    String NAME = "gameSysop";
    boolean updateShortcut(Context context, String packageName, String shortcutName, Bitmap icon);
    boolean uninstallShortcut(Context context, String packageName, String shortcutName);
    Set<String> getInstalledShortcutSet(Context context);
    boolean hasShortcutInstalled(Context context, String shortcutName);
    Map<String, GameTransferShortcutInfo> getInstalledShortcutInfos(Context context);
    void showSystemMenu(Context context, AppInfo appInfo);
    void queryRebateTickets(Context context, String packageName, String versionCode);
    void refreshGameNoticeState();
    void refreshTicketActivity();
    void setupStatusBar(Window window, boolean is_setuped);
    boolean isNotificationEnabled(Context context, String packageName);
}
