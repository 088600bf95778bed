package org.brivirel.bridge;

/** Where a feature sends its answer to a request: answer(response) hands it on. */
public abstract class FeatureCallback {

    public abstract void answer(ActionResponse response);
}
