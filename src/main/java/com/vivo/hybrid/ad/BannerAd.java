/*
 * Handles bridge requests for banner ads by looking up the ad instance named in the request and
 * calling it according to the action. A missing instance is reported for show and destroy, and
 * answered with a feature error. Listener actions register or remove the request itself. The two
 * style actions convert between JSON and the instance's style using the page design width.
 */
package com.vivo.hybrid.ad;

import android.util.Log;

import com.vivo.hybrid.ad.instance.BannerAdInstance;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdRequestReporter;

import org.brivirel.bridge.InstanceManager;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.brivirel.features.ad.b.BannerAdFeatureInstance;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAd extends org.brivirel.features.ad.BannerAd {

    @Override
    public String featureName() {
        return "service.ad.banner";
    }

    @Override
    public boolean d_() {
        return true;
    }

    @Override
    protected Response invokeRequest(Request request) throws Exception {
        final BannerAdFeatureInstance bannerAd = (BannerAdFeatureInstance) InstanceManager.getInstance().getInstance(request.instanceId());
        String action = request.action();
        // Only show and destroy are reported, with the same tag "1" that reportAdPreload gets on
        // destroy. Other actions on a missing instance just get the error response.
        if (bannerAd == null) {
            if ("show".equals(action)) {
                AdEventReporter.reportPageEvent(request, "no such bannerAd instance", "1");
            } else if ("destroy".equals(action)) {
                AdRequestReporter.reportAdError(request, "no such bannerAd instance", "1");
            }
            return new Response(Response.CODE_FEATURE_ERROR, "no such bannerAd instance");
        }
        // Unlisted actions do nothing and still return the default Response.SUCCESS.
        switch (action) {
            case "show":
                bannerAd.show(request.callback());
                break;
            case "destroy":
                bannerAd.destroyInstance();
                AdRequestReporter.reportAdPreload(request, "1", false);
                break;
            case "hide":
                bannerAd.hide(request.callback());
                break;
            case "onLoad":
            case "onClose":
            case "onError":
            case "onResize":
            case "onClick":
            case "onStatusChanged":
                bannerAd.addListener(request);
                break;
            case "offLoad":
            case "offClose":
            case "offError":
            case "offResize":
            case "offClick":
            case "offStatusChanged":
                bannerAd.removeListener(request);
                break;
            case "getAppStatus":
                // Only BannerAdInstance answers the download state. For other instances the
                // callback is never invoked, yet the request still succeeds.
                if (bannerAd instanceof BannerAdInstance) {
                    ((BannerAdInstance) bannerAd).getAppDownloadState(request.callback());
                }
                break;
            case "__getStyle":
                // Returns the instance's style as JSON, or null when no style has been set.
                return getStyle(request, bannerAd);
            case "__setStyle":
                setStyle(request, bannerAd);
                break;
        }
        return Response.SUCCESS;
    }

    @Override
    protected void setStyle(Request request, BannerAdFeatureInstance bannerAd) throws JSONException {
        BannerAdFeatureInstance.BannerStyle style = null;
        JSONObject styleObject = request.jsonParams().optJSONObject("value");
        // A request without a "value" object leaves the current style unchanged. Otherwise the
        // JSON is parsed against the design width and replaces the style.
        if (styleObject == null) {
            Log.w("BannerAd", "setStyle: style can not be empty");
            return;
        } else {
            int designWidth = request.hapEngine().getDesignWidth();
            style = BannerAdFeatureInstance.parseStyle(styleObject, designWidth);
        }
        bannerAd.setStyle(style);
    }

    @Override
    protected Response getStyle(Request request, BannerAdFeatureInstance bannerAd) throws JSONException {
        BannerAdFeatureInstance.BannerStyle style = bannerAd.getStyle();
        if (style == null) {
            // This null becomes the Response that invokeRequest returns for __getStyle.
            return null;
        }
        int designWidth = request.hapEngine().getDesignWidth();
        JSONObject styleObject = style.toJson(designWidth);
        return new Response(styleObject);
    }
}
