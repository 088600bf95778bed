/*
 * Abstract rewarded video service that registers under the name service.ad.rewardedVideo and
 * receives show callbacks.
 */
package org.dornetor.features.ad.reward;

/**
 * 激励视频ServiceInterface
 */
public abstract class RewardedVideoService extends AdServiceBase implements RewardedVideoListener.ShowCallback {
    @Override
    public String getServiceName() {
        return "service.ad.rewardedVideo";
    }
}
