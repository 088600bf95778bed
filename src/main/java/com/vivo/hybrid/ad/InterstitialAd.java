/*
 * Handles bridge requests for interstitial ads, dispatching on the action to the ad instance named
 * in the request. Instances of InsertAdInstance2 go through invokeInstance2Action, which reads
 * ids, channel, price and reason from the request parameters and can return the instance's own
 * responses. Other instances handle a smaller set of actions. A missing instance is reported for
 * show and destroy, and answered with a feature error.
 */
package com.vivo.hybrid.ad;

import com.vivo.hybrid.ad.instance.InsertAdInstance;
import com.vivo.hybrid.ad.instance.InsertAdInstance2;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdRequestReporter;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.InstanceManager;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.brivirel.features.ad.b.InterstitialAdFeatureInstance;
import org.json.JSONObject;

public class InterstitialAd extends org.brivirel.features.ad.InterstitialAd {

    @Override
    public String featureName() {
        return "service.ad.interstitial";
    }

    @Override
    public boolean d_() {
        return true;
    }

    @Override
    protected Response invokeRequest(Request request) throws Exception {
        Response response = null;
        String action = request.action();
        final InterstitialAdFeatureInstance interstitialAd = (InterstitialAdFeatureInstance) InstanceManager.getInstance().getInstance(
                request.instanceId());
        final InterstitialAdFeatureInstance adInstance = (InterstitialAdFeatureInstance) InstanceManager.getInstance().getInstance(request.instanceId());
        Logger.debug("InterstitialAd", "invokeInner action= " + action);
        // Only show and destroy are reported, with tag "2" as in this feature's preload reports.
        // Other actions just get the error.
        if (adInstance == null) {
            if ("show".equals(action)) {
                AdEventReporter.reportPageEvent(request, "no such interstitialAd instance", "2");
            } else if ("destroy".equals(action)) {
                AdRequestReporter.reportAdError(request, "no such interstitialAd instance", "2");
            }
            return new Response(Response.CODE_FEATURE_ERROR, "no such interstitialAd instance");
        }
        if (adInstance instanceof InsertAdInstance2) {
            InsertAdInstance2 adInstance2 = (InsertAdInstance2) adInstance;
            // An InsertAdInstance2 that is not yet initialized accepts every action, load and show
            // included, as a no-op success.
            if (((InsertAdInstance2) adInstance).isInitialized()) {
                response = invokeInstance2Action(adInstance2, action, request);
            } else {
                response = Response.SUCCESS;
            }
        } else {
            // Any action not listed here, such as load, is ignored and answered with success.
            switch (action) {
                case "show":
                    adInstance.show(request.callback());
                    // The instance answers a show through the request's callback only.
                    return null;
                case "destroy":
                    adInstance.destroyInstance();
                    AdRequestReporter.reportAdPreload(request, "2", false);
                    break;
                case "onClick":
                case "onLoad":
                case "onClose":
                case "onError":
                    adInstance.addListener(request);
                    break;
                case "offClick":
                case "offLoad":
                case "offClose":
                case "offError":
                    adInstance.removeListener(request);
                    break;
                case "getAppStatus":
                    // Only InsertAdInstance answers the download state; with other instances the
                    // callback is never invoked.
                    if (adInstance instanceof InsertAdInstance) {
                        ((InsertAdInstance) adInstance).getAppDownloadState(request.callback());
                    }
                    break;
            }
            response = Response.SUCCESS;
        }
        return response;
    }

    /**
     * Returns Response.SUCCESS unless the action is load, isValid or a win or loss notification.
     */
    private Response invokeInstance2Action(InsertAdInstance2 adInstance2, String action, Request request) {
        JSONObject appObj = new JSONObject();
        // If reading the parameters throws, the empty object stays in place, so every id reads as
        // "" and price and reason read as 0.
        try {
            appObj = request.jsonParams();
        } catch (Exception e) {
            Logger.error("InterstitialAd", e.getMessage());
        }
        // The parameter names differ from the values they feed: "adid" becomes appId, and
        // "channel" becomes the media argument to load.
        String appId = appObj.optString("adid");
        String adUnitId = appObj.optString("adUnitId");
        String media = appObj.optString("channel");
        int price = appObj.optInt("price");
        int reason = appObj.optInt("reason");

        switch (action) {
            case "load":
                adInstance2.load(request.getCallback(), adUnitId, media);
                // no break: a load also answers with the validity query
            case "isValid":
                return adInstance2.queryReady(request.getCallback(), appId);
            case "getAppStatus":
                adInstance2.getAppDownloadState(appId, request.getCallback());
                break;
            case "show":
                adInstance2.show(request.getCallback(), appId);
                break;
            case "onError":
            case "onClose":
            case "onLoad":
            case "onClick":
                adInstance2.addListener(request);
                break;
            case "offError":
            case "offClose":
            case "offLoad":
            case "offClick":
                adInstance2.removeListener(request);
                break;
            // Passes true to reportAdPreload, where the path for other instance types passes
            // false.
            case "destroy":
                adInstance2.destroyInstance();
                AdRequestReporter.reportAdPreload(request, "2", true);
                break;
            case "sendWinNotification":
                // Win and loss notifications, like load and isValid, return the instance's own
                // response instead of Response.SUCCESS.
                return adInstance2.sendWinNotification(appId, price);
            case "sendLossNotification":
                return adInstance2.sendLossNotification(appId, price, reason);
        }
        return Response.SUCCESS;
    }

}
