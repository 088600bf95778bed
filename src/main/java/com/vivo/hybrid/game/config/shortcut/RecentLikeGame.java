package com.vivo.hybrid.game.config.shortcut;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

/**
 * description：  最近常玩游戏
 */
public class RecentLikeGame extends BaseEntity {
    public int id; // 序号
    public String gameName; // 游戏名称
    public String pkgName; // 游戏包名
    public String icon; // icon url
    public String playCountDesc;// 游戏时长描述
    public long totalTime;//总时长
}
