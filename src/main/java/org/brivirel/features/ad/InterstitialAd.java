package org.brivirel.features.ad;

/** The service.ad.interstitial feature: its instances' actions, answered by the platform's subclass. */
public abstract class InterstitialAd extends BaseAd {
}
