package com.vivo.mobilead.unified;

public interface UnLockListener {

    void unLock(boolean unLocked);
}
