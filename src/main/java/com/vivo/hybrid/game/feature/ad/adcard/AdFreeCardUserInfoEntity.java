/*
 * Holds one user's ad-free card details: a validity period (start, end and current time as longs),
 * the member type, remaining and total incentive counts, and the skipAdUnion flag, filled from
 * JSON.
 */
package com.vivo.hybrid.game.feature.ad.adcard;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

/**
 * "adFreeCardUserInfoEntity": {
 * "effectivePeriod": { "startDay": 1623335805, "endDay": 1625294195, "currentTime": 1623863405 },
 * "memberType": 1,
 * "remainedMotivationTimes": 7,
 * "totalMotivationTimes": 10
 * },
 **/
public class AdFreeCardUserInfoEntity extends BaseEntity {
    public EffectivePeriod effectivePeriod;
    public int memberType;
    public int remainedMotivationTimes;
    public int totalMotivationTimes;
    public boolean skipAdUnion;

    public class EffectivePeriod extends BaseEntity {
        public long startDay;
        public long endDay;
        public long currentTime;
    }
}
