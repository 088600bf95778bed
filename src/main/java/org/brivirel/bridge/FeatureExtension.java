package org.brivirel.bridge;

/**
 * A feature a page calls: ExtensionManager hands each request to invoke, which answers with the
 * response of the action, or with null when the action answers later through the request's
 * callback. A feature overrides one of the hooks invoke reaches, in this order: invokeInner,
 * handleAction, handle (all on Request2), a(Request), a(an); each one left alone passes the request
 * on to the next, down to a(an), which answers that there is no such action. Its name comes from
 * getName, getFeatureName or a(), whichever it overrides.
 */
public abstract class FeatureExtension extends AbstractExtension {

    public String getName() {
        return getFeatureName();
    }

    public String getFeatureName() {
        return a();
    }

    public String a() {
        return null;
    }

    protected Response2 invoke(Request2 request) throws Exception {
        return invokeInner(request);
    }

    protected Response2 invokeInner(Request2 request) throws Exception {
        return handleAction(request);
    }

    protected Response2 handleAction(Request2 request) throws Exception {
        return handle(request);
    }

    protected Response2 handle(Request2 request) throws Exception {
        if (request instanceof Request) {
            return a((Request) request);
        }
        return a((an) request);
    }

    protected Response a(Request request) throws Exception {
        ao response = a((an) request);
        if (response == null || response instanceof Response) {
            return (Response) response;
        }
        return new Response(response.getCode(), response.getContent());
    }

    protected ao a(an request) throws Exception {
        return ao.f;
    }
}
