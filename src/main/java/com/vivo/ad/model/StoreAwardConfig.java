/*
 * Holds a store reward setup: the behavior that triggers the reward callback, the prefix shown
 * with the reward hint, and the seconds before a reward is given when the store callback fails. It
 * is built from three explicit values rather than JSON, and it travels through a Parcel as int,
 * string, int in that order.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

/***
 * 商店激励广告结构
 */
public class StoreAwardConfig implements Parcelable
{
    /**
     * 触发奖励回调行为
     */
    private int triggeringBehavior;
    /**
     * 展示激励的前缀
     */
    private String awardHintPrefix;
    /**
     * 商店回调失败几秒给激励
     */
    private int storeCallbackFailSecAward;

    public StoreAwardConfig(int triggeringBehavior, String awardHintPrefix, int storeCallbackFailSecAward) {
        this.triggeringBehavior = triggeringBehavior;
        this.awardHintPrefix = awardHintPrefix;
        this.storeCallbackFailSecAward = storeCallbackFailSecAward;
    }

    public String getAwardHintPrefix() {
        return awardHintPrefix;
    }

    /**
     * Returns storeCallbackFailSecAward under a different name, and the value is a count of
     * seconds.
     */
    public int getDelaySecond() {
        return storeCallbackFailSecAward;
    }

    /**
     * getRewardBehavior and setRewardBehavior use the same field as getTriggeringBehavior and
     * setTriggeringBehavior, so a change through either pair is seen by both.
     */
    public int getRewardBehavior() {
        return triggeringBehavior;
    }

    public void setRewardBehavior(int rewardBehavior) {
        this.triggeringBehavior = rewardBehavior;
    }

    public int getTriggeringBehavior() {
        return triggeringBehavior;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.triggeringBehavior);
        dest.writeString(this.awardHintPrefix);
        dest.writeInt(this.storeCallbackFailSecAward);
    }

    public void setTriggeringBehavior(int triggeringBehavior) {
        this.triggeringBehavior = triggeringBehavior;
    }

    public void setAwardHintPrefix(String awardHintPrefix) {
        this.awardHintPrefix = awardHintPrefix;
    }

    /**
     * The delay has no setter, so it is fixed by whichever constructor created the instance.
     */
    protected StoreAwardConfig(Parcel in) {
        this.triggeringBehavior = in.readInt();
        this.awardHintPrefix = in.readString();
        this.storeCallbackFailSecAward = in.readInt();
    }

    public static final Creator<StoreAwardConfig> CREATOR = new Creator<StoreAwardConfig>() {
        @Override
        public StoreAwardConfig createFromParcel(Parcel source) {
            return new StoreAwardConfig(source);
        }

        @Override
        public StoreAwardConfig[] newArray(int size) {
            return new StoreAwardConfig[size];
        }
    };
}
