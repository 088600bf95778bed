/*
 * Redirects starts of five ad SDK activity classes to numbered subclasses declared here, one per
 * process index 0 to 4, so each process opens its own copy of the ad page. intercept asks the
 * singleton DispatchLauncher whether the intent targets one of the five. accepts records the
 * matching family name in a shared field. startInLauncher then reads that field, appends the index
 * taken from the process name's last character, rewrites the intent and starts it.
 * resolveActivityClassName builds the same kind of name without starting anything, taking its
 * index from LauncherClients.getLauncherId instead. Each family's base class resets
 * RewardVideoAdActivityInfoManager on create, sets a request code, marks it destroyed on teardown,
 * and sends its own activity starts through ActivityStartHook first.
 */
package com.vivo.hybrid.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.e.ads.LandscapeADActivity;
import com.qq.e.ads.PortraitADActivity;
import com.qq.e.ads.RewardvideoLandscapeADActivity;
import com.qq.e.ads.RewardvideoPortraitADActivity;
import com.vivo.hybrid.ad.adapter.util.RewardVideoAdActivityInfoManager;
import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.video.RewardVideoActivity;

import org.brivirel.d.LauncherClients;

/**
 * 激励视频Activity分发类
 *
 */
public class RewardVideoADActivityDispatcher implements org.brivirel.ActivityStartHook.Interceptor {
    /**
     * Returns true when the start has been taken over, so the caller must skip the normal start; a
     * null intent or an unknown target returns false. accepts is called here for its side effect
     * too: it stores the family name that startInLauncher later reads.
     */
    @Override
    public boolean intercept(Activity activity, Intent intent) {
        if (intent != null && DispatchLauncher.instance.accepts(intent)) {
            LauncherClients.start(activity, intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands out the same singleton that intercept uses, so callers share the family name set by
     * the most recent accepts call.
     */
    public static LauncherClients.Client getLauncherClient() {
        return DispatchLauncher.instance;
    }

    /**
     * Computes the class name a start would be rewritten to, or returns null at the first missing
     * piece: a null intent, no component, an empty class name, an unknown process name, an index
     * outside 0 to 4, or a target outside the five known classes.
     */
    public static String resolveActivityClassName(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        String className = component.getClassName();
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        String processName = ProcessUtils2.getProcessName();
        if (TextUtils.isEmpty(processName)) {
            return null;
        }
        int processIndex = LauncherClients.getLauncherId(context);
        // The bound matches the five numbered subclasses (suffixes 0 to 4) of each family; a
        // larger index would name a class that is not declared here.
        int maxIndex = 4;
        if (processIndex < 0 || processIndex > maxIndex) {
            return null;
        }
        String dispatchClassName;

        // vivo广告SDK的激励视频Activity类名
        if (RewardVideoActivity.class.getName().equals(className)) {
            dispatchClassName = "VVRewardVideoActivity";
        } else if (RewardvideoPortraitADActivity.class.getName().equals(className)) {
            // 优量汇的激励视频Activity竖屏类名
            dispatchClassName = "GDTRewardvideoPortraitADActivity";
        } else if (RewardvideoLandscapeADActivity.class.getName().equals(className)) {
            // 优量汇的激励视频Activity横屏类名
            dispatchClassName = "GDTRewardvideoLandscapeADActivity";
        } else if (PortraitADActivity.class.getName().equals(className)) {
            // 优量汇的广告Activity竖屏类名
            dispatchClassName = "GDTPortraitADActivity";
        } else if (LandscapeADActivity.class.getName().equals(className)) {
            // 优量汇的广告Activity横屏类名
            dispatchClassName = "GDTLandscapeADActivity";
        } else {
            return null;
        }
        // Example: a portrait reward video target with index 2 gives the outer class name followed
        // by $GDTRewardvideoPortraitADActivity2.
        return buildDispatchClassName(dispatchClassName, processIndex);

    }

    /**
     * The $ separator is how the JVM names nested classes, so the result can go straight to
     * Intent.setClassName and reach one of the static nested activities below.
     */
    private static String buildDispatchClassName(String dispatchClassName, int processIndex) {
        return RewardVideoADActivityDispatcher.class.getName() + "$" + dispatchClassName + processIndex;
    }

    /**
     * The single shared instance's dispatchClassName carries the chosen family from accepts to
     * startInLauncher. The two calls must run in that order, and a second accepts in between
     * overwrites the first choice.
     */
    private static class DispatchLauncher implements LauncherClients.Client {
        String dispatchClassName;
        static DispatchLauncher instance = new DispatchLauncher();

        @Override
        public boolean accepts(Intent intent) {
            ComponentName component = intent.getComponent();
            // A missing component yields a null class name, which matches no branch and is
            // rejected.
            String className = component == null ? null : component.getClassName();
            if (RewardVideoActivity.class.getName().equals(className)) {
                dispatchClassName = "VVRewardVideoActivity";
                return true;
            } else if (RewardvideoPortraitADActivity.class.getName().equals(className)) {
                dispatchClassName = "GDTRewardvideoPortraitADActivity";
                return true;
            } else if (RewardvideoLandscapeADActivity.class.getName().equals(className)) {
                dispatchClassName = "GDTRewardvideoLandscapeADActivity";
                return true;
            } else if (PortraitADActivity.class.getName().equals(className)) {
                dispatchClassName = "GDTPortraitADActivity";
                return true;
            } else if (LandscapeADActivity.class.getName().equals(className)) {
                dispatchClassName = "GDTLandscapeADActivity";
                return true;
            } else {
                // Cleared on rejection so a later startInLauncher cannot reuse the family of an
                // earlier accepted intent.
                dispatchClassName = null;
                return false;
            }
        }

        @Override
        public void startInLauncher(Context context, Intent intent) {
            if (context == null || intent == null) {
                Logger.e("LauncherClientImpl", "RewardVideoADActivityDispatcher$launch: params error "
                        + "context == null || intent == null");
                return;
            }
            // Unlike resolveActivityClassName, this index comes from the last character of the
            // process name, not from LauncherClients.getLauncherId.
            int launcherId = getLauncherId();
            // An empty family means no successful accepts came first; the range 0 to 4 matches the
            // numbered subclasses.
            if (TextUtils.isEmpty(dispatchClassName) || launcherId < 0 || launcherId > 4) {
                Logger.e("LauncherClientImpl", "RewardVideoADActivityDispatcher$launch: params error, mDispatchActivityClassName= "
                        + dispatchClassName + " launcherId= " + launcherId);
                return;
            }
            // The intent is changed in place: only its component is replaced, by the numbered
            // subclass in this application, so extras and flags go along unchanged.
            intent.setClassName(context, buildDispatchClassName(dispatchClassName, launcherId));
            context.startActivity(intent);
            // Cleared only after a successful start; the error returns above leave the field as it
            // was.
            dispatchClassName = null;
        }

        /**
         * Example: a process name ending in 3 gives 3. A name ending in a letter makes parseInt
         * throw, which is logged and yields -1, and the range check in startInLauncher then
         * rejects it.
         */
        private static int getLauncherId() {
            String processName = ProcessUtils2.getProcessName();
            String processId = processName.substring(processName.length() - 1);
            int launcherId = -1;
            try {
                launcherId = Integer.parseInt(processId);
            } catch (Exception e) {
                Logger.d("LauncherClientImpl", "RewardVideoADActivityDispatcher$getLauncherId: ", e);
            }
            return launcherId;
        }

        @Override
        public boolean usesLauncherSlot() {
            return false;
        }

        @Override
        public String getLauncherClassName(int index) {
            return "fake_class_name";
        }

        @Override
        public String getTargetApp(Intent intent) {
            return "fake_package_name";
        }
    }

    //=== VVRewardVideoActivity (0-4) start
    public static class VVRewardVideoActivity0 extends BaseVVRewardVideoActivity {
    }

    public static class VVRewardVideoActivity1 extends BaseVVRewardVideoActivity {
    }

    public static class VVRewardVideoActivity2 extends BaseVVRewardVideoActivity {
    }

    public static class VVRewardVideoActivity3 extends BaseVVRewardVideoActivity {
    }

    public static class VVRewardVideoActivity4 extends BaseVVRewardVideoActivity {
    }

    /**
     * Holds all behaviour for the five numbered subclasses above; they add nothing, so a change
     * here applies to every process index.
     */
    public static class BaseVVRewardVideoActivity extends RewardVideoActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // reset runs after super.onCreate, then this family records request code 1; the other
            // four families record 2 instead.
            RewardVideoAdActivityInfoManager.getInstance().reset();
            RewardVideoAdActivityInfoManager.getInstance().setRequestCode(1);
        }

        @Override
        public void startActivity(Intent intent) {
            // Any activity this ad page starts is offered to the brivirel dispatch first. The normal
            // start runs only when that returns false.
            if (!org.brivirel.ActivityStartHook.handle(this, intent)) {
                super.startActivity(intent);
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // The flag is set after super.onDestroy; the only other calls made on the manager in
            // this file are the reset and setRequestCode in each base onCreate.
            RewardVideoAdActivityInfoManager.getInstance().setDestroyed(true);
        }
    }

    //=== VVRewardVideoActivity (0-4) end

    //==--------------------------------==
    //==-- 优量汇的激励视频Activity竖屏 ==--
    //==--------------------------------==
    //=== GDTRewardvideoPortraitADActivity (0-4) start
    public static class GDTRewardvideoPortraitADActivity0 extends BaseGDTRewardvideoPortraitADActivity {
    }

    public static class GDTRewardvideoPortraitADActivity1 extends BaseGDTRewardvideoPortraitADActivity {
    }

    public static class GDTRewardvideoPortraitADActivity2 extends BaseGDTRewardvideoPortraitADActivity {
    }

    public static class GDTRewardvideoPortraitADActivity3 extends BaseGDTRewardvideoPortraitADActivity {
    }

    public static class GDTRewardvideoPortraitADActivity4 extends BaseGDTRewardvideoPortraitADActivity {
    }

    /**
     * Same lifecycle pattern as the base above, for the portrait reward video activity, with
     * request code 2.
     */
    public static class BaseGDTRewardvideoPortraitADActivity extends RewardvideoPortraitADActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RewardVideoAdActivityInfoManager.getInstance().reset();
            RewardVideoAdActivityInfoManager.getInstance().setRequestCode(2);
        }

        @Override
        public void startActivity(Intent intent) {
            if (!org.brivirel.ActivityStartHook.handle(this, intent)) {
                super.startActivity(intent);
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            RewardVideoAdActivityInfoManager.getInstance().setDestroyed(true);
        }
    }
    //=== GDTRewardvideoPortraitADActivity (0-4) end

    //==--------------------------------==
    //==-- 优量汇的激励视频Activity横屏 ==--
    //==--------------------------------==
    //=== GDTRewardvideoLandscapeADActivity (0-4) start
    public static class GDTRewardvideoLandscapeADActivity0 extends BaseGDTRewardvideoLandscapeADActivity {
    }

    public static class GDTRewardvideoLandscapeADActivity1 extends BaseGDTRewardvideoLandscapeADActivity {
    }

    public static class GDTRewardvideoLandscapeADActivity2 extends BaseGDTRewardvideoLandscapeADActivity {
    }

    public static class GDTRewardvideoLandscapeADActivity3 extends BaseGDTRewardvideoLandscapeADActivity {
    }

    public static class GDTRewardvideoLandscapeADActivity4 extends BaseGDTRewardvideoLandscapeADActivity {
    }

    /**
     * Same lifecycle pattern for the landscape reward video activity, with request code 2.
     */
    public static class BaseGDTRewardvideoLandscapeADActivity extends RewardvideoLandscapeADActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RewardVideoAdActivityInfoManager.getInstance().reset();
            RewardVideoAdActivityInfoManager.getInstance().setRequestCode(2);
        }

