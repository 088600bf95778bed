/*
 * Plain data holder for one game entry, built on BaseEntity. Most fields are boxed types (Long,
 * Integer, Short, Boolean), so each stays null until it is set, and callers that unbox a getter
 * result must handle null. The primitive netlessQuickGame defaults to false, and gameType starts
 * at 1. No method here validates or converts a value; getters return exactly what the setters
 * stored.
 */
package com.vivo.hybrid.game.runtime.model;

import java.util.List;

/**
 * 游戏容器对应字段
 */
public class QuickGameDTO extends BaseEntity {

    /**
     * 游戏 ID
     */
    private Long id;

    /**
     * 包名
     */
    private String pkgName;

    /**
     * 游戏名称
     */
    private String gameName;

    /**
     * 游戏图标
     */
    private String icon;

    /**
     * 游戏版本
     */
    private String gameVersion;

    /**
     * 游戏versionCode
     */
    private String gameVersionCode;

    /**
     * 应用平台版本号
     */
    private Integer platformVersion;

    /**
     * 屏幕方向
     */
    private Short screenOrient;

    /**
     * 游戏玩过人数
     */
    private Long playCount;
    /**
     * 游戏玩过人数的展示文案
     */
    private String playCountDesc;

    /**
     * 游戏是否为新游戏
     */
    private Boolean newGame;

    /**
     * 编辑推荐理由
     */
    private String editorRecommend;

    /**
     * 游戏类型 ID
     */
    private Integer typeId;
    /**
     * 游戏类型名称
     */
    private String typeName;

    private String subTypes;

    /**
     * Starts at 1 rather than null, so getGameType returns 1 until set. Calling setGameType(null)
     * brings back the null case.
     */
    private Integer gameType = 1;

    private String h5Url;

    /**
     * 游戏ps
     */
    private String gameps;
    /**
     * 上架状态
     */
    private Integer state;

    private Long appId;

    /**
     * 标签
     */
    private Integer label;

    private String recommendSentence;

    private String highQualityLabel;

    private String picture;

    private String highQualityRecommend;

    /**
     * The list reference is stored as given; the getter returns that same object, so changes made
     * through any holder are shared.
     */
    private List<Integer> shieldModelIds;

    private String levelPic;

    /**
     * Primitive, so it defaults to false and can never be null, unlike the boxed flag newGame.
     */
    private boolean netlessQuickGame;

    /**
     * Returns null until setId is called; unboxing it to long would then throw a
     * NullPointerException.
     */
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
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
    /**
     * Kept as a String here, while GameInfo keeps the version code as an int, so converting
     * between the two needs parsing.
     */
    public String getGameVersionCode() {
        return gameVersionCode;
    }
    public void setGameVersionCode(String gameVersionCode) {
        this.gameVersionCode = gameVersionCode;
    }
    public Integer getPlatformVersion() {
        return platformVersion;
    }
    public void setPlatformVersion(Integer platformVersion) {
        this.platformVersion = platformVersion;
    }
    /**
     * Short, so a null value means the orientation was never set; the code sets no default.
     */
    public Short getScreenOrient() {
        return screenOrient;
    }
    public void setScreenOrient(Short screenOrient) {
        this.screenOrient = screenOrient;
    }
    /**
     * Null until set, which is not the same as a count of 0.
     */
    public Long getPlayCount() {
        return playCount;
    }
    public void setPlayCount(Long playCount) {
        this.playCount = playCount;
    }
    public String getPlayCountDesc() {
        return playCountDesc;
    }
    public void setPlayCountDesc(String playCountDesc) {
        this.playCountDesc = playCountDesc;
    }
    /**
     * Boolean can be null, so "if (getNewGame())" throws when it was never set.
     */
    public Boolean getNewGame() {
        return newGame;
    }
    public void setNewGame(Boolean newGame) {
        this.newGame = newGame;
    }
    public String getEditorRecommend() {
        return editorRecommend;
    }
    public void setEditorRecommend(String editorRecommend) {
        this.editorRecommend = editorRecommend;
    }
    public Integer getTypeId() {
        return typeId;
    }
    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }
    public String getTypeName() {
        return typeName;
    }
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    public String getSubTypes() {
        return subTypes;
    }
    public void setSubTypes(String subTypes) {
        this.subTypes = subTypes;
    }
    /**
     * Used with the default noted on the field: 1 unless a setter changed it.
     */
    public Integer getGameType() {
        return gameType;
    }
    public void setGameType(Integer gameType) {
        this.gameType = gameType;
    }
    public String getH5Url() {
        return h5Url;
    }
    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getGameps() {
        return gameps;
    }

    public void setGameps(String gameps) {
        this.gameps = gameps;
    }

    /**
     * No range is enforced; any Integer, including null, is stored as given.
     */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Integer getLabel() {
        return label;
    }

    public void setLabel(Integer label) {
        this.label = label;
    }

    public String getRecommendSentence() {
        return recommendSentence;
    }

    public void setRecommendSentence(String recommendSentence) {
        this.recommendSentence = recommendSentence;
    }

    public String getHighQualityLabel() {
        return highQualityLabel;
    }

    public void setHighQualityLabel(String highQualityLabel) {
        this.highQualityLabel = highQualityLabel;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getHighQualityRecommend() {
        return highQualityRecommend;
    }

    public void setHighQualityRecommend(String highQualityRecommend) {
        this.highQualityRecommend = highQualityRecommend;
    }

    public List<Integer> getShieldModelIds() {
        return shieldModelIds;
    }

    public void setShieldModelIds(List<Integer> shieldModelIds) {
        this.shieldModelIds = shieldModelIds;
    }

    public String getLevelPic() {
        return levelPic;
    }

    public void setLevelPic(String levelPic) {
        this.levelPic = levelPic;
    }

    /**
     * Always returns true or false, since the field is primitive.
     */
    public boolean isNetlessQuickGame() {
        return netlessQuickGame;
    }

    public void setNetlessQuickGame(boolean netlessQuickGame) {
        this.netlessQuickGame = netlessQuickGame;
    }
}
