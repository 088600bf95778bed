/*
 * Routes the four account actions to AccountHandler after the base class has allowed the request.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.AccountHandler;

/**
 * account entry.
 */
public class VivoPrivateAccountFeature extends VivoPrivateAbstractFeature {
    private static String className = "VivoPrivateAccountFeature";

    @Override
    public ApiResult dispatch(ApiRequest request) {
        String action = request.getAction();
        // Switching on a String throws NullPointerException if the action is null; unknown actions
        // fall to default and still return SUCCESS.
        switch (action) {
            case "isLogin":
                AccountHandler.checkLogin(request);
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
            default:
                break;
        }
        // The handlers' own outcomes are not reflected here; SUCCESS comes back whenever the
        // handler call returns without throwing.
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.account";
    }
}
