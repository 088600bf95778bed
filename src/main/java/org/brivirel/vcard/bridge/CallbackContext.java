package org.brivirel.vcard.bridge;

/**
 * A running subscription of a card to a feature: started when the card asks for it, it answers
 * through the request's callback until it is stopped.
 */
public abstract class CallbackContext {
    private final ResultCallback owner;
    private final String action;
    private final RequestContext request;
    private final boolean reserved;

    /**
     * @param reserved true when the subscription is to outlive the page that made it
     */
    public CallbackContext(ResultCallback owner, String action, RequestContext request,
            boolean reserved) {
        this.owner = owner;
        this.action = action;
        this.request = request;
        this.reserved = reserved;
    }

    public ResultCallback getOwner() {
        return owner;
    }

    public String getAction() {
        return action;
    }

    public RequestContext getRequest() {
        return request;
    }

    public boolean isReserved() {
        return reserved;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public abstract void sendCallback(int code, Object data);
}
