package org.brivirel.card.api;

/**
 * The host's keyguard listener: asked to show the unlock screen when a card opens an app on a
 * locked device (KeyguardHelper calls it by name).
 */
public interface KeyguardListener {
    void requestAuthenticationScreen();
}
