package com.vivo.hybrid.game.feature.ad.adcard;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

/**
 * 返回数据的整体结构
 * {
 * "code":0,
 * "data":{
 * "adFreeCardUserInfoEntity": {
 * "effectivePeriod": { "startDay": 1623335805, "endDay": 1625294195, "currentTime": 1623863405 },
 * "memberType": 1,
 * "remainedMotivationTimes": 7,
 * "totalMotivationTimes": 10
 * }, "checkLatestDevice": true, "hasOpenMember": true
 * },
 * "msg":"success"
 * }
 **/

public class AdFreeCardTimesEntity extends BaseEntity {
    /**
     * Field names must match the JSON keys above because fastjson binds by name. A renamed field
     * silently keeps its default.
     */
    public int code;
    public AdFreeCardTimesBean data;
    public String msg;

    public static class AdFreeCardTimesBean {
        public AdFreeCardUserInfoEntity adFreeCardUserInfoEntity;
        public boolean checkLatestDevice;
        public boolean hasOpenMember;
    }
}
