/*
 * Answers a remote request to start a game with offscreen rendering. After a privacy check and a
 * jump-intercept check, it chooses which render service the caller should bind to and returns the
 * binding details as JSON. The launcher type comes from CheckOfsLauncherTypeResponse for an
 * outside source and is 1 otherwise. Without keep-alive, GameAliveManager stops any running
 * process of the game, and its return value decides which of two service slots is returned and
 * which is marked pending.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.jumpswitch.JumpSwitchBlocker;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.GameAliveManager;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import org.json.JSONException;
import org.json.JSONObject;

@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class StartOffscreenGameResponse extends Response {
    /**
     * Game0 and Game1 take turns for launches without keep-alive; the AL service is returned only
     * for keep-alive launches.
     */
    private static final String BIND_MESSENGER_SERVICE_COMPONENT_NAME_CLS0 =
            "com.vivo.hybrid.game.plugin.offscreen.OffscreenRenderService$Game0";
    private static final String BIND_MESSENGER_SERVICE_COMPONENT_NAME_CLS1 =
            "com.vivo.hybrid.game.plugin.offscreen.OffscreenRenderService$Game1";
    private static final String BIND_MESSENGER_SERVICE_COMPONENT_NAME_CLSAL0 =
            "com.vivo.hybrid.game.plugin.offscreen.OffscreenRenderALService$GameAL0";

    private static final String BIND_SERVICE_ACTION = "com.vivo.hybrid.game.offscreen.action.Render";

    private static final String HYBRID_PKG_NAME = "com.vivo.hybrid";

    public StartOffscreenGameResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void startOffscreenGame(@RemoteParam(key = "appId", paramType = 1) String appId,
                                   @RemoteParam(key = "isKeepLive", paramType = 3) boolean alive,
                                   @RemoteParam(key = "sourcePkg", paramType = 1) String sourcePkg,
                                   @RemoteParam(key = "sourceType", paramType = 1) String sourceType,
                                   @RemoteParam(key = "startUp", paramType = 2) int startUp) {
        // Without privacy consent, the privacy guide is opened and the caller gets an empty string
        // instead of binding details.
        if (!HybridUtils.isPrivacyAgreedCompat(getContext())) {
            HybridUtils.startPrivacyGuide(getContext(), "");
            callback(0, "");
            return;
        }
        String callingPkg = getRequest().getClientPkg();
        // The calling package overrides the claimed sourcePkg unless z.a(callingPkg) is true or
        // the caller is the hybrid package itself.
        if (!z.a(callingPkg) && !HYBRID_PKG_NAME.equals(callingPkg)) {
            sourcePkg = callingPkg;
        }
        Source source = new Source();
        source.setPackageName(sourcePkg);
        source.setType(sourceType);
        boolean isInterceptGAstartup = JumpSwitchBlocker.shouldIntercept(getContext(), source, appId, HYBRID_PKG_NAME.equals(sourcePkg));
        // An intercepted launch returns without calling back, so the caller gets no reply.
        if (isInterceptGAstartup) {
            return;
        }
        String bindServiceClass = BIND_MESSENGER_SERVICE_COMPONENT_NAME_CLS0;
        boolean isRealKeepLiveMode = true;
        int launchType;
        // Control info is loaded before the launcher type is read, and only for an outside source
        // package.
        if (!z.a(sourcePkg) && !HYBRID_PKG_NAME.equals(sourcePkg)) {
            CheckOfsLauncherTypeResponse.loadOfsLauncherControlInfo(getContext(), sourcePkg, sourceType, startUp);
            launchType = CheckOfsLauncherTypeResponse.getOfsLauncherType(getContext(), sourcePkg, sourceType, startUp);
        } else {
            launchType = 1;
        }
        if (alive) {
            bindServiceClass = BIND_MESSENGER_SERVICE_COMPONENT_NAME_CLSAL0;
        } else {
            // If stopGameProcess returns 0, slot 1 is marked pending and Game1 is returned. If it
            // returns 1, slot 0 is marked pending and Game0 stays. Any other value keeps Game0
            // with nothing marked pending.
            final int prevalue = GameAliveManager.getInstance().stopGameProcess(getContext(), appId);
            if (prevalue == 0) {
                GameAliveManager.getInstance().setPendingGame(1, appId);
                bindServiceClass = BIND_MESSENGER_SERVICE_COMPONENT_NAME_CLS1;
            } else if (prevalue == 1) {
                GameAliveManager.getInstance().setPendingGame(0, appId);
            }
            // Every launch without keep-alive is reported with isRealKeepLiveMode false.
            isRealKeepLiveMode = false;
        }
        JSONObject responseJson = new JSONObject();
        try {
            responseJson.put("launcherType", launchType);
            responseJson.put("bindPkg", HYBRID_PKG_NAME);
            responseJson.put("bindServiceAction", BIND_SERVICE_ACTION);
            responseJson.put("bindServiceClass", bindServiceClass);
            responseJson.put("isRealKeepLiveMode", isRealKeepLiveMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback(0, responseJson.toString());
    }
}
