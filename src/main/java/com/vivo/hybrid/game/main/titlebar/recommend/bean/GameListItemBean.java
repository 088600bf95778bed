/*
 * Holds one game entry: numeric id, package and display names, icon, version strings, platform
 * version, screen orientation, play count with its description, a new-game flag, an editor
 * recommendation, a main type with its name, a list of SubTypeBean subtypes and a gamePs string.
 * Every member is a plain getter or setter, so nothing is checked or derived here.
 */
package com.vivo.hybrid.game.main.titlebar.recommend.bean;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.util.List;

public class GameListItemBean extends BaseEntity {

    private int id;
    private String pkgName;
    private String gameName;
    private String icon;
    private String gameVersion;
    /**
     * The version code is kept as a String, like gameVersion, so no numeric parsing or comparison
     * happens in this bean.
     */
    private String gameVersionCode;
    private String platformVersion;
    private String screenOrient;
    /**
     * The play count is also a String, stored next to playCountDesc with no link kept between the
     * two values.
     */
    private String playCount;
    private String playCountDesc;
    private boolean newGame;
    private String editorRecommend;
    private int typeId;//大类别
    private String typeName;
    /**
     * Null until setSubTypes runs; getSubTypes hands back this stored list itself, so changes made
     * through it show in this bean.
     */
    private List<SubTypeBean> subTypes;// 子类别
    private String gamePs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getGameVersionCode() {
        return gameVersionCode;
    }

    public void setGameVersionCode(String gameVersionCode) {
        this.gameVersionCode = gameVersionCode;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public String getScreenOrient() {
        return screenOrient;
    }

    public void setScreenOrient(String screenOrient) {
        this.screenOrient = screenOrient;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getPlayCountDesc() {
        return playCountDesc;
    }

    public void setPlayCountDesc(String playCountDesc) {
        this.playCountDesc = playCountDesc;
    }

    public boolean isNewGame() {
        return newGame;
    }

    public void setNewGame(boolean newGame) {
        this.newGame = newGame;
    }

    public String getEditorRecommend() {
        return editorRecommend;
    }

    public void setEditorRecommend(String editorRecommend) {
        this.editorRecommend = editorRecommend;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<SubTypeBean> getSubTypes() {
        return subTypes;
    }

    public void setSubTypes(List<SubTypeBean> subTypes) {
        this.subTypes = subTypes;
    }

    /**
     * getGameps and setGameps are cased differently from the gamePs field they read and write.
     */
    public String getGameps() {
        return gamePs;
    }

    public void setGameps(String gamePs) {
        this.gamePs = gamePs;
    }
}
