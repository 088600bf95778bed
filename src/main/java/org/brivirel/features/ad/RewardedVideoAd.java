package org.brivirel.features.ad;

/** The service.ad.rewardedVideo feature: its instances' actions, answered by the platform's subclass. */
public abstract class RewardedVideoAd extends BaseAd {
}
