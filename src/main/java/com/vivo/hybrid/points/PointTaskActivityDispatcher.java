/*
 * Intercepts activity starts aimed at the points SDK's PointTaskActivity and reroutes them to one
 * of five numbered subclasses in this file. The subclass is picked from the last digit of the
 * current process name. intercept asks the shared LauncherDispatcher whether it accepts the
 * intent, which also records a base class name, and then hands the intent to
 * LauncherClients.start. startInLauncher consumes that recorded name to build the nested class
 * name and start it. The numbered subclasses pass their own startActivity calls to
 * ActivityStartHook.handle first.
 */
package com.vivo.hybrid.points;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.pointsdk.core.business.outermedia.PointTaskActivity;

import org.brivirel.d.LauncherClients;

/**
 * Custom PointTaskActivity dispatcher
 */
public class PointTaskActivityDispatcher implements org.brivirel.ActivityStartHook.Interceptor {
    @Override
    public boolean intercept(Activity activity, Intent intent) {
        // A null intent, or any intent not aimed at PointTaskActivity, returns false so the normal
        // start goes ahead. accepts also stores the base class name on the shared instance as a
        // side effect.
        if (intent != null && LauncherDispatcher.INSTANCE.accepts(intent)) {
            LauncherClients.start(activity, intent);
            return true;
        }
        return false;
    }

    /**
     * Returns the single shared dispatcher, so callers see the same pending class name that
     * intercept recorded.
     */
    public static LauncherClients.Client getLauncherClient() {
        return LauncherDispatcher.INSTANCE;
    }

    /**
     * Builds the binary name of a nested class. For example, base VVPointTaskActivity with index 3
     * gives this class's full name followed by $VVPointTaskActivity3, which matches a subclass
     * defined below.
     */
    private static String buildActivityClassName(String baseName, int index) {
        return PointTaskActivityDispatcher.class.getName() + "$" + baseName + index;
    }

    /**
     * There is one subclass for each launcher id from 0 to 4, and startInLauncher chooses among
     * them. Adding an id means adding a class here and widening the range check in
     * startInLauncher.
     */
    public static class VVPointTaskActivity0 extends BasePointTaskActivity {
    }

    public static class VVPointTaskActivity1 extends BasePointTaskActivity {
    }

    public static class VVPointTaskActivity2 extends BasePointTaskActivity {
    }

    public static class VVPointTaskActivity3 extends BasePointTaskActivity {
    }

    public static class VVPointTaskActivity4 extends BasePointTaskActivity {
    }

    /**
     * Decides which intents are rerouted and performs the launch into a numbered subclass. The one
     * static instance holds the pending class name between those two steps.
     */
    private static class LauncherDispatcher implements LauncherClients.Client {
        static LauncherDispatcher INSTANCE = new LauncherDispatcher();
        /**
         * Set by accepts(Intent) and consumed by the launch method startInLauncher(Context, Intent). A match must be
         * launched before another intent is checked, or it is overwritten.
         */
        String dispatchActivityClassName;

        @Override
        public boolean usesLauncherSlot() {
            return false;
        }

        @Override
        public boolean accepts(Intent intent) {
            // An intent without an explicit component gives a null class name, which never equals
            // the target name, so it is rejected.
            ComponentName componentName = intent.getComponent();
            String className = componentName == null ? null : componentName.getClassName();
            if (PointTaskActivity.class.getName().equals(className)) {
                dispatchActivityClassName = "VVPointTaskActivity";
                return true;
            }
            // Clearing the name on a miss keeps a name left by an earlier match from being
            // launched.
            dispatchActivityClassName = null;
            return false;
        }

        @Override
        public String getLauncherClassName(int id) {
            // The id is ignored, and every call returns the same constant.
            return "fake_class_name";
        }

        @Override
        public String getTargetApp(Intent intent) {
            return "fake_package_name";
        }

        @Override
        public void startInLauncher(Context context, Intent intent) {
            if (context == null || intent == null) {
                Logger.e("LauncherClientImpl", "PointTaskActivityDispatcher$launch: params error context == null || intent == null");
                return;
            }
            int launcherId = getLauncherId();
            // Refuses the launch when no match is pending or when the id falls outside 0 to 4, the
            // range of subclasses defined above. For example, a process name ending in 7 gives id
            // 7 and is logged and dropped.
            if (TextUtils.isEmpty(dispatchActivityClassName) || !(launcherId >= 0 && launcherId <= 4)) {
                Logger.e("LauncherClientImpl", "PointTaskActivityDispatcher$launch: params error, mDispatchActivityClassName= "
                        + dispatchActivityClassName + " launcherId= " + launcherId);
                return;
            }
            // Rewrites the explicit component to the numbered subclass in this app. For example,
            // id 2 targets $VVPointTaskActivity2.
            intent.setClassName(context, buildActivityClassName(dispatchActivityClassName, launcherId));
            context.startActivity(intent);
            // The name is cleared only after a start, so the next launch needs a fresh match from
            // accepts.
            dispatchActivityClassName = null;
        }

        private static int getLauncherId() {
            // Uses the last character of the process name. A name ending in 3 gives 3; a non-digit
            // ending makes parseInt throw, so the method returns -1.
            String processName = ProcessUtils2.getProcessName();
            String number = processName.substring(processName.length() - 1);
            try {
                return Integer.parseInt(number);
            } catch (Exception e) {
                Logger.d("LauncherClientImpl", "PointTaskActivityDispatcher$getLauncherId: ", e);
            }
            return -1;
        }
    }

    /**
     * Common base for the numbered subclasses; its onCreate and onDestroy only call the
     * superclass.
     */
    public static class BasePointTaskActivity extends PointTaskActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void startActivity(Intent intent) {
            // The default start runs only when org.brivirel.ActivityStartHook.handle returns false for this intent.
            if (!org.brivirel.ActivityStartHook.handle(this, intent)) {
                super.startActivity(intent);
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
        }
    }
}
