package org.brivirel.bridge;

/** Request2 under the name the ad and service features use; its callback answers with Response. */
public class Request extends Request2 {

    @Override
    public Callback getCallback() {
        return (Callback) callback();
    }
}
