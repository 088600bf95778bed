/*
 * Callback that receives a message string, or a separate onEmpty call with no argument.
 */
package com.vivo.pointsdk.listener;

public interface MessageListener {

    public void onMessage(String message);

    public void onEmpty();

}
