/*
 * Serves feed-ad bridge requests: it finds the FeedAdInstance registered under the request's
 * instance id, then runs "load" or "destroy" on it, and any other action just returns success. A
 * load first refuses non-phone devices and blacklisted packages, reporting each refusal through
 * AdReporter. It then hands off to loadAdList when the params carry adCount, and to loadAd
 * otherwise. Load results reach the caller through the request's callback, so most branches return
 * Response2.SUCCESS as the immediate reply.
 */
package com.vivo.hybrid.ad.feed;

import android.content.Context;

import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.ad.feed.report.AdReporter;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.InstanceManager;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.features.ad.BaseAd;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.model.AppInfo;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;
import org.brivirel.source.AppSource;
import org.json.JSONObject;

public class FeedAd extends BaseAd {

    public FeedAd() {
    }

    @Override
    protected Response2 handleRequest(Request2 request) throws Exception {
        String action = request.getAction();
        // Without a registered instance the request fails at once with CODE_FEATURE_ERROR, and no
        // callback is made.
        FeedAdInstance control = (FeedAdInstance) InstanceManager.getInstance().get(request.getInstanceId());
        if (control == null) {
            return new Response2(Response2.CODE_FEATURE_ERROR, "no such feedAd instance");
        }

        JSONObject params = request.getJsonParams();
        // optString gives an empty string when adId is absent; only the destroy branch uses it.
        String adId = params.optString("adId");
        String pagePath = null;
        Context context = null;
        AppInfo appInfo = null;
        ApplicationContext2 requestContext = request.getApplicationContext();
        // With no application context, appInfo and context stay null, and a load then stops at the
        // check below.
        if (requestContext != null) {
            appInfo = requestContext.getAppInfo();
            context = requestContext.getContext();
        }
        if ("load".equals(action)) {

            if (!AdRemoteControlUtils.isPhoneDeviceType()) {
                StringBuffer msg = new StringBuffer();
                final String commMsg = "ad service is not supported by the platform";
                msg.append("FeedAd ACTION_LOAD:").append(commMsg);
                AdReporter.reportPathResult(context, "", appInfo, null, control.getAdId(), msg.toString());
                // Here the error is both sent to the callback and returned as the direct reply.
                Response2 response = new Response2(Response2.CODE_FEATURE_ERROR, commMsg);
                request.getCallback().callback(response);
                return response;
            }

            if (appInfo == null || context == null) {
                // Without app info or a context the load is skipped, and success is returned
                // without a callback.
                return Response2.SUCCESS;
            }

            String source = System.getProperty("runtime.source");
            // The parsed source is only passed into the blacklist report.
            AppSource appSource = AppSource.parse(source);

            // pagePath is only used in the blacklist report; it stays null when there is no root
            // view or current page.
            RootView rootView = (RootView) request.getView().getWebView();
            if (rootView != null) {
                Page currentPage = rootView.getCurrentPage();
                if (currentPage != null) {
                    pagePath = currentPage.getPath();
                }
            } else {
                Logger.d("FeedAd", "rootView is null");
            }

            boolean isInBlacklist = AdRemoteControlUtils.isInFeedAdBlacklist(context, appInfo.getPackageName());
            //黑名单管控
            if (isInBlacklist) {
                StringBuffer msg = new StringBuffer();
                final String commMsg = context.getResources().getString(R.string.vivo_ad_feed_ad_permission_denied_error_message);
                msg.append("FeedAd ACTION_LOAD:").append(commMsg);
                AdReporter.reportPathResult(context, pagePath, appInfo, (org.brivirel.e.LaunchSource) appSource, control.getAdId(), msg.toString());
                // The denial goes to the callback with code 1006 and the same resource message.
                request.getCallback().callback(new Response2(1006,
                        context.getResources().getString(R.string.vivo_ad_feed_ad_permission_denied_error_message)));
                return Response2.SUCCESS;
            }
            Object adCount = params.opt("adCount");

            // Any non-null adCount, whatever its type, goes to loadAdList, which checks the type
            // and the 1 to 3 range itself.
            if (adCount != null) {
                control.loadAdList(request.getCallback(), adCount);
                return Response2.SUCCESS;
            }
            control.loadAd(request.getCallback());
            return Response2.SUCCESS;
        } else if ("destroy".equals(action)) {
            control.destroyByAdId(request.getCallback(), adId);
        }
        return Response2.SUCCESS;
    }


    @Override
    public String getName() {
        return "service.ad.feed";
    }

    @Override
    public boolean isBuiltIn() {
        return true;
    }

}
