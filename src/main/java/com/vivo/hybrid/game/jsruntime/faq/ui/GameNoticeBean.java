/*
 * Holds parsed notice and game-list data as public fields on BaseEntity subclasses, with a list of
 * each nested type.
 */
package com.vivo.hybrid.game.jsruntime.faq.ui;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.util.ArrayList;

public class GameNoticeBean extends BaseEntity {
    public ArrayList<GameNotice> gameNoticeList;
    public ArrayList<QuickGame> quickgames;

    /**
     * Declared as a non-static inner class, so each instance needs an enclosing GameNoticeBean.
     */
    public class GameNotice extends BaseEntity {
        public int id;
        public String introduction;
        public String lv1Name;
        public int pushSwitch;
        public String engineVersion;
        public String engineUrl;
        public int type;
        public String source;
        public long updateDate;
        public String gameNotice;
    }

    /**
     * Also an inner class, so each instance is likewise tied to an enclosing GameNoticeBean.
     */
    public class QuickGame extends BaseEntity {
        public int appId;
        public String pkgName;
        public String icon;
        public String gameName;
        public String gameVersion;
        public int typeId;
        public int playCount;
        public String playCountDesc;
        public String editorRecommend;
        public String gameVersionCode;
        public int rpkUrlType;
        public String downloadUrl;
        public int platformVersion;
        public long onsaleDate;
        public boolean newGame;
        public int gameType;
        public int screenOrient;
        public int id;
        public int state;
    }
}
