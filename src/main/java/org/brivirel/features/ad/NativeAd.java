package org.brivirel.features.ad;

/** The service.ad.native feature: its instances' actions, answered by the platform's subclass. */
public abstract class NativeAd extends BaseAd {
}
