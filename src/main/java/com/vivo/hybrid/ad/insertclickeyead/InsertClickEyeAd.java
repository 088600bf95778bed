/*
 * Dispatches bridge requests for the service.ad.insertclickeyead feature to the
 * InsertClickEyeAdImpl instance registered under the request's instance id. The load and show
 * actions pass along the app info, a launch source parsed from a system property and the current
 * time. The on/off actions register or remove the request as a listener, and getAppStatus goes to
 * invokeInner.
 */
package com.vivo.hybrid.ad.insertclickeyead;

import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.FeatureInstances;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.e.LaunchSource;
import org.brivirel.features.ad.BaseAd;
import org.brivirel.model.BaseAppInfo;

public class InsertClickEyeAd extends BaseAd {

    @Override
    protected ActionResponse invokeAction(ActionRequest request) throws Exception {

        // A missing instance is the only case reported as an error, and it returns
        // CODE_FEATURE_ERROR before the action is even read.
        InsertClickEyeAdImpl impl = (InsertClickEyeAdImpl) FeatureInstances.getManager().getInstance(request.instanceId());
        if (impl == null) {
            return new ActionResponse(ActionResponse.CODE_FEATURE_ERROR, "no such insertclickeyead instance");
        }
        String action = request.action();
        Logger.debug("InsertClickEyeAd" , "invokeInner action= " + action);
        switch (action) {
            case "load":
                // load gets only request.hybridManager().getActivity(), while show gets the whole request. Both get the
                // current time in milliseconds.
                impl.load(request.hybridManager().getActivity(), getAppInfo(request),getSourceType(),System.currentTimeMillis());
                break;
            case "show":
                impl.show(request, getAppInfo(request),getSourceType(),System.currentTimeMillis());
                break;
            case "onLoad":
            case "onClose":
            case "onError":
            case "onClick":
                impl.addListener(request);
                break;
            case "offLoad":
            case "offClose":
            case "offError":
            case "offClick":
                impl.removeListener(request);
                break;
            case "getAppStatus":
                impl.invokeInner(request);
                break;
            // Unrecognised actions do nothing and, like every handled action, fall through to
            // SUCCESS; results of the impl calls are not reflected in the response.
            default:
                break;
        }

        return ActionResponse.SUCCESS;
    }


    private BaseAppInfo getAppInfo(ActionRequest request) {
        // Stays null when the request has no installed app context, and that null is then passed
        // on to load or show.
        BaseAppInfo appInfo = null;
        InstalledAppContext appContext = request.installedAppContext();
        if (appContext != null) {
            appInfo = appContext.appInfo();
        }
        return appInfo;
    }

    private LaunchSource getSourceType(){
        return  LaunchSource.parseSource(System.getProperty("runtime.source"));
    }

    @Override
    public String featureName() {
        return "service.ad.insertclickeyead";
    }

    @Override
    public boolean d_() {
        return true;
    }
}
