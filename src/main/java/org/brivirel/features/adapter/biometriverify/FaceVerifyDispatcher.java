/*
 * Routes launches of two face-verification activities to numbered subclasses chosen by the current
 * process. When dispatch sees an intent aimed at PortFaceLoadingActivity or ToygerPortActivity,
 * the shared delegate's matches stores that activity's simple name, and dispatch hands the intent
 * to ProcessNameUtils.launch. The delegate's launch reads the stored name, adds the digit that
 * ends the process name, retargets the intent to the matching nested subclass, starts it, and
 * clears the name. Because launch depends on state left by matches on the same singleton, matches
 * must run first.
 */
package org.brivirel.features.adapter.biometriverify;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldavan.face.ui.PortFaceLoadingActivity;
import com.veldavan.face.ui.ToygerPortActivity;
import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.log.Logger;

import org.brivirel.ActivityDispatch;
import org.brivirel.launcher.ProcessNameUtils;

public class FaceVerifyDispatcher implements ActivityDispatch.Dispatcher {

    /**
     * Single instance shared by dispatch and getLauncher, so the name that dispatch records
     * through matches is the one that launch later reads.
     */
    private static class LauncherDispatch implements ProcessNameUtils.LaunchDelegate {
        static LauncherDispatch INSTANCE = new LauncherDispatch();
        /**
         * Simple name from the last successful matches call; null after a mismatch or after a
         * launch.
         */
        String dispatchClassName;

        @Override // org.brivirel.launcher.ProcessNameUtils.LaunchDelegate
        public boolean isAvailable() {
            // Always false; the package and class getters below also return fixed strings whatever
            // their input.
            return false;
        }

        @Override // org.brivirel.launcher.ProcessNameUtils.LaunchDelegate
        public String getPackageName(Intent intent) {
            return "fake_package_name";
        }

        @Override // org.brivirel.launcher.ProcessNameUtils.LaunchDelegate
        public String getClassName(int i) {
            return "fake_class_name";
        }

        @Override // org.brivirel.launcher.ProcessNameUtils.LaunchDelegate
        public boolean matches(Intent intent) {
            ComponentName component = intent.getComponent();
            // An intent without an explicit component gets a null class name, matches neither
            // activity, and clears the stored name.
            String className = component == null ? null : component.getClassName();
            if (PortFaceLoadingActivity.class.getName().equals(className)) {
                this.dispatchClassName = "PortFaceLoadingActivity";
                return true;
            } else if (ToygerPortActivity.class.getName().equals(className)) {
                this.dispatchClassName = "ToygerPortActivity";
                return true;
            } else {
                // Clearing on a mismatch keeps a name from an earlier match from being launched
                // later.
                this.dispatchClassName = null;
                return false;
            }
        }

        @Override // org.brivirel.launcher.ProcessNameUtils.LaunchDelegate
        public void launch(Context context, Intent intent) {
            if (context == null || intent == null) {
                Logger.e("LauncherClientImpl", "FaceVerifyDispatcher$launch: params error context == null || intent == null");
                return;
            }
            int launcherId = getLauncherId();
            // The range 0 to 4 matches the five numbered subclasses declared for each activity; a
            // process name that doesn't end in a digit gives -1 and stops here.
            if (TextUtils.isEmpty(this.dispatchClassName) || launcherId < 0 || launcherId > 4) {
                Logger.e("LauncherClientImpl", "FaceVerifyDispatcher$launch: params error, mDispatchActivityClassName= " + this.dispatchClassName + " launcherId= " + launcherId);
                return;
            }
            Logger.i("LauncherClientImpl", "FaceVerifyDispatcher$launch: mDispatchActivityClassName= " + this.dispatchClassName + " launcherId= " + launcherId);
            // For example, "ToygerPortActivity" with id 2 becomes
            // "org.brivirel.features.adapter.biometriverify.FaceVerifyDispatcher$ToygerPortActivity2".
            intent.setClassName(context, buildClassName(this.dispatchClassName, launcherId));
            context.startActivity(intent);
            // Reset after starting, so a second launch without a new match fails the empty-name
            // check.
            this.dispatchClassName = null;
        }

        // The launcher id is the last digit of the current process name.
        private static int getLauncherId() {
            // A name ending in "3" yields 3; a name ending in a letter fails parseInt and leaves
            // -1.
            String processName = ProcessUtils2.getProcessName();
            String lastChar = processName.substring(processName.length() - 1);
            int launcherId = -1;
            try {
                launcherId = Integer.parseInt(lastChar);
            } catch (Exception e) {
                Logger.d("LauncherClientImpl", "FaceVerifyDispatcher$getLauncherId: ", e);
            }
            return launcherId;
        }

        private static String buildClassName(String simpleName, int launcherId) {
            // The "$" separator produces the binary name Java gives nested classes, which
            // setClassName needs to find the numbered subclass.
            return FaceVerifyDispatcher.class.getName() + "$" + simpleName + launcherId;
        }
    }

    @Override // org.brivirel.ActivityDispatch.Dispatcher
    public boolean dispatch(Activity activity, Intent intent) {
        // Returning false lets the caller start the activity the usual way.
        if (intent == null || !LauncherDispatch.INSTANCE.matches(intent)) {
            return false;
        }
        // matches has already stored the target name on INSTANCE at this point.
        ProcessNameUtils.launch(activity, intent);
        return true;
    }

    public static ProcessNameUtils.LaunchDelegate getLauncher() {
        return LauncherDispatch.INSTANCE;
    }

    public static ProcessNameUtils.LaunchDelegate getLauncherClient() {
        return getLauncher();
    }

    /**
     * Intents started from this activity go to ActivityDispatch first and reach the normal
     * startActivity only when no dispatcher handles them.
     */
    public static class BasePortFaceLoadingActivity extends PortFaceLoadingActivity {
        @Override
        public void startActivity(Intent intent) {
            if (!ActivityDispatch.dispatch(this, intent)) {
                super.startActivity(intent);
            }
        }
    }

    /**
     * The numbered subclasses 0 to 4 are the targets that buildClassName names; each inherits the
     * routed startActivity.
     */
    public static class PortFaceLoadingActivity0 extends BasePortFaceLoadingActivity {
    }

    public static class PortFaceLoadingActivity1 extends BasePortFaceLoadingActivity {
    }

    public static class PortFaceLoadingActivity2 extends BasePortFaceLoadingActivity {
    }

    public static class PortFaceLoadingActivity3 extends BasePortFaceLoadingActivity {
    }

    public static class PortFaceLoadingActivity4 extends BasePortFaceLoadingActivity {
    }

    /**
     * These extend ToygerPortActivity directly, so their own startActivity calls are not routed
     * through ActivityDispatch.
     */
    public static class ToygerPortActivity0 extends ToygerPortActivity {
    }

    public static class ToygerPortActivity1 extends ToygerPortActivity {
    }

    public static class ToygerPortActivity2 extends ToygerPortActivity {
    }

    public static class ToygerPortActivity3 extends ToygerPortActivity {
    }

    public static class ToygerPortActivity4 extends ToygerPortActivity {
    }
}