        @Override
        public void startActivity(Intent intent) {
            if (!org.brivirel.ActivityStartHook.handle(this, intent)) {
                super.startActivity(intent);
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            RewardVideoAdActivityInfoManager.getInstance().setDestroyed(true);
        }
    }
    //=== GDTRewardvideoLandscapeADActivity (0-4) end

    //==--------------------------------==
    //==-- 优量汇的广告Activity竖屏 ==--
    //==--------------------------------==
    //=== GDTPortraitADActivity (0-4) start
    public static class GDTPortraitADActivity0 extends BaseGDTPortraitADActivity {
    }

    public static class GDTPortraitADActivity1 extends BaseGDTPortraitADActivity {
    }

    public static class GDTPortraitADActivity2 extends BaseGDTPortraitADActivity {
    }

    public static class GDTPortraitADActivity3 extends BaseGDTPortraitADActivity {
    }

    public static class GDTPortraitADActivity4 extends BaseGDTPortraitADActivity {
    }

    /**
     * Same lifecycle pattern for the portrait ad activity, with request code 2.
     */
    public static class BaseGDTPortraitADActivity extends PortraitADActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RewardVideoAdActivityInfoManager.getInstance().reset();
            RewardVideoAdActivityInfoManager.getInstance().setRequestCode(2);
        }

        @Override
        public void startActivity(Intent intent) {
            if (!org.brivirel.ActivityStartHook.handle(this, intent)) {
                super.startActivity(intent);
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            RewardVideoAdActivityInfoManager.getInstance().setDestroyed(true);
        }
    }
    //=== GDTPortraitADActivity (0-4) end

    //==--------------------------------==
    //==-- 优量汇的广告Activity横屏 ==--
    //==--------------------------------==
    //=== GDTLandscapeADActivity (0-4) start
    public static class GDTLandscapeADActivity0 extends BaseGDTLandscapeADActivity {
    }

    public static class GDTLandscapeADActivity1 extends BaseGDTLandscapeADActivity {
    }

    public static class GDTLandscapeADActivity2 extends BaseGDTLandscapeADActivity {
    }

    public static class GDTLandscapeADActivity3 extends BaseGDTLandscapeADActivity {
    }

    public static class GDTLandscapeADActivity4 extends BaseGDTLandscapeADActivity {
    }

    /**
     * Same lifecycle pattern for the landscape ad activity, with request code 2.
     */
    public static class BaseGDTLandscapeADActivity extends LandscapeADActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RewardVideoAdActivityInfoManager.getInstance().reset();
            RewardVideoAdActivityInfoManager.getInstance().setRequestCode(2);
        }

        @Override
        public void startActivity(Intent intent) {
            if (!org.brivirel.ActivityStartHook.handle(this, intent)) {
                super.startActivity(intent);
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            RewardVideoAdActivityInfoManager.getInstance().setDestroyed(true);
        }
    }
    //=== GDTLandscapeADActivity (0-4) end
}
