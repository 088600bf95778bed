/*
 * Handles bridge requests for native ads. It finds the instance named in the request and then
 * loads it, records a show or click for an ad id, destroys it, or adds and removes listeners.
 * Requests for a missing instance get a feature error.
 */
package com.vivo.hybrid.ad;

import com.vivo.hybrid.ad.report2.AdErrorReporter;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdLoadReporter;
import com.vivo.hybrid.ad.report2.AdRequestReporter;

import org.brivirel.bridge.InstanceManager;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.brivirel.features.ad.b.NativeAdFeatureInstance;

public class NativeAd extends org.brivirel.features.ad.NativeAd {

    @Override
    public String featureName() {
        return "service.ad.native";
    }

    @Override
    public boolean d_() {
        return true;
    }

    @Override
    protected Response invokeRequest(Request request) throws Exception {
        String action = request.action();
        final NativeAdFeatureInstance nativeAd = (NativeAdFeatureInstance) InstanceManager.getInstance().getInstance(request.instanceId());
        if (nativeAd == null) {
            // Each of the four main actions is reported through a different reporter, all with tag
            // "4". Listener actions on a missing instance are not reported.
            if ("load".equals(action)) {
                AdErrorReporter.reportAdFailure(request, "no such nativeAd instance", "4");
            } else if ("reportAdShow".equals(action)) {
                AdEventReporter.reportPageEvent(request, "no such nativeAd instance", "4");
            } else if ("reportAdClick".equals(action)) {
                AdLoadReporter.reportAdLoad(request, "no such nativeAd instance", "4");
            } else if ("destroy".equals(action)) {
                AdRequestReporter.reportAdError(request, "no such nativeAd instance", "4");
            }
            return new Response(Response.CODE_FEATURE_ERROR, "no such nativeAd instance");
        }
        // Read for every action but used only by the show and click reports; a missing adId reads
        // as "".
        String adId = request.jsonParams().optString("adId");
        switch (action) {
            case "load":
                nativeAd.load();
                break;
            case "reportAdShow":
                nativeAd.reportAdShow(adId);
                break;
            case "reportAdClick":
                nativeAd.reportAdClick(adId);
                break;
            case "destroy":
                nativeAd.destroyInstance();
                AdRequestReporter.reportAdPreload(request, "4", false);
                break;
            case "onLoad":
            case "onError":
                nativeAd.addListener(request);
                break;
            case "offLoad":
            case "offError":
                nativeAd.removeListener(request);
                break;
        }
        // Unlisted actions reach this line without touching the instance and still succeed.
        return Response.SUCCESS;
    }
}
