/*
 * Callback that reports a failure either with an int code and a reason string, or with no details.
 */
package com.vivo.pointsdk.listener;

public interface ErrorListener {

    public void onErrorCode(int code, String reason);

    public void onError();

}
