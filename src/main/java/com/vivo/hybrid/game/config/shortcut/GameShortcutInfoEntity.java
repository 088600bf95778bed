/*
 * Plain data holder for shortcut configuration that GameShortcutManager reads: an exit window with
 * a recent-game list, add-to-desktop flags, and the counts and day intervals that throttle each
 * prompt.
 */
package com.vivo.hybrid.game.config.shortcut;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.util.ArrayList;

public class GameShortcutInfoEntity extends BaseEntity {
    public ExitWindow exitWindow;
    public AddDesktop addDesktop;
    public AddDesktopFrequenceConfig addDesktopFrequenceConfig;

    public class ExitWindow extends BaseEntity {
        public boolean target;
        public ArrayList<RecentLikeGame> recentLikeGameList;
    }

    public class AddDesktop extends BaseEntity {
        public boolean activation = true;
        public boolean target = false;
    }

    public class AddDesktopFrequenceConfig extends BaseEntity {
        /**
         * Starts at 3 on a new instance; GameShortcutManager treats 0 as turning the normal
         * shortcut tip off.
         */
        public int addDesktopNoticeFrequency = 3;
        /**
         * The reward dialog check uses this value as a number of days between shows, not as a
         * daily count.
         */
        public int motivationAdShowCountPerDay;
        public int exitActivationWindowExposure;//退出游戏时弹窗	X次
        public int exitActivationWindowFrequency;//再次弹出最小间隔时间	 X天
        public int exitAddDesktopWindowExposure;//退出游戏时弹窗	X次
        public int exitAddDesktopWindowFrequency;//再次弹出最小间隔时间	 X天
    }
}
