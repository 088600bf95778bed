package org.brivirel.vcard.bridge;

/**
 * Base class for listeners notified of the card's visibility.
 */
public abstract class BaseVisibilityListener {
    /**
     * Protected so only subclasses create it. The callback does nothing unless overridden.
     */
    protected BaseVisibilityListener() {
    }

    /**
     * Called with the visible state of the card.
     *
     * @param visible visibility
     */
    public void onVisibilityChanged(boolean visible) {}
}
