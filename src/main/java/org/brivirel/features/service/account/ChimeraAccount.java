/*
 * Offers the same account service under the name "service.account" for the webview feature
 * hierarchy, using prefixed action names such as "accountAuthorize". Dispatch mirrors Account: a
 * private AccountProxy handles authorization, profile, login status and phone number, and the
 * provider action returns the device brand directly. Any other action yields NO_ACTION. Unlike
 * Account, there is no silent phone-number action here.
 */
package org.brivirel.features.service.account;

import com.vivo.hybrid.common.Brand;
import com.vivo.hybrid.logging.Logger;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;

/**
 * Every name declared in this annotation equals one of the ACTION_ constants below, and
 * invokeInner matches incoming actions against those constants, so the two lists are kept in step
 * by hand.
 */
@Extensions({
        @Extension2(
                name = "accountAuthorize",
                permissions = {"state", "code", "accessToken", "tokenType", "expiresIn", "scope"},
                results = {
                        @Parameter(name = "type"),
                        @Parameter(name = "redirectUri"),
                        @Parameter(name = "scope"),
                        @Parameter(name = "state")
                }),
        @Extension2(name = "getAccountProvider"),
        @Extension2(
                name = "getAccountProfile",
                permissions = {"openid", "id", "unionid", "nickname", "avatar"},
                results = @Parameter(name = "token")),
        @Extension2(name = "isAccountLogin", permissions = {"isLogin"}),
        @Extension2(
                name = "getAccountPhoneNumber",
                permissions = {"phoneNumber"},
                results = {@Parameter(name = "encrypt")}),
})
public class ChimeraAccount extends org.brivirel.webviewfeature.Account {
    private static final String FEATURE_NAME = "service.account";
    private static final String ACTION_AUTHORIZE = "accountAuthorize";
    private static final String ACTION_PROFILE = "getAccountProfile";
    private static final String ACTION_PROVIDER = "getAccountProvider";
    private static final String ACTION_IS_LOGIN = "isAccountLogin";
    private static final String ACTION_GET_PHONE_NUMBER = "getAccountPhoneNumber";

    // This proxy instance is separate from the one in Account and serves every request made to
    // this feature object.
    private AccountProxy accountHandler = new AccountProxy();

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        // The comparison is on the constant, so a null action cannot throw and ends in the
        // unsupported branch.
        if (ACTION_AUTHORIZE.equals(action)) {
            accountHandler.invokeAuth(request);
        } else if (ACTION_PROFILE.equals(action)) {
            accountHandler.getProfile(request);
        } else if (ACTION_PROVIDER.equals(action)) {
            return new Response2(Brand.getBrand());
        } else if (ACTION_IS_LOGIN.equals(action)) {
            accountHandler.replyLoginStatus(request);
        } else if (ACTION_GET_PHONE_NUMBER.equals(action)) {
            accountHandler.requestPhoneNumber(request);
        } else {
            Logger.e("ChimeraAccount", "unsupport action:" + action);
            return Response2.NO_ACTION;
        }
        return Response2.SUCCESS;
    }
}
