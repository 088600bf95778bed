package com.vivo.pointsdk.bean;

import java.util.List;

/**
 * The action config the points server answers: the actions with their own retry strategy, the
 * default retry strategy, and the period of each event.
 */
public class ActionConfigBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private List<ActionItem> actions;
        private List<EventSettings> eventSettings;
        private RetryStrategy defaultRetryStrategy;

        public List<ActionItem> getActions() {
            return actions;
        }

        public void setActions(List<ActionItem> actions) {
            this.actions = actions;
        }

        public List<EventSettings> getEventSettings() {
            return eventSettings;
        }

        public void setEventSettings(List<EventSettings> eventSettings) {
            this.eventSettings = eventSettings;
        }

        public RetryStrategy getDefaultRetryStrategy() {
            return defaultRetryStrategy;
        }

        public void setDefaultRetryStrategy(RetryStrategy defaultRetryStrategy) {
            this.defaultRetryStrategy = defaultRetryStrategy;
        }
    }

    public static class ActionItem {
        private String actionId;
        private RetryStrategy customizeRetryStrategy;

        public String getActionId() {
            return actionId;
        }

        public void setActionId(String actionId) {
            this.actionId = actionId;
        }

        public RetryStrategy getCustomizeRetryStrategy() {
            return customizeRetryStrategy;
        }

        public void setCustomizeRetryStrategy(RetryStrategy customizeRetryStrategy) {
            this.customizeRetryStrategy = customizeRetryStrategy;
        }
    }

    public static class EventSettings {
        private String eventId;
        private int period;

        public String getEventId() {
            return eventId;
        }

        public int getPeriod() {
            return period;
        }
    }

    /**
     * retryType 1 fixed delay, 3 exponential backoff, other values random; delays in ms.
     */
    public static class RetryStrategy {
        private int retryType;
        private long delayTime;
        private long randomMin;
        private long randomMax;
        private int maxRetryCount;

        public int getRetryType() {
            return retryType;
        }

        public void setRetryType(int retryType) {
            this.retryType = retryType;
        }

        public long getDelayTime() {
            return delayTime;
        }

        public void setDelayTime(long delayTime) {
            this.delayTime = delayTime;
        }

        public long getRandomMin() {
            return randomMin;
        }

        public void setRandomMin(long randomMin) {
            this.randomMin = randomMin;
        }

        public long getRandomMax() {
            return randomMax;
        }

        public void setRandomMax(long randomMax) {
            this.randomMax = randomMax;
        }

        public int getMaxRetryCount() {
            return maxRetryCount;
        }

        public void setMaxRetryCount(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
        }
    }
}
