/*
 * Callback for a timer's start, each tick with a repeated flag, and its stop.
 */
package com.vivo.pointsdk.listener;

public interface TimerListener {

    public void onStart();

    public void onTick(long tick, boolean isRepeated);

    public void onStop();

}
