/*
 * Holds the settings for one game's menu: id and strategy name, title bar entries, ticket and
 * banner lists, sold-out related games, and flags plus a duration threshold for on-hook play.
 * Every field has a getter and a setter and no other logic, so nothing checks the values. The
 * lists have no initializer and stay null until they are set.
 */
package com.vivo.hybrid.game.main.titlebar.menu;

import com.vivo.hybrid.game.main.titlebar.banner.GameMenuBannerBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.runtime.model.BaseEntity;
import com.vivo.hybrid.game.runtime.model.GameSoldOutBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个游戏菜单的相关属性
 */
public class GameMenuListBean extends BaseEntity {

    /**
     * A non-static inner class, so creating one through new needs an enclosing GameMenuListBean
     * instance; each entry carries a name, an icon and a link string.
     */
    public class TitleBarConfigList extends BaseEntity {
        public String name;
        public String icon;
        public String link;
    }

    public int id;

    public String strategyName;

    public boolean internaPurchase;

    public ArrayList<TitleBarConfigList> titleBarConfigList;

    /**
     * This field and the next three are package-private, so classes in this package can read and
     * write them without the accessors.
     */
    long timestamp;

    boolean showLoginTicket = false;

    List<TicketActivityBean> ticketActivityList;

    // 顶部条Banner
    List<GameMenuBannerBean> topBannerInfoList;

    private boolean offSaleWhiteFlag;

    private boolean onHookGameFlag;

    /**
     * Defaults to 3 until a setter call changes it; the setter applies no range check.
     */
    private int onHookGameDurationThreshold = 3;

    public int getOnHookGameDurationThreshold() {
        return onHookGameDurationThreshold;
    }

    public void setOnHookGameDurationThreshold(int onHookGameDurationThreshold) {
        this.onHookGameDurationThreshold = onHookGameDurationThreshold;
    }

    public boolean isOnHookGameFlag() {
        return onHookGameFlag;
    }

    public void setOnHookGameFlag(boolean onHookGameFlag) {
        this.onHookGameFlag = onHookGameFlag;
    }

    /**
     * This boolean getter uses the get prefix, unlike the is prefix of the other flags.
     */
    public boolean getOffSaleWhiteFlag() {
        return offSaleWhiteFlag;
    }

    public void setOffSaleWhiteFlag(boolean offSaleWhiteFlag) {
        this.offSaleWhiteFlag = offSaleWhiteFlag;
    }

    private ArrayList<GameSoldOutBean.GameRelateItemBean> relateGameList;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this bean.
     */
    public ArrayList<GameSoldOutBean.GameRelateItemBean> getRelateGameList() {
        return relateGameList;
    }

    public void setRelateGameList(ArrayList<GameSoldOutBean.GameRelateItemBean> relateGameList) {
        this.relateGameList = relateGameList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public ArrayList<TitleBarConfigList> getTitleBarConfigList() {
        return titleBarConfigList;
    }

    public void setTitleBarConfigList(ArrayList<TitleBarConfigList> titleBarConfigList) {
        this.titleBarConfigList = titleBarConfigList;
    }

    public boolean isInternaPurchase() {
        return internaPurchase;
    }

    public void setInternaPurchase(boolean internaPurchase) {
        this.internaPurchase = internaPurchase;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isShowLoginTicket() {
        return showLoginTicket;
    }

    public void setShowLoginTicket(boolean showLoginTicket) {
        this.showLoginTicket = showLoginTicket;
    }

    public List<TicketActivityBean> getTicketActivityList() {
        return ticketActivityList;
    }

    public void setTicketActivityList(List<TicketActivityBean> ticketActivityList) {
        this.ticketActivityList = ticketActivityList;
    }

    public List<GameMenuBannerBean> getTopBannerInfoList() {
        return topBannerInfoList;
    }

    public void setTopBannerInfoList(List<GameMenuBannerBean> topBannerInfoList) {
        this.topBannerInfoList = topBannerInfoList;
    }
}
