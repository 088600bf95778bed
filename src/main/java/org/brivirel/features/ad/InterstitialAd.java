package org.brivirel.features.ad;

public class InterstitialAd {
}
