/*
 * Routes "service.account" bridge calls by action name. Five of the six actions go to one
 * AccountProxy owned by this feature, and the provider action answers at once with the device
 * brand. A recognized action ends with SUCCESS once its handler returns without throwing. An
 * unknown action is logged and answered with NO_ACTION.
 */
package org.brivirel.features.service.account;

import com.vivo.hybrid.common.Brand;
import com.vivo.hybrid.logging.Logger;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;

public class Account extends FeatureExtension {
    private static final String FEATURE_NAME = "service.account";
    private static final String ACTION_AUTHORIZE = "authorize";
    private static final String ACTION_PROFILE = "getProfile";
    private static final String ACTION_PROVIDER = "getProvider";
    private static final String ACTION_IS_LOGIN = "isLogin";
    private static final String ACTION_GET_PHONE_NUMBER = "getPhoneNumber";
    private static final String ACTION_GET_PHONE_NUMBER_SILENCE = "getPhoneNumberSilence";

    /**
     * One proxy per feature instance, shared by every request this feature receives.
     */
    private AccountProxy accountHandler = new AccountProxy();

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    // Exposes the inherited protected value to other classes of this package.
    static int getFeatureFlag() {
        return getRequestBaseCode();
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        // Calling equals on the constant keeps a null action from throwing; a null action falls
        // through to the unsupported branch.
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
        } else if (ACTION_GET_PHONE_NUMBER_SILENCE.equals(action)) {
            accountHandler.requestPhoneNumberByState(request);
        } else {
            Logger.e("Account", "unsupport action:" + action);
            return Response2.NO_ACTION;
        }
        return Response2.SUCCESS;
    }
}
