/*
 * Routes a game's game.authDialog actions to the GameOnAuthDialogHelper singleton. The two "on"
 * actions register the request so that it is answered when the helper's dialog status matches, and
 * the two "off" actions remove that registration. Each action is first mapped to one of the
 * helper's dialog constants, and that constant only picks which helper method is called.
 */
package com.vivo.hybrid.game.feature.manager;

import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

/**
 * 游戏对接监听登录弹窗的Feature
 */
public class GameOnAuthDialogFeature extends CallbackHybridFeature {
    protected static final String FEATURE_NAME = "game.authDialog";
    public static final String EVENT_ON_AUTH_DIALOG_CLOSE = "onAuthDialogClose";
    public static final String EVENT_OFF_AUTH_DIALOG_CLOSE = "offAuthDialogClose";
    public static final String EVENT_ON_AUTH_DIALOG_SHOW = "onAuthDialogShow";
    public static final String EVENT_OFF_AUTH_DIALOG_SHOW = "offAuthDialogShow";





    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        // An action that matches none of the four names keeps -1, reaches no case in the second
        // switch, and still returns SUCCESS.
        int type = -1;
        switch (action) {
            case EVENT_ON_AUTH_DIALOG_SHOW:
                type =  GameOnAuthDialogHelper.ON_LOGIN_DIALOG_SHOW;
                break;
            case EVENT_OFF_AUTH_DIALOG_SHOW:
                type =  GameOnAuthDialogHelper.ON_REALNAME_DIALOG_SHOW;
                break;
            case EVENT_ON_AUTH_DIALOG_CLOSE:
                type =  GameOnAuthDialogHelper.ON_LOGIN_DIALOG_CLOSE;
                break;
            case EVENT_OFF_AUTH_DIALOG_CLOSE:
                type =  GameOnAuthDialogHelper.ON_REALNAME_DIALOG_CLOSE;
                break;
        }
        switch (type) {
            case GameOnAuthDialogHelper.ON_LOGIN_DIALOG_SHOW:
            case GameOnAuthDialogHelper.ON_LOGIN_DIALOG_CLOSE:
                // The helper keeps this request and may answer it at once if a matching dialog
                // status is already set.
                GameOnAuthDialogHelper.getInstance().handleEventRequest(action, request);
                break;
            case GameOnAuthDialogHelper.ON_REALNAME_DIALOG_SHOW:
            case GameOnAuthDialogHelper.ON_REALNAME_DIALOG_CLOSE:
                // Off actions land here and only unregister; the callback of the off request
                // itself is never called.
                GameOnAuthDialogHelper.getInstance().removeEventRequest(action, request);
                break;
        }
        return Response.SUCCESS;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    public void dispose() {

    }
}
