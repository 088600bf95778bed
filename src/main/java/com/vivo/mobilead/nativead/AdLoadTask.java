package com.vivo.mobilead.nativead;

import com.vivo.mobilead.unified.ActionUnLock;

/**
 * One load of the extended native ad (VivoNativeAdExt): started once, cancelled when a new load
 * replaces it or its result is dropped.
 */
public interface AdLoadTask {

    void load();

    void cancel();

    void setActionUnLock(ActionUnLock actionUnLock);
}
