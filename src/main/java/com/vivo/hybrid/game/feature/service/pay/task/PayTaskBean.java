/*
 * Holds the pay-task query reply: amount so far, level reached and page link. reachLevel starts at
 * -1, which GamePayTaskManager treats as no level, so a missing field suppresses the dialog.
 */
package com.vivo.hybrid.game.feature.service.pay.task;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

public class PayTaskBean extends BaseEntity {
    float currentAmount;
    int reachLevel = -1;
    String jumpUrl;

    public float getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(float currentAmount) {
        this.currentAmount = currentAmount;
    }

    public int getReachLevel() {
        return reachLevel;
    }

    public void setReachLevel(int reachLevel) {
        this.reachLevel = reachLevel;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

}
