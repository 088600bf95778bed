/*
 * Callback with a single no-argument onDone method that signals completion.
 */
package com.vivo.pointsdk.listener;

public interface SimpleListener {

    void onDone();

}
