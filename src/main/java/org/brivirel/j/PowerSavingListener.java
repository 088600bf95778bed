package org.brivirel.j;

/**
 * Power saving listener, registered as "power_saving": a() when the app comes to the front,
 * b() when it goes to the background.
 */
public interface PowerSavingListener {
    void a();

    void b();
}
