/*
 * Base for the private feature entries: every request first passes PermissionChecker, then goes to
 * dispatch, which subclasses override to route by action name.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.FeatureExtension;

/**
 * business feature entry abstract.
 */
public class VivoPrivateAbstractFeature extends FeatureExtension{
    @Override
    protected ApiResult handleRequest(ApiRequest request) throws Exception {
        if (PermissionChecker.getInstance().isAllowed(request)) {
            return dispatch(request);
        } else {
            // Refusal is reported twice, through the callback when one is present and as the
            // return value, both with code 804.
            if (request.getCallback() != null) {
                request.getCallback().callback(new ApiResult(804, "feature not permitted"));
            }
            return new ApiResult(804, "feature not permitted");
        }
    }

    /**
     * dispatch actions.
     */
    public ApiResult dispatch(ApiRequest request) throws Exception{
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return null;
    }
}
