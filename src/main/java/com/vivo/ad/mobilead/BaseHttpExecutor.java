package com.vivo.ad.mobilead;

/**
 * A network call of the ad SDK: doRequest makes one attempt, requestWithRetry makes the attempts
 * allowed by its argument. A failure ends in AdException with the SDK's error code.
 */
public abstract class BaseHttpExecutor {

    public abstract Object requestWithRetry(int i) throws AdException;

    public abstract Object doRequest() throws AdException;
}
