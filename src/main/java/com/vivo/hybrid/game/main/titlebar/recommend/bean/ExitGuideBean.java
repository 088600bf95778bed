/*
 * Holds one exit guide: a list of GameListItemBean entries, an integer guide type, a title name, a
 * guide id string and one BannerBean, each behind a plain getter and setter with nothing computed.
 */
package com.vivo.hybrid.game.main.titlebar.recommend.bean;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.util.List;

public class ExitGuideBean extends BaseEntity {
    //    引导游戏列表
    private List<GameListItemBean> gameList;
    //    退出引导类型
    private int guideType;
    //    弹窗标题
    private String name;
    //    引导ID
    private String guideId;
    //    退出面板广告牌
    private BannerBean banner;

    /**
     * Several accessor names are cased differently from their fields, such as getGamelist for
     * gameList and getGuideid for guideId, so callers must use the accessor spelling.
     */
    public List<GameListItemBean> getGamelist() {
        return gameList;
    }

    public void setGamelist(List<GameListItemBean> gameList) {
        this.gameList = gameList;
    }

    public int getGuidetype() {
        return guideType;
    }

    public void setGuidetype(int guideType) {
        this.guideType = guideType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGuideid() {
        return guideId;
    }

    public void setGuideid(String guideid) {
        this.guideId = guideid;
    }

    public BannerBean getBanner() {
        return banner;
    }

    public void setBanner(BannerBean bannerBean) {
        this.banner = bannerBean;
    }
}
