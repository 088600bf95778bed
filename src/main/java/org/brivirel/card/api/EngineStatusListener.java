package org.brivirel.card.api;

/** Told when the card engine package was replaced, and when the card SDK is turned off or on. */
public interface EngineStatusListener {
    void onEngineUpdated();

    void onSdkDisabled();

    void onSdkEnabled();
}
