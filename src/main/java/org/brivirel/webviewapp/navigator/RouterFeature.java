/*
 * Handles system.router bridge calls by turning each action into a WebPageManager navigation or
 * into closing the activity. handle rejects requests whose host is not a WebAppHost and answers
 * getLaunchOptionsSync directly. For other actions it maps the name to an index, then dispatches
 * on that index. Navigation actions return null because the page manager replies through the
 * request. Exit and unknown actions return SUCCESS at once.
 */
package org.brivirel.webviewapp.navigator;

import android.app.Activity;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.page.WebPageManager;
import org.json.JSONObject;

/**
 * implementation of system.router
 */
@Extensions({
    @Extension2(name = "navigateTo", results = @Parameter(name = "url")),
    @Extension2(name = "reLaunch", results = @Parameter(name = "url")),
    @Extension2(name = "redirectTo", results = @Parameter(name = "url")),
    @Extension2(name = "switchTab", results = @Parameter(name = "url")),
    @Extension2(name = "navigateBack", results = @Parameter(name = "delta")),
})
public class RouterFeature extends WebFeatureExtension {
    @Override
    protected Response2 handle(Request2 request) throws Exception {
        if (!(request.getHost() instanceof WebAppHost)) {
            return Response2.ERROR;
        }

        WebAppHost appHost = (WebAppHost) request.getHost();
        WebPageManager pageManager = appHost.getPageManager();

        String action = request.getAction();
        if ("getLaunchOptionsSync".equals(action)) {
            return getLaunchOptionsSync(request);
        }

        // Index -1 marks an unknown action; it matches no dispatch case and ends as SUCCESS.
        int index = -1;
        switch(action) {
            case "navigateTo":
                index = 0;
                break;
            case "redirectTo":
                index = 2;
                break;
            case "switchTab":
                index = 3;
                break;
            case "reLaunch":
                index = 1;
                break;
            case "navigateBack":
                index = 4;
                break;
            case "exit":
                index = 5;
                break;
            default:
                break;
        }

        switch(index) {
            case 0:
                pageManager.navigateTo(request);
                break;
            case 1:
                pageManager.reLaunch(request);
                break;
            case 2:
                pageManager.redirectTo(request);
                break;
            case 3:
                pageManager.switchTab(request);
                break;
            case 4:
                // delta is -1 when absent or not numeric; what that value means is left to
                // navigateBack.
                pageManager.navigateBack(request,
                    request.getParams().optInt("delta", -1));
                break;
            case 5:
                Activity activity = request.getHost().getActivity();
                // finish is skipped for an activity already finishing or destroyed, so a repeated
                // exit call does nothing more.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                }
                break;
        }

        // A navigation (0-4) is answered by the page manager through the request's callback.
        return index >= 0 && index <= 4 ? null : Response2.SUCCESS;
    }

    // The cast holds because handle checked the host type first. Returns ERROR when the launch
    // options serialize to null, otherwise a response carrying the JSON.
    private Response2 getLaunchOptionsSync(Request2 request) {
        WebAppHost appHost = (WebAppHost) request.getHost();
        JSONObject json = appHost.getHybridManager().getLaunchOptions().toJson();
        if (json == null) {
            return Response2.ERROR;
        }

        return new Response2(json);
    }

    @Override
    public String getName() {
        // Name by which bridge requests address this feature.
        return "system.router";
    }
}
