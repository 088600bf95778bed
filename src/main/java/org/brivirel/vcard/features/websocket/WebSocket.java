package org.brivirel.vcard.features.websocket;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.NativeInstanceRegistry;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.webviewapp.bridge.FeatureRegistry;

/**
 * system.websocket of a card: the socket a card made with system.websocketfactory's create, a
 * socket task of the web-view WebSocket feature. send {data}, close {code, reason} and the
 * onopen, onmessage, onerror and onclose listeners are that feature's send, close, onOpen ...
 * on the task the card's instance stands for.
 */
public class WebSocket extends HandOnFeature {
    /** The web-view feature that keeps the card's socket tasks. */
    static final org.brivirel.webviewfeature.network.WebSocket SOCKETS =
            new org.brivirel.webviewfeature.network.WebSocket();

    public WebSocket() {
        super(SOCKETS);
    }

    @Override
    public String getName() {
        return "system.websocket";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        String action = request.getAction();
        if (action.startsWith("__on")) {
            // __onopen -> onOpen
            return "on" + Character.toUpperCase(action.charAt(4)) + action.substring(5);
        }
        return action;
    }

    @Override
    protected boolean answersLater(String action) {
        return true;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        NativeInstanceRegistry.InstanceCallback instance =
                NativeInstanceRegistry.getInstance().getInstanceCallback(request.getInstanceId());
        if (!(instance instanceof Instance)) {
            request.getCallback().callback(new BridgeResponse(203, "no such ws instance"));
            return BridgeResponse.NO_RESULT;
        }
        // the web-view feature finds the task by its own id
        request.setInstanceId(((Instance) instance).socketId);
        if ("close".equals(request.getAction())) {
            NativeInstanceRegistry.getInstance().removeInstance(((Instance) instance).instanceId);
        }
        return super.invoke(request);
    }

    @Override
    public void release(boolean destroy) {
        // the sockets are the process's, each closed with its card instance
    }

    /** A card's socket: the web-view feature's task of socketId. */
    static class Instance implements NativeInstanceRegistry.InstanceCallback {
        final int socketId;
        int instanceId;

        Instance(int socketId) {
            this.socketId = socketId;
        }

        @Override
        public String getName() {
            return "system.websocket";
        }

        @Override
        public void dispose() {
            FeatureRegistry.Feature2 task = FeatureRegistry.getInstance().get(socketId);
            if (task != null) {
                task.release();
                FeatureRegistry.getInstance().remove(socketId);
            }
        }
    }
}
