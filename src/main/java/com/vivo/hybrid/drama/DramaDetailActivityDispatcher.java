/*
 * Redirects launches of the drama detail screen to one of five numbered subclass activities,
 * chosen by the digit at the end of the current process name. intercept asks the shared
 * LaunchHelper whether the intent targets VDJDetailActivity. accepts records the chosen base name
 * in dispatchClassName, and startInLauncher later combines it with the process digit and clears it
 * after launching. That field is shared state on a single static instance, so startInLauncher
 * depends on a matching accepts call made just before it.
 */
package com.vivo.hybrid.drama;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.log.Logger;

public class DramaDetailActivityDispatcher implements org.brivirel.ActivityStartHook.Interceptor {
    @Override
    public boolean intercept(Activity activity, Intent intent) {
        // Intents that are null or not aimed at VDJDetailActivity return false and are left to the
        // normal start path.
        if (intent == null || !getLauncherClient().accepts(intent)) {
            return false;
        }

        // Returning true after this hand-off reports the start as handled, so the caller does not
        // start the intent itself.
        org.brivirel.d.LauncherClients.start(activity, intent);
        return true;
    }

    public static org.brivirel.d.LauncherClients.Client getLauncherClient() {
        return LaunchHelper.INSTANCE;
    }

    private static class LaunchHelper implements org.brivirel.d.LauncherClients.Client {

        /**
         * getLauncherClient always returns this one instance, so every caller sees the same
         * dispatchClassName.
         */
        static LaunchHelper INSTANCE = new LaunchHelper();

        String dispatchClassName;

        @Override
        public boolean accepts(Intent intent) {
            ComponentName componentName = intent.getComponent();
            final String className = componentName == null ? null : componentName.getClassName();

            if (VDJDetailActivity.class.getName().equals(className)) {
                dispatchClassName = "VVDramaDetailActivity";
                return true;
            }

            // Any other target resets the field, so a name left over from an earlier accept is not
            // reused.
            dispatchClassName = null;
            return false;
        }

        @Override
        public boolean usesLauncherSlot() {
            return false;
        }

        @Override
        public void startInLauncher(Context context, Intent intent) {
            if (context == null || intent == null) {
                Logger.e("LauncherClientImpl", "DramaDetailActivityDispatcher$launch: params error "
                        + "context == null || intent == null");
                return;
            }

            int processId = getLauncherId();
            // Only ids 0 to 4 pass, matching the five VVDramaDetailActivity subclasses below;
            // anything else, including -1 from a failed parse, is logged and nothing starts.
            if (TextUtils.isEmpty(dispatchClassName)
                    || processId < 0
                    || processId > 4) {
                Logger.e("LauncherClientImpl", "DramaDetailActivityDispatcher$launch: params error, mDispatchActivityClassName= "
                        + dispatchClassName + " launcherId= " + processId);
                return;
            }

            // For a process name ending in "2", this targets
            // DramaDetailActivityDispatcher$VVDramaDetailActivity2 in the context's own package.
            intent.setClassName(context, buildActivityClassName(dispatchClassName, processId));
            context.startActivity(intent);
            // Cleared after launching, so the next start needs a fresh accepts call.
            dispatchClassName = null;
        }

        @Override
        public String getTargetApp(Intent intent) {
            return "fake_package_name";
        }

        @Override
        public String getLauncherClassName(int processId) {
            return "fake_class_name";
        }

        private static int getLauncherId() {
            String pName = ProcessUtils2.getProcessName();
            // Only the last character is parsed: a name ending in "3" gives 3, while one ending in
            // a letter throws NumberFormatException, which is caught below and turned into -1.
            String lastChar = pName.substring(pName.length() - 1);
            int launcherId;
            try {
                launcherId = Integer.parseInt(lastChar);
            } catch (Exception e) {
                launcherId = -1;
                Logger.d("LauncherClientImpl", "DramaDetailActivityDispatcher$getLauncherId: ", e);
            }
            return launcherId;
        }
    }

    private static String buildActivityClassName(String className, int processId) {
        return DramaDetailActivityDispatcher.class.getName() + "$" + className + processId;
    }


    // ----------------------------以下为辅助 Activity ----------------------------------------

    public static class BaseDramaDetailActivity extends VDJDetailActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void startActivity(Intent intent) {
            // Starts made from inside the detail screen are first offered to
            // ActivityStartHook.handle, and the normal start runs only when it returns false.
            if (!org.brivirel.ActivityStartHook.handle(this, intent)) {
                super.startActivity(intent);
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * The five empty subclasses supply distinct class names, suffixed 0 to 4, for
     * buildActivityClassName to target; each inherits all behaviour from BaseDramaDetailActivity.
     */
    public static class VVDramaDetailActivity0 extends BaseDramaDetailActivity {
    }

    public static class VVDramaDetailActivity1 extends BaseDramaDetailActivity {
    }

    public static class VVDramaDetailActivity2 extends BaseDramaDetailActivity {
    }

    public static class VVDramaDetailActivity3 extends BaseDramaDetailActivity {
    }

    public static class VVDramaDetailActivity4 extends BaseDramaDetailActivity {
    }

}
