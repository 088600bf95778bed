/*
 * Picks a crash handler suited to the running API level, then uses reflection to put a callback on
 * the main thread's ActivityThread handler mH. With it in place, failures while mH processes
 * certain activity messages are reported before they propagate. install() is the entry point. It
 * stores the handler in a static field that the callback reads each time a guarded message fails,
 * so a later install() replaces both the handler and the callback. A reflection failure is logged
 * or printed and leaves mH's message handling unchanged.
 */
package com.vivo.crash.hook;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.vivo.ic.crashcollector.handler.ActivityCrashHandler;
import com.vivo.ic.crashcollector.handler.ActivityCrashHandlerV15;
import com.vivo.ic.crashcollector.handler.ActivityCrashHandlerV21;
import com.vivo.ic.crashcollector.handler.ActivityCrashHandlerV24;
import com.vivo.ic.crashcollector.handler.ActivityCrashHandlerV26;
import com.vivo.ic.crashcollector.handler.ActivityCrashHandlerV28;
import com.vivo.ic.crashcollector.utils.LogUtils;

import java.lang.reflect.Field;

public final class ExceptionHandlerHook {
    /**
     * Shared with the installed callback and chosen by API level in initHandler().
     */
    private static ActivityCrashHandler crashHandler;

    private ExceptionHandlerHook() {
    }

    public static void install() {
        initHandler();
    }

    private static void initHandler() {
        // By level: 28 and up gets V28, 26 and 27 get V26, 24 and 25 get V24, and 21 to 23 get
        // V21. Every level below 21 gets V15, either through the under-15 branch (for example 14)
        // or through the final else for 15 to 20 (for example 19).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            crashHandler = new ActivityCrashHandlerV28();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            crashHandler = new ActivityCrashHandlerV26();
        } else if (!(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.N)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                crashHandler = new ActivityCrashHandlerV21();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    crashHandler = new ActivityCrashHandlerV15();
                }
            } else {
                crashHandler = new ActivityCrashHandlerV15();
            }
        } else {
            crashHandler = new ActivityCrashHandlerV24();
        }
        // The hook runs only after a handler is chosen. Whatever it throws, including
        // IllegalAccessException from reading mH, is printed and swallowed, so install() itself
        // does not fail.
        try {
            hookActivityThreadHandler();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void hookActivityThreadHandler() throws IllegalAccessException {
        Object activityThread = null;
        Field mHField = null;
        Field mCallbackField = null;
        // Reflection errors here are only logged. mHField or mCallbackField is then left null, and
        // the checks below return before anything is changed.
        try {
            Class<?> atClz = Class.forName("android.app.ActivityThread");
            // Invoked with a null receiver because currentActivityThread is a static method.
            activityThread = atClz.getDeclaredMethod("currentActivityThread").invoke(null);
            mHField = atClz.getDeclaredField("mH");
            if (mHField == null) {
                return;
            }
            mHField.setAccessible(true);
            // mCallback is the Handler field that Handler.dispatchMessage consults before the
            // handler's own handleMessage.
            mCallbackField = Handler.class.getDeclaredField("mCallback");
        } catch (Exception e) {
            LogUtils.e("Cockroach", "reflect exception", e);
        }
        if (mHField == null) {
            return;
        }
        Handler mHInstance = (Handler) mHField.get(activityThread);
        if (mHInstance == null) {
            return;
        }
        if (mCallbackField == null) {
            return;
        }
        final Handler finalMHInstance = mHInstance;
        mCallbackField.setAccessible(true);
        // Activity lifecycle messages are handled here so that a crash reaches the crash handler before it is rethrown.
        mCallbackField.set(mHInstance, new Handler.Callback() {
            // Returning true tells Handler.dispatchMessage the message is done, so mH's own
            // handleMessage does not run a second time. Returning false for every other code lets
            // mH process the message as usual. This callback replaces whatever callback mH had
            // before.
            public boolean handleMessage(Message msg) {
                switch(msg.what) {
                    // Each guarded code calls mH.handleMessage directly and reports a failure to
                    // the crash handler method paired with it. It then rethrows the same
                    // Throwable, so the crash still travels up the main thread.
                    case 100:
                        try {
                            finalMHInstance.handleMessage(msg);
                        } catch (Throwable e) {
                            crashHandler.onLaunchActivityError(msg);
                            throw e;
                        }
                        return true;
                    case 101:
                        try {
                            finalMHInstance.handleMessage(msg);
                        } catch (Throwable e) {
                            crashHandler.onPauseActivityError(msg);
                            throw e;
                        }
                        return true;
                    // Codes 101 and 102 both report through onPauseActivityError.
                    case 102:
                        try {
                            finalMHInstance.handleMessage(msg);
                        } catch (Throwable e) {
                            crashHandler.onPauseActivityError(msg);
                            throw e;
                        }
                        return true;
                    case 104:
                        try {
                            finalMHInstance.handleMessage(msg);
                        } catch (Throwable e) {
                            crashHandler.onStopActivityError(msg);
                            throw e;
                        }
                        return true;
                    case 107:
                        try {
                            finalMHInstance.handleMessage(msg);
                        } catch (Throwable e) {
                            crashHandler.onResumeActivityError(msg);
                            throw e;
                        }
                        return true;
                    case 109:
                        // Code 109 is forwarded without a guard, so a failure here reaches no
                        // crash handler method.
                        finalMHInstance.handleMessage(msg);
                        return true;
                    // Code 159 reports through onLaunchActivityError, the same as code 100.
                    case 159:
                        try {
                            finalMHInstance.handleMessage(msg);
                        } catch (Throwable e) {
                            crashHandler.onLaunchActivityError(msg);
                            throw e;
                        }
                        return true;
                }
                return false;
            }
        });
    }
}
