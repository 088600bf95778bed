package com.vivo.hybrid.privately;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;

public class VivoPrivateAbstractFeature extends FeatureExtension {

    /**
     * Fallback for subclasses. It is reached only after the signature check passes, and it returns
     * Response.a without touching the callback.
     */
    public Response dispatch(Request request) throws Exception {
        return new Response(Response.a);
    }

    /*
     * dispatches the request only if the caller passes the platform signature check
     */
    @Override
    protected Response a(Request request) throws Exception {
        if (PlatformSignatureChecker.getInstance().isPlatformSignature(request)) {
            return dispatch(request);
        } else {
            // report the denial through the callback as well, when there is one
            if (request.d() != null) {
                request.d().a(new Response(804, "feature not permitted"));
            }
            return new Response(new Response(200, "feature not permitted"));
        }
    }

    @Override
    public String a() {
        // Subclasses return their own string, such as "vivo.app".
        return null;
    }

}
