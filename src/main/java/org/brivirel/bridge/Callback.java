package org.brivirel.bridge;

/** Callback2 under the name the ad and service features use; callback(Response) answers the same way. */
public class Callback extends Callback2 {

    public Callback(ExtensionManager extensionManager, String callbackId,
                    ApiTypes.ExecutionMode mode) {
        super(extensionManager, callbackId, mode);
    }

    public void callback(Response response) {
        super.callback(response);
    }
}
