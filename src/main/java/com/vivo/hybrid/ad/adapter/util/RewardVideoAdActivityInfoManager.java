/*
 * Process-wide singleton that holds reward-video ad activity state: a request code (-1 when
 * unset), a destroyed flag and an optional one-shot listener. Setting destroyed to true fires a
 * registered listener once and then drops it. reset() restores the code and the flag but keeps any
 * listener. Every accessor synchronizes on the instance.
 */
package com.vivo.hybrid.ad.adapter.util;

import com.vivo.hybrid.log.Logger;

public class RewardVideoAdActivityInfoManager {
    private static volatile RewardVideoAdActivityInfoManager sInstance = null;
    private RewardVideoAdActivityInfoManager() {}
    private LifecycleListener2 mLifecycleListener = null;
    private int mRequestCode = -1;
    private boolean mIsDestroyed = false;

    /**
     * Double-checked locking. The volatile sInstance makes the fully built instance visible to
     * other threads.
     */
    public static RewardVideoAdActivityInfoManager getInstance() {
        if (null == sInstance) {
            synchronized (RewardVideoAdActivityInfoManager.class) {
                if (null == sInstance) {
                    sInstance = new RewardVideoAdActivityInfoManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized int getRequestCode() {
        return mRequestCode;
    }

    public synchronized void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public synchronized void reset() {
        setRequestCode(-1);
        setDestroyed(false);
    }

    public synchronized void setLifecycleListener(LifecycleListener2 lifecycleListener) {
        mLifecycleListener = lifecycleListener;
    }

    public synchronized boolean isDestroyed() {
        return mIsDestroyed;
    }

    public synchronized void setDestroyed(boolean isDestroyed) {
        mIsDestroyed = isDestroyed;
        // A listener registered after destroyed was already set is not called until the next
        // setDestroyed(true).
        if (null != mLifecycleListener && isDestroyed) {
            Logger.info("RewardVideoAdActivityInfoManager", "activity isDestroyed and mLifecycleListener is not null, needing to resume");
            mLifecycleListener.onDestroyed();
            mLifecycleListener = null;
        }
    }

    public interface LifecycleListener2 {
        void onDestroyed();
    }
}
