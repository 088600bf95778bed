package org.brivirel.j;

/**
 * Power saving listener, registered as "power_saving": onFront() when the app comes to the
 * front, onBackground() when it goes to the background.
 */
public interface PowerSavingListener {
    void onFront();

    void onBackground();
}
