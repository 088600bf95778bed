/*
 * Lets an implementer accept a Listener, an interface that declares no methods.
 */
package com.veldavan.face.ui.scan;

public interface ToygerListenerHost {

    interface Listener {

    }

    void setListener(Listener listener);
}
