/*
 * Registers itself with the shared dispatcher when constructed and ignores every message it
 * receives.
 */
package com.vivo.vmcssdk.penetrate;

public class DefaultPenetrateListener
        implements PenetrateListener {
    public DefaultPenetrateListener() {
        PenetrateDispatcher.getInstance();

        PenetrateDispatcher.addListener(this);
    }

    @Override
    public void onMessageArrived(String msg) {}
}
