/*
 * Callback that receives the text payload of each message the dispatcher accepts.
 */
package com.vivo.vmcssdk.penetrate;

public interface PenetrateListener {
    void onMessageArrived(String msg);
}
