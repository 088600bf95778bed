/*
 * Dispatches bridge action requests about push subscriptions by action name. "subscribe",
 * "unsubscribe", "getstate" and "isRelationExist" go straight to SubscribeHelper or VMCSProxy. Any
 * other action must first pass PlatformSignatureChecker, after which "getSubscribeList" and
 * "getTemplateSample" are handed to SubscribeHelper. Every path that does not return 804 answers
 * SUCCESS at once, and any later result is left to those helpers.
 */
package com.vivo.hybrid.msgcenter;

import android.app.Activity;
import android.text.TextUtils;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.privately.PlatformSignatureChecker;

public class VivoPrivatePushFeature extends FeatureExtension {

    private static final String TAG = "VivoPrivatePushFeature";

    @Override
    protected ActionResponse invokeAction(ActionRequest request) throws Exception {
        String action = request.action();
        if ("subscribe".equals(action)) {
            Activity activity = request.hybridManager().getActivity();
            String type = getSubscribeTargetType(request);
            SubscribeHelper.SubscribeRequest subscribeRequest =
                    new SubscribeHelper.SubscribeRequest(
                            activity, request, null, "subscribeSourceRpk", type);
            SubscribeHelper.subscribe(subscribeRequest);
        } else if ("unsubscribe".equals(action)) {
            unsubscribe(request);
        } else if ("getstate".equals(action)) {
            getState(request);
        } else if ("isRelationExist".equals(action)) {
            isRelationExist(request);
        } else {
            // Reached for any action not listed above, including unknown ones. An unknown action
            // that passes the signature check does nothing and still returns ActionResponse(ActionResponse.SUCCESS).
            PlatformSignatureChecker platformChecker = PlatformSignatureChecker.getInstance();
            if (!platformChecker.isPlatformSignature(request)) {
                // When request.callback() is non-null, it is handed the 804 result before the refusal is
                // returned.
                if (request.callback() != null) {
                    request.callback().answer(new ActionResponse(804, "feature not permitted"));
                }
                return new ActionResponse(804, "feature not permitted");
            }

            // Reached only after the signature check has passed.
            if ("getSubscribeList".equals(action)) {
                SubscribeHelper.getSubscriptionList(request);
            } else if ("getTemplateSample".equals(action)) {
                SubscribeHelper.subscribeByTemplateId(request);
            }
        }

        return new ActionResponse(ActionResponse.SUCCESS);
    }

    /**
     * Only requests whose installedAppContext().packageName() is "com.quickapp.msg" read params; every other caller gets
     * "subscribeTargetRpk". For that caller, packageType "rpk" or "app" decides the type. A blank
     * packageType with a rpkPackage gives rpk, e.g. {"params":{"rpkPackage":"p"}}. Anything else,
     * including unparsable data, stays "subscribeTargetUnknown".
     */
    private String getSubscribeTargetType(ActionRequest request) {
        String subscribeType = "subscribeTargetUnknown";
        String targetType = "subscribeTargetRpk";
        if ("com.quickapp.msg".equals(request.installedAppContext().packageName())) {
            try {
                JSONObject dataJson = new JSONObject(request.rawParams());
                JSONObject jsonObject = dataJson.optJSONObject("params");
                if (jsonObject != null) {
                    String packageType = jsonObject.optString("packageType");
                    String rpkPackage = jsonObject.optString("rpkPackage");
                    if (TextUtils.isEmpty(packageType) && !TextUtils.isEmpty(rpkPackage)) {
                        subscribeType = "subscribeTargetRpk";
                    }
                    // optString yields an empty string for a missing key, so these equals calls
                    // never see null. An explicit "rpk" or "app" decides the type whatever
                    // rpkPackage holds.
                    if (packageType.equals("rpk")) {
                        subscribeType = "subscribeTargetRpk";
                    } else if (packageType.equals("app")) {
                        subscribeType = "subscribeTargetApp";
                    }
                }

            } catch (Exception e) {
                Logger.warn(TAG, "get subscribe target type fail.");
            }
            // Assigned after the try, so for this caller a parse failure still replaces the rpk
            // default with "subscribeTargetUnknown".
            targetType = subscribeType;
        }
        return targetType;
    }

    private void unsubscribe(ActionRequest request) throws JSONException {
        // Only the request and the final argument are set; this passes 0 where isRelationExist
        // passes 1. A JSONException propagates out of invokeAction.
        SubscribeHelper.SubscribeTask task = new SubscribeHelper.SubscribeTask(request, null,
                null, null, 0, 0);
        SubscribeHelper.sendUnsubscribeRequest(task, false);
    }

    private void getState(ActionRequest request) {
        // Uses the activity from the request's hybridManager to get the proxy instance.
        VMCSProxy proxy = VMCSProxy.getInstance(request.hybridManager().getActivity());
        proxy.checkFakeNotifySupport(request);
    }

    private void isRelationExist(ActionRequest request) throws JSONException {
        // Same task shape as unsubscribe except that the final argument is 1.
        SubscribeHelper.SubscribeTask task = new SubscribeHelper.SubscribeTask(request, null,
                null, null, 0, 1);
        SubscribeHelper.sendRelationExistRequest(task, false);
    }

    @Override
    public String featureName() {
        return "system.vivopush";
    }
}
