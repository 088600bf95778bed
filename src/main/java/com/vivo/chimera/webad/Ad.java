/*
 * Handles the web ad bridge actions. On phone devices it answers provider and personal-recommend
 * queries itself. For interstitial and rewarded video creation it checks the params and fills an
 * AdRequestBuilder from the installed app's package, version code and launch source. It then
 * builds the matching WebAdInstance and registers it with WebAdRegistry. On any other device type
 * each request goes to the superclass, and subclasses can override the two create methods to
 * supply other instances.
 */
package com.vivo.chimera.webad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.chimera.webad.request.BaseAdRequest;
import com.vivo.chimera.webad.instance.InsertAdInstance;
import com.vivo.chimera.webad.instance.RewardedVideoAdInstance;
import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.common.Brand;
import com.vivo.hybrid.common.ad.AdHelper;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.webviewapp.bridge.WebAdRegistry;
import org.brivirel.webviewfeature.webad.b.WebAdInstance;
import org.json.JSONObject;

public class Ad extends org.brivirel.webviewfeature.webad.Ad {

    @Override
    protected ActionResponse invokeAction(ActionRequest request) throws Exception {
        // A null request is rejected before the device-type check, so the superclass never
        // receives one.
        if (request == null) {
            return new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "native error, for request can not be null");
        }

        // Off phones nothing below runs, so getProvider and isCanPersonalRecommend are also
        // answered by the superclass there.
        if (!AdRemoteControlUtils.isPhoneDeviceType()) {
            return super.invokeAction(request);
        }

        String action = request.action();
        // These two actions need no params, so they are answered before the params and adUnitId
        // checks.
        if ("getProvider".equals(action)) {
            return getProvider();
        } else if ("isCanPersonalRecommend".equals(action)) {
            return checkPersonalRecommend(request);
        }

        JSONObject params = request.jsonParams();
        if (params == null) {
            return new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "request params can not be null");
        }

        // optString gives an empty string for a missing key, so a missing adUnitId and an empty
        // one both fail here.
        String adUnitId = params.optString("adUnitId");
        if (TextUtils.isEmpty(adUnitId)) {
            return new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "adUnitId can not be empty");
        }

        // channel may be empty; InsertAdRequest and VideoAdRequest only pass it to the ad manager
        // when it is non-empty.
        String channel = params.optString("channel");
        Activity activity = request.hybridManager().getActivity();
        WebAdInstance callback = null;

        BaseAppInfo appInfo = request.installedAppContext().appInfo();
        if (appInfo != null) {
            BaseAdRequest.AdRequestBuilder builder = new BaseAdRequest.AdRequestBuilder()
                    .setGamePackageName(appInfo.getPackage())
                    .setGameVersionCode(appInfo.getVersionCode())
                    .setAdUnitId(adUnitId)
                    .setChannel(channel);
            // When the runtime.source property does not parse to a LaunchSource, entry package and
            // from type stay unset on the builder.
            final org.brivirel.e.LaunchSource appSource = org.brivirel.e.LaunchSource.parseSource(System.getProperty("runtime.source"));
            if (appSource != null) {
                builder.setEntryPackage(appSource.getPackageName())
                .setFromType(appSource.getType());
            }
            if ("createInterstitialAd".equals(action)) {
                callback = this.createInterstitialAd(activity, builder);
            } else if ("createRewardedVideoAd".equals(action)) {
                // A rewarded video needs its host to be the webviewapp BackPressHybridManager type.
                // If it is not, ActionResponse.ERROR is returned and no instance is created.
                if (!(request.hybridManager() instanceof org.brivirel.webviewapp.bridge.BackPressHybridManager)) {
                    return ActionResponse.ERROR;
                }
                callback = this.createRewardedVideoAd((org.brivirel.webviewapp.bridge.BackPressHybridManager) request.hybridManager(), activity, builder);
            } else {
                // An unknown action leaves callback null, so the reply below is ActionResponse.NO_ACTION.
                org.brivirel.webviewapp.h.WebAppLog.debug("ad", "unknow action, action= " + action);
            }
            // The value register returns for the instance becomes the response payload the page
            // receives.
            if (callback != null) {
                return new ActionResponse(WebAdRegistry.getInstance().register(callback));
            } else {
                return ActionResponse.NO_ACTION;
            }
        }

        // Reached only when appInfo is null, whatever the action, so an unknown action gets this
        // error rather than NO_ACTION.
        return new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "appInfo is unavailable");

    }

    /**
     * Default hook for the interstitial action; it passes the builder on so the instance can build
     * its request params.
     */
    protected WebAdInstance createInterstitialAd(Activity activity, BaseAdRequest.AdRequestBuilder builder) {
        return new InsertAdInstance(activity, builder);
    }

    /**
     * The rewarded instance takes the host manager as well, which is why invokeAction requires the
     * BackPressHybridManager type first.
     */
    protected WebAdInstance createRewardedVideoAd(org.brivirel.webviewapp.bridge.BackPressHybridManager host,
                                        Activity activity,
                                        BaseAdRequest.AdRequestBuilder builder) {
        return new RewardedVideoAdInstance(host, activity, builder);
    }

    @Override
    protected ActionResponse getProvider() {
        return new ActionResponse(Brand.getBrand());
    }

    /**
     * Answers true whenever the app context, app info, Android context or package name is missing
     * or empty; otherwise it answers with AdHelper.canPersonalRecommend for that package.
     */
    private ActionResponse checkPersonalRecommend(ActionRequest request) {
        InstalledAppContext appContext = request.installedAppContext();
        if (appContext != null) {
            BaseAppInfo appInfo = appContext.appInfo();
            Context context = appContext.context();
            if (appInfo != null && context != null) {
                String packageName = appInfo.getPackage();
                if (!TextUtils.isEmpty(packageName)) {
                    return new ActionResponse(AdHelper.canPersonalRecommend(context, packageName));
                }
            }
        }
        return new ActionResponse(true);
    }

}
