/*
 * Callback that receives a single long delta value through onTime.
 */
package com.vivo.pointsdk.listener;

public interface TimeListener {

    public void onTime(long delta);

}
