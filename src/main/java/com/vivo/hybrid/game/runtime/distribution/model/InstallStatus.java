/*
 * Holds one install status snapshot: a status code, an error code that defaults to -1, and the
 * elapsed-realtime moment of creation, which validate uses to expire it after two minutes.
 * getStatus maps a download error code to a status using the package's cache state.
 */
package com.vivo.hybrid.game.runtime.distribution.model;

import android.os.SystemClock;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;

public class InstallStatus {

    // RPK当前status
    public int statusCode;

    // RPK当前code
    public int errorCode;

    // RPK当前更新时间
    public long time;

    /**
     * 2 × 60 × 1000 = 120000 ms, the lifetime of a status.
     */
    public static final long KEEP_CACHE_STATUS_MILLISECONDS = 2 * 60 * 1000;

    public InstallStatus(int statusCode, int errorCode) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;

        // 获取开机到现在的时间（含休眠）
        time = SystemClock.elapsedRealtime();
    }

    public InstallStatus(int statusCode) {
        this(statusCode, -1);
    }

    public boolean validate() {
        boolean available;

        long currentTime = SystemClock.elapsedRealtime();
        // Example: created at 1,000,000 ms and checked at 1,130,000 ms gives an age of 130,000 >
        // 120,000, so the status is stale; an age of exactly 120,000 is still valid.
        if (currentTime - time > KEEP_CACHE_STATUS_MILLISECONDS) {
            available = false;
        } else {
            available = true;
        }
        return available;
    }

    @Override
    public String toString() {
        return "InstallStatus(statusCode=" + statusCode
            + ", errorCode=" + errorCode
            + ", time=" + time
            + ")";
    }

    /**
     * Error 305 gives status 5; error 300 gives 5 only when the package already has a ready cache,
     * otherwise 2; every other error gives 2. The error is kept as errorCode in each case.
     */
    public static InstallStatus getStatus(String pkg, int error) {
        if (error == 305) {
            return new InstallStatus(5, error);
        } else if (error == 300) {
            boolean isReady = CacheStorage.getInstance(RuntimeApplicationDelegate.getInstance().getContext())
                    .hasCache(pkg);
            if (isReady && error!=111 && error!=109) {
                return new InstallStatus(5, error);
            } else {
                return new InstallStatus(2, error);
            }
        } else {
            return new InstallStatus(2, error);
        }
    }
}
