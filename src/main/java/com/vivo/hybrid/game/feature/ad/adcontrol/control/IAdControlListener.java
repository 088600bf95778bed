package com.vivo.hybrid.game.feature.ad.adcontrol.control;

/**
 * 广告控制开始
 */
public interface IAdControlListener {
    /**
     * 开始
     */
    public void allAdControl();

    /**
     * 新用户
     */
    public void newUserControl();

    /**
     * 频控
     */
    public void frequencyControl();


    /**
     * 单日最多展示次数
     */
    public void dayMaxNumberShowControl();

    /**
     * 开始展示时
     */
    public void startDelayShowControl();

    /**
     *  每天开始展示时间
     */
    public void dayDelayStartShowControl();

    /**
     * 单局开始展示时间
     */
    public void oneGameStartDelayShowControl();

    /**
     * 关闭广告控制方式，当超过天控制次数
     */
    public void closeAdCountControl();

    /**
     * 游戏进程时间控制
     */
    public void processTimeControl();

    /**
     * 游戏进行进程次数控制
     */
    public void processCountControl();
}
