/*
 * Serves the rewarded video feature's bridge actions by looking up the ad object for the request's
 * instance id and calling it. A RewardedVideoAdInstance2 goes to dispatchToAd, which reads ad id,
 * unit id, channel, price and reason from the JSON parameters. Any other instance takes the older
 * switch in invokeAction. Load and show results travel through the request callback, while isValid
 * and the win and loss notifications return the instance's own response.
 */
package com.vivo.hybrid.ad;

import com.vivo.hybrid.ad.instance.RewardedVideoAdInstance;
import com.vivo.hybrid.ad.instance.RewardedVideoAdInstance2;
import com.vivo.hybrid.ad.report2.AdErrorReporter;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdRequestReporter;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.FeatureInstances;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.json.JSONObject;

public class RewardedVideoAd extends org.brivirel.features.ad.RewardedVideoAd {
    @Override
    protected ActionResponse invokeAction(ActionRequest request) throws Exception {
        String action = request.action();
        String adWrapperInstanceId = request.instanceId();
        org.brivirel.features.ad.b.RewardedVideoAdFeatureInstance rewardedVideoAdInstance = (org.brivirel.features
                .ad.b.RewardedVideoAdFeatureInstance) FeatureInstances.getManager().getInstance(adWrapperInstanceId);
        // A missing instance is reported with type code "3" only for load and show; every other
        // action just gets the error response.
        if (rewardedVideoAdInstance == null) {
            if ("load".equals(action)) {
                AdErrorReporter.reportAdFailure(request, "no such rewardedVideoAd instance", "3");
            } else if ("show".equals(action)) {
                AdEventReporter.reportPageEvent((org.brivirel.bridge.Request2) request, "no such rewardedVideoAd instance", "3");
            }
            return new ActionResponse(ActionResponse.CODE_FEATURE_ERROR,
                    "no such rewardedVideoAd instance");
        }

        if (rewardedVideoAdInstance instanceof RewardedVideoAdInstance2) {
            RewardedVideoAdInstance2 rewardedVideoAdInstance2 = (RewardedVideoAdInstance2) rewardedVideoAdInstance;
            // A disabled instance of this kind answers success without doing anything, so the page
            // sees no error.
            if (rewardedVideoAdInstance2.isEnabled()) {
                return dispatchToAd(rewardedVideoAdInstance2, action, request);
            }
            return ActionResponse.SUCCESS;
        }

        switch (action) {
            case "load":
                rewardedVideoAdInstance.load(request.callback());
                // The instance answers load and show through the request's callback, so the call
                // itself answers nothing.
                return null;
            case "show":
                rewardedVideoAdInstance.show(request.callback());
                return null;
            case "destroy":
                rewardedVideoAdInstance.destroyInstance();
                // This path reports the preload with false; dispatchToAd reports it with true.
                AdRequestReporter.reportAdPreload(request, "3", false);
                break;
            case "getAppStatus":
                // Only RewardedVideoAdInstance offers getAppDownloadState; for any other type
                // nothing is called and success is still returned.
                if (rewardedVideoAdInstance instanceof RewardedVideoAdInstance)
                    ((RewardedVideoAdInstance) rewardedVideoAdInstance).getAppDownloadState(request.callback());
                break;
            // 事件统一监听实现
            case "onClick":
            case "onStatusChanged":
            case "onLoad":
            case "onClose":
            case "onError":
                // The on and off forms of all five events are each handled by a single call that
                // receives the whole request.
                rewardedVideoAdInstance.addListener(request);
                break;
            case "offClick":
            case "offStatusChanged":
            case "offLoad":
            case "offClose":
            case "offError":
                rewardedVideoAdInstance.removeListener(request);
                break;
            // Unknown actions fall through to success, not an error.
            default:
                break;
        }
        return ActionResponse.SUCCESS;
    }

    /**
     * Unlike the older path, load and show here return success at once, while their outcome still
     * arrives through the callback.
     */
    public ActionResponse dispatchToAd(RewardedVideoAdInstance2 rewardedVideoAd, String action, ActionRequest request) {
        JSONObject actionObject = null;
        try {
            actionObject = request.jsonParams();
        } catch (Exception e) {
            Logger.e("RewardedVideoAd", e.getMessage());
            // A parameter failure surfaces as an IllegalArgumentException wrapping the cause, so
            // no action runs with default parameters.
            throw new IllegalArgumentException(e);
        }
        // Missing keys give empty strings and zero, not errors: parameters
        // {"adid":"a1","price":120} give adid a1, an empty unit id and channel, win 120 and lose
        // 0.
        String adid = actionObject.optString("adid");
        String adUnitId = actionObject.optString("adUnitId");
        String key = actionObject.optString("channel");
        int win = actionObject.optInt("price");
        int lose = actionObject.optInt("reason");
        switch (action) {
            case "load":
                // The callback is cast to Callback2, so a request carrying another callback type
                // throws ClassCastException here.
                rewardedVideoAd.load((org.brivirel.bridge.Callback2) request.callback(), adUnitId, key);
                break;
            case "show":
                rewardedVideoAd.show((org.brivirel.bridge.Callback2) request.callback(), adid);
                break;
            case "isValid":
                // isValid and the two notifications return the instance's response directly
                // instead of the generic success.
                return rewardedVideoAd.isValid(adid);
            case "destroy":
                rewardedVideoAd.destroyInstance();
                AdRequestReporter.reportAdPreload(request, "3", true);
                break;
            case "sendWinNotification":
                return rewardedVideoAd.sendWinNotification((org.brivirel.bridge.Callback2) request.callback(), adid, win);
            case "sendLossNotification":
                // A loss notice carries both the price and the reason code read above.
                return rewardedVideoAd.sendLossNotification((org.brivirel.bridge.Callback2) request.callback(), adid, win, lose);
            case "getAppStatus":
                rewardedVideoAd.getAppDownloadState(adid, (org.brivirel.bridge.Callback2) request.callback());
                break;
            case "onClick":
            case "onStatusChanged":
            case "onLoad":
            case "onClose":
            case "onError":
                rewardedVideoAd.addListener(request);
                break;
            case "offClick":
            case "offStatusChanged":
            case "offLoad":
            case "offClose":
            case "offError":
                rewardedVideoAd.removeListener(request);
                break;
            default:
                break;
        }
        return ActionResponse.SUCCESS;
    }

    @Override
    public boolean d_() {
        return true;
    }

    @Override
    public String featureName() {
        return "service.ad.rewardedVideo";
    }
}
