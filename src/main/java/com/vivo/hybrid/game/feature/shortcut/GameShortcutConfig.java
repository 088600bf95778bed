/*
 * Holds one in-memory, process-wide record of when the shortcut dialog was last opened and how
 * many times it has been opened. GameShortcutFeature reads both values as rate limits and updates
 * them each time it shows the dialog. Nothing is stored, so both start at zero in a new process.
 */
package com.vivo.hybrid.game.feature.shortcut;

/**
 * 记录快捷方式创建弹窗的上次打开时间和累计打开次数
 */
public class GameShortcutConfig {
    private static GameShortcutConfig sGameShortcutConfig = null;
    /**
     * Zero means no dialog has been opened yet, and the interval check is skipped in that case.
     */
    private long lastOpenDialogTimestamp = 0L;
    private int openDialogTimes = 0;

    private GameShortcutConfig() {
    }

    public static synchronized GameShortcutConfig getInstance() {
        if (sGameShortcutConfig == null){
            sGameShortcutConfig = new GameShortcutConfig();
        }
        return sGameShortcutConfig;
    }

    public long getLastOpenDialogTimestamp() {
        return lastOpenDialogTimestamp;
    }

    public void setLastOpenDialogTimestamp(long lastOpenDialogTimestamp) {
        this.lastOpenDialogTimestamp = lastOpenDialogTimestamp;
    }

    public int getOpenDialogTimes() {
        return openDialogTimes;
    }

    public void setOpenDialogTimes(int openDialogTimes) {
        this.openDialogTimes = openDialogTimes;
    }
}
