package com.vivo.ad.mobilead;

/**
 * A network call of the ad SDK: doRequest makes one attempt, requestWithRetry makes up to i
 * attempts and ends with the last attempt's AdException. A failure carries the SDK's error code.
 */
public abstract class BaseHttpExecutor {

    public Object requestWithRetry(int i) throws AdException {
        AdException last = new AdException(40216, "网络异常，无法请求广告，请检查网络状况");
        for (int attempt = 0; attempt < i; attempt++) {
            try {
                return doRequest();
            } catch (AdException e) {
                last = e;
            }
        }
        throw last;
    }

    public abstract Object doRequest() throws AdException;
}
