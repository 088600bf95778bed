package com.vivo.mobilead.util;

import com.vivo.mobilead.model.VCustomController;

/**
 * The host's personalised-recommendation setting, taken from its VCustomController: 1 allowed, 0
 * refused (the default while no controller was set is allowed), with the time it was last set.
 */
public class PrivacyManager {
    private volatile int personalizedState = 1;
    private volatile long lastUpdateTime = 0;

    private static class InstanceHolder {
        private static final PrivacyManager INSTANCE = new PrivacyManager();
    }

    public static PrivacyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setCustomController(VCustomController customController) {
        if (customController == null) {
            return;
        }
        personalizedState = customController.isCanPersonalRecommend() ? 1 : 0;
        lastUpdateTime = System.currentTimeMillis();
    }

    public int getPersonalizedState() {
        return personalizedState;
    }

    public String getString() {
        return String.valueOf(personalizedState);
    }

    /**
     * 0 until a controller was set.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
