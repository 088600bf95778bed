package com.vivo.mobilead.unified;

/**
 * Set by the app to gate an ad click: the SDK asks it to unlock and goes on with the click only
 * when the listener hears true.
 */
public interface ActionUnLock {

    void doAciton(UnLockListener listener);
}
