package org.brivirel.vcard.features.websocket;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.NativeInstanceRegistry;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.render.jsruntime.serialize.JsParams;

/**
 * system.websocketfactory of a card: create {url, header, protocols} connects a socket through
 * the web-view WebSocket feature's connectSocket and answers the card's system.websocket instance
 * of it.
 */
public class WebSocketFactory extends HandOnFeature {

    public WebSocketFactory() {
        super(WebSocket.SOCKETS);
    }

    @Override
    public String getName() {
        return "system.websocketfactory";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        return "connectSocket";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        // create answers by its return only: the feature's callback of the connect is no answer
        request.setCallback(null);
        return super.invoke(request);
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if (!(response.getContent() instanceof Integer)) {
            return super.toCardResponse(request, response);
        }
        WebSocket.Instance instance = new WebSocket.Instance((Integer) response.getContent());
        JsParams created = NativeInstanceRegistry.getInstance().createInstance(null, instance);
        instance.instanceId = Integer.parseInt(created.getValue("instId"));
        return new BridgeResponse(created);
    }

    @Override
    public void release(boolean destroy) {
        // the sockets are the process's, each closed with its card instance
    }
}
