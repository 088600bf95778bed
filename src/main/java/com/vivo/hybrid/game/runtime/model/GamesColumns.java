package com.vivo.hybrid.game.runtime.model;

/**
 * 游戏列表的数据库列
 */

public class GamesColumns extends AppsColumns {
    /**
     * 游戏上次使用的时长
     */
    public static final String LAST_USE_DURATION = "lastUseDuration";
}
