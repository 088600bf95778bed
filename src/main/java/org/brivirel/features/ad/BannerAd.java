package org.brivirel.features.ad;

import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.brivirel.features.ad.b.BannerAdFeatureInstance;
import org.json.JSONException;

/** The banner ad feature (service.ad.banner): its instances' actions, and their style. */
public abstract class BannerAd extends BaseAd {

    /** Sets the banner's style from the request (__setStyle). */
    protected abstract void setStyle(Request request, BannerAdFeatureInstance bannerAd) throws JSONException;

    /** Answers the banner's style (__getStyle), null before one is set. */
    protected abstract Response getStyle(Request request, BannerAdFeatureInstance bannerAd) throws JSONException;
}
