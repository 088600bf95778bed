/*
 * Holds the data for the game distribution panel: an APK download entry, the quick games listed by
 * GameDistributeAdapter, and exitLandStrategy, where the value 2 selects the weak item layout.
 */
package com.vivo.hybrid.game.main.titlebar.distribute;

import com.vivo.hybrid.game.download.GameCenterDownloadInfo;

import java.util.ArrayList;

public class GameDistributeConfig {
    public GameCenterDownloadInfo apk;
    public ArrayList<QuickGameInfo> rpkGames;
    public int exitLandStrategy;

    /**
     * Holds one listed quick game. The adapter uses icon and gameName for display, and pkgName,
     * gameps and the list index for opening the game and reporting the click.
     */
    public static class QuickGameInfo{
        public String icon;
        public String gameName;
        public String pkgName;
        public String gameps;
        public int id;
    }
}
