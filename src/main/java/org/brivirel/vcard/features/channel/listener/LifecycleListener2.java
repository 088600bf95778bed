/*
 * Declares a pair of attach and detach callbacks, with no parameters and no results.
 */
package org.brivirel.vcard.features.channel.listener;

public interface LifecycleListener2 {
    void onAttach();

    void onDetach();
}
