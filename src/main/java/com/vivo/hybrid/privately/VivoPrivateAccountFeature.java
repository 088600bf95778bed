/*
 * Routes the four "vivo.account" actions to the matching AccountHandler static calls. It runs only
 * once the inherited invokeRequest has passed the platform signature check. The returned Response
 * is a fresh success code whichever action was sent.
 */
package com.vivo.hybrid.privately;

import com.vivo.hybrid.privately.bridge.AccountHandler;

import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;

public class VivoPrivateAccountFeature extends VivoPrivateAbstractFeature {

    private static String TAG = VivoPrivateAccountFeature.class.getSimpleName();

    @Override
    public String featureName() {
        return "vivo.account";
    }

    @Override
    public Response dispatch(Request request) {
        switch (request.action()) {
            case "isLogin":
                AccountHandler.queryLoginStatus(request);
                break;
            case "login":
                AccountHandler.login(request);
                break;
            case "getProfile":
                AccountHandler.getProfile(request);
                break;
            case "toAccountPage":
                AccountHandler.toVivoAccount(request);
                break;
            // An unknown action calls no handler and still gets the success Response below.
            default:
                break;
        }
        return new Response(Response.SUCCESS);
    }
}
