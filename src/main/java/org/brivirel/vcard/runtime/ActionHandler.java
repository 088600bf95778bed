package org.brivirel.vcard.runtime;

import android.content.Context;

/**
 * Handles an action whose argument comes as text or as an arbitrary object.
 */
public interface ActionHandler {

    void init(Context context);

    void handle(String args);

    void handle(Object args);
}
