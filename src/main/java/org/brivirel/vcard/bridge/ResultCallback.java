package org.brivirel.vcard.bridge;

/**
 * The owner of CallbackContexts: the feature that starts and stops them.
 */
public interface ResultCallback {
}
