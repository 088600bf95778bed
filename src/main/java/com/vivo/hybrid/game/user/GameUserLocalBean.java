/*
 * Holds the locally requested user configuration: a preload switch with its whitelist,
 * discretePeriod, and the nested settings that GameLocalNotiManager reads for no-network pushes.
 */
package com.vivo.hybrid.game.user;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.util.List;

public class GameUserLocalBean extends BaseEntity {

    public boolean preloadSwitch;
    public List<String> preloadWhitelist;
    public NetlessConfig netlessConfig;
    public int discretePeriod;

    /**
     * GameLocalNotiManager multiplies monitorPeriod by GameUserSettings.ONE_MINUTE, treating 0 as
     * 3 minutes, and activatePeriod by GameUserSettings.ACTIVATE_PERIOD_UNIT; empty title fields
     * fall back to string resources.
     */
    public static class NetlessConfig extends BaseEntity {

        public boolean netlessSwitch;                   // 断网推送总开关
        public List<String> netlessWhitelist;           // 应用白名单
        public int monitorPeriod;                       // 网络监听时间窗口
        public int activatePeriod;                      // 应用激活超时未打开时间
        public String netlessTriggerMainTitle;          //断网触发本地推送展示主标题
        public String netlessTriggerSubTitle;           //断网触发本地推送展示副标题
        public String netlessNoticeMainTitle;           //快游戏激活超时未打开展示主标题
        public String netlessNoticeSubTitle;            //快游戏激活超时未打开展示副标题
        public String netlessSecondNoticeMainTitle;     //快游戏激活超时未打开展示二次主标题
        public String netlessSecondNoticeSubTitle;      //快游戏激活超时未打开展示二次副标题
    }
}
