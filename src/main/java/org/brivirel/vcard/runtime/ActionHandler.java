package org.brivirel.vcard.runtime;

import android.content.Context;

import org.brivirel.card.support.InstallItem;

/**
 * Handles an action whose argument comes as text or as an arbitrary object.
 */
public interface ActionHandler {

    void init(Context context);

    void handle(String args);

    void handle(Object args);

    /** Installs the card an install request names; the result goes back to the card installer. */
    void requestInstall(InstallItem item);

    /** Drops what is kept of a card package. */
    void clear(String packageName);
}
