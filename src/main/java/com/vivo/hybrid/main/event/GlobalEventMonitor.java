package com.vivo.hybrid.main.event;

import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;

import com.vivo.hybrid.log.Logger;

/**
 * The last user touch anywhere on the screen, which tells a launch the user asked for from one
 * started without a touch. Watching touches outside this app needs the system's global input
 * monitor, which only the vendor's system image grants; without it no touch is ever recorded
 * (getTouchTime() is -1, no touch point) and no launch is intercepted for want of one.
 */
public class GlobalEventMonitor {
    private static final String TAG = "GlobalEventMonitor";

    private static volatile GlobalEventMonitor sInstance;

    private final Context mContext;
    private boolean mMonitoring;
    private long mTouchTime = -1;
    private PointF mLastTouchPoint;

    private GlobalEventMonitor(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GlobalEventMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GlobalEventMonitor.class) {
                if (sInstance == null) {
                    sInstance = new GlobalEventMonitor(context);
                }
            }
        }
        return sInstance;
    }

    /** The global input monitor is not available here, so monitoring stays off. */
    public void startMonitor() {
        Logger.info(TAG, "global input monitor not available, touches are not recorded");
        mMonitoring = false;
    }

    /** Uptime of the last touch, -1 when none was recorded. */
    public long getTouchTime() {
        return mTouchTime;
    }

    /** Time from the last touch until now, -1 when none was recorded. */
    public long getEventDuration() {
        return mTouchTime == -1 ? -1 : SystemClock.uptimeMillis() - mTouchTime;
    }

    public PointF getLastTouchPoint() {
        return mLastTouchPoint;
    }

    /** Without the monitor there is no touch to judge a launch by, so none is intercepted. */
    public boolean shouldInterceptEvent(Object request, String appId, boolean isIframe, boolean isRpk) {
        if (!mMonitoring) {
            return false;
        }
        return mTouchTime == -1;
    }
}
