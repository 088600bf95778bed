package com.vivo.hybrid.privately;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response;
import org.brivirel.bridge.Response2;

public class VivoPrivateAbstractFeature extends FeatureExtension {

    /**
     * Fallback for subclasses. It is reached only after the signature check passes and hands the
     * request to the Request2 form, which the readable features override; its answer comes back
     * with the same code and content, without touching the callback.
     */
    public Response dispatch(Request request) throws Exception {
        Response2 response = dispatch((Request2) request);
        return new Response(response.getCode(), response.getContent());
    }

    public Response2 dispatch(Request2 request) throws Exception {
        return Response2.SUCCESS;
    }

    /*
     * dispatches the request only if the caller passes the platform signature check
     */
    @Override
    protected Response invokeRequest(Request request) throws Exception {
        if (PlatformSignatureChecker.getInstance().isPlatformSignature(request)) {
            return dispatch(request);
        } else {
            // report the denial through the callback as well, when there is one
            if (request.callback() != null) {
                request.callback().answer(new Response(804, "feature not permitted"));
            }
            return new Response(804, "feature not permitted");
        }
    }

    @Override
    public String featureName() {
        // Subclasses return their own string, such as "vivo.app".
        return null;
    }

}
