/*
 * Maps ad-SDK activity launches to nested subclasses of this class and defines those subclasses.
 * getLegalCls(Intent) reads the SDK activity class from the intent's component and records it in
 * the shared video ad info. It then works out the orientation and the process suffix and builds
 * the name of a matching subclass, returning null when there is none. Each base wrapper extends
 * one SDK activity and finishes instead of crashing when creation fails. It also hides the system
 * bars on resume and clears the static GameRewardedAdFeature.sCanStart in onResume, setting it
 * back in onStop. The empty numbered subclasses add no behaviour; they give each process index and
 * orientation its own class name that getLegalCls can return.
 */
package com.vivo.hybrid.game.feature.ad.rewardad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.ADActivity;
import com.qq.e.ads.LandscapeADActivity;
import com.qq.e.ads.PortraitADActivity;
import com.qq.e.ads.RewardvideoLandscapeADActivity;
import com.qq.e.ads.RewardvideoPortraitADActivity;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.feature.ad.AdDispatcher;
import com.vivo.hybrid.game.feature.ad.GameRewardedAdFeature;
import com.vivo.hybrid.game.feature.ad.utils.GameVideoAdManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.mobilead.video.RewardVideoActivity;

public class RewardActivityAdapter {
    private static final String TAG = "RewardActivityAdapter";

    public static final int STATUS_NOT_BACK = 0;
    public static final int STATUS_IN_BCK = 1;
    public static final int STATUS_HAS_BACK = 2;

    private static int mBackType;

    /**
     * Looks up a class by name through reflection, calls its static no-argument method c to get an
     * instance, then calls a(false) on that instance. Every exception is swallowed, including a
     * missing class or method, so the call does nothing when those members are absent.
     */
    public static void setRequestLimitNotPlaying() {
        try {
            Class cl = Class.forName("com.vivo.mobilead.video.e");
            Object obj = cl.getMethod("c").invoke(null);
            cl.getMethod("a", boolean.class).invoke(obj, false);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the status and navigation bars and lays content out full screen. With IMMERSIVE_STICKY
     * a swipe shows the bars only briefly. Every wrapper calls this in onResume, so the flags are
     * set again each time the ad comes back to the front.
     */
    private static void hideNavBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Builds a nested AdDispatcher class name from the current process name. A name containing
     * ":GameAL" gives "$ADSDKWebViewActivityAL" plus its last digit, and ":Gameos" gives the os
     * form. Any other name, or an empty one, gives null. A process ending in ":Gameos1" yields
     * AdDispatcher's name followed by "$ADSDKWebViewActivityos1". The index is appended unchecked,
     * so a last character that is not a digit yields a name ending in -1.
     */
    @Deprecated
    public static String getLegalAdWebViewCls() {
        String realpkgname = ProcessUtils.getCurrentProcessName();
        if (!TextUtils.isEmpty(realpkgname)) {
            if (realpkgname.contains(":GameAL")) {
                int index = getLastIndex(realpkgname);
                String activityName = AdDispatcher.class.getName() + "$ADSDKWebViewActivityAL" + index;
                return activityName;
            } else if (realpkgname.contains(":Gameos")) {
                int index = getLastIndex(realpkgname);
                String activityName = AdDispatcher.class.getName() + "$ADSDKWebViewActivityos" + index;
                return activityName;
            }
        }
        return null;
    }

    /**
     * Chooses the nested activity that stands in for the SDK activity named in the intent. Returns
     * null when the intent has no explicit component, when no video ad info is stored, when the
     * process name is empty, or when the private overload finds no mapping.
     */
    public static String getLegalCls(Intent intent) {
        String className;
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        } else {
            className = component.getClassName();
        }
        boolean isLand = false;
        try {
            GameVideoAdManager.VivoVideoAdInfo adInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            // Without stored ad info no class is chosen at all, even though the component was
            // present.
            if (adInfo == null) {
                return null;
            }
            // Writes the SDK class name into the ad info and stores it back. An exception here is
            // only logged, and the lookup below still runs.
            adInfo.setVideoCls(className);
            GameVideoAdManager.getInstance().setVideoAdInfo(adInfo);
        } catch (Exception e) {
            LogUtils.logError(TAG, "getLegalCls failed", e);
        }
        String currentProcess = ProcessUtils.getCurrentProcessName();
        if (TextUtils.isEmpty(currentProcess)) {
            return null;
        }
        Activity activity = GameRuntime.getInstance().getOriginActivity();
        try {
            // In offscreen render mode, orientation comes from the origin activity's requested
            // orientation, and only SCREEN_ORIENTATION_LANDSCAPE counts as landscape; sensor or
            // reverse landscape give portrait. Otherwise the runtime's isLand decides. Any
            // exception here, such as a null origin activity, leaves isLand false and so picks the
            // portrait name.
            if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                isLand = (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                isLand = GameRuntime.getInstance().isLand();
            }
        } catch (Exception e) {
        }
        return getLegalCls(currentProcess, isLand, className);
    }

    /**
     * Maps an SDK activity class name to a nested class name, and the process name's last
     * character must be a digit 0 to 4 or the result is null. RewardVideoActivity maps to
     * VVGameAd, the two Rewardvideo QQ activities to QQGameAd, and PortraitADActivity or
     * LandscapeADActivity to QQOldGameAd. The name then gets "Land" if isLand, the process key and
     * the index. RewardvideoLandscapeADActivity, isLand true, process ending ":Gameos1" gives
     * RewardActivityAdapter$QQGameAdLandos1.
     */
    private static String getLegalCls(final String process, final boolean isLand, final String className) {
        int index = getLastIndex(process);
        if (index < 0 || index > 4) {
            return null;
        }
        String processKey;
        // ":GameAL" is tested first, so a name containing both markers gets the AL key; a name
        // with neither gets an empty key.
        if (process.contains(":GameAL")) {
            processKey = "AL";
        } else if (process.contains(":Gameos")) {
            processKey = "os";
        } else {
            processKey = "";
        }
        String result = null;
        if (className.equals(RewardVideoActivity.class.getName())) {
            result = VVGameAd.class.getName();
        } else if (className.equals(RewardvideoPortraitADActivity.class.getName())
                || className.equals(RewardvideoLandscapeADActivity.class.getName())) {
            result = QQGameAd.class.getName();
        } else if (className.equals(PortraitADActivity.class.getName())
                || className.equals(LandscapeADActivity.class.getName())) {
            result = QQOldGameAd.class.getName();
        }
        // Orientation follows the runtime, not which SDK class was launched.
        // RewardvideoPortraitADActivity with isLand true still yields a QQGameAdLand name, and
        // that class extends the landscape SDK activity. An unmatched class keeps result null, and
        // null is returned.
        if (!TextUtils.isEmpty(result)) {
            result += (isLand ? "Land" : "") + processKey + index;
        }
        // ADActivity is checked last and sets the name outright: QQOldAllGameAd plus the index
        // only, with no orientation or process key. Index 3 gives QQOldAllGameAd3.
        if (className.equals(ADActivity.class.getName())) {
            result = QQOldAllGameAd.class.getName() + index;
        }
        LogUtils.logWarning("AdFeature", "className:" + className + ", - > " + result);
        return result;
    }

    /**
     * Parses the final character as a digit: "...:Gameos1" gives 1, and a name ending in a letter
     * gives -1. The substring call sits outside the try, so an empty string throws; both callers
     * test for empty first.
     */
    private static int getLastIndex(String process) {
        String lastChar = process.substring(process.length() - 1);
        int index = -1;
        try {
            index = Integer.parseInt(lastChar);
        } catch (Exception e) {

        }
        return index;
    }

    /**
     * Wraps the SDK reward-video activity, and every VVGameAd-named subclass below extends it,
     * Land ones included. Its lifecycle overrides match the QQ wrappers except that onResume sets
     * vivoAdType to 11 rather than 21.
     */
    public static class VVGameAd extends RewardVideoActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // If the SDK's creation throws, the activity finishes instead of crashing. On
            // OutOfMemoryError it first requests garbage collection and finalization. Errors other
            // than OutOfMemoryError are not caught.
            try {
                super.onCreate(savedInstanceState);
            } catch (OutOfMemoryError oom) {
                LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
                System.gc();
                System.runFinalization();
                finish();
            } catch (Exception e) {
                LogUtils.logWtf(TAG, "Exception occur!");
                finish();
            }
        }

        @Override
        protected void onResume() {
            // Both statics are set before super.onResume, so readers of GameRewardedAdFeature see
            // this ad type and sCanStart false once the ad is in front. onStop sets sCanStart back
            // to true.
            GameRewardedAdFeature.vivoAdType = 11;
            GameRewardedAdFeature.sCanStart = false;
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onResume");
            hideNavBar(this);
            super.onResume();
        }

        @Override
        protected void onStop() {
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onStop");
            GameRewardedAdFeature.sCanStart = true;
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            // Exceptions from the SDK's own teardown are logged and not rethrown.
            try {
                LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onDestroy");
                super.onDestroy();
            } catch (Exception e) {
                LogUtils.logError(TAG, "onDestroy", e);
            }
        }

        @Override
        public void startActivity(Intent intent) {
            // When the launcher client claims the intent, the game's app id is added as EXTRA_APP
            // and LauncherManager launches it from this activity, skipping super.startActivity. A
            // null intent, or one the client does not respond to, takes the normal start path.
            if (intent != null && AdDispatcher.getLauncherClient().respond(intent)) {
                intent.putExtra("EXTRA_APP", GameRuntime.getInstance().getAppId());
                LauncherManager.launch(AdDispatcher.getLauncherClient(), this,
                        intent);
                return;
            }
            super.startActivity(intent);
        }
    }

    /**
     * Wraps ADActivity, which getLegalCls maps only to the indexed subclasses QQOldAllGameAd0 to
     * QQOldAllGameAd4. It behaves like VVGameAd except that vivoAdType is 21.
     */
    public static class QQOldAllGameAd extends ADActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
            } catch (OutOfMemoryError oom) {
                LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
                System.gc();
                System.runFinalization();
                finish();
            } catch (Exception e) {
                LogUtils.logWtf(TAG, "Exception occur!");
                finish();
            }
        }

        @Override
        protected void onResume() {
            // Same flag handling as VVGameAd, with ad type 21.
            GameRewardedAdFeature.vivoAdType = 21;
            GameRewardedAdFeature.sCanStart = false;
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onResume");
            hideNavBar(this);
            super.onResume();
        }

        @Override
        protected void onStop() {
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onStop");
            GameRewardedAdFeature.sCanStart = true;
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            try {
                LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onDestroy");
                super.onDestroy();
            } catch (Exception e) {
                LogUtils.logError(TAG, "onDestroy", e);
            }
        }

        @Override
        public void startActivity(Intent intent) {
            // Routes launcher-client intents the same way as VVGameAd.startActivity.
            if (intent != null && AdDispatcher.getLauncherClient().respond(intent)) {
                intent.putExtra("EXTRA_APP", GameRuntime.getInstance().getAppId());
                LauncherManager.launch(AdDispatcher.getLauncherClient(), this,
                        intent);
                return;
            }
            super.startActivity(intent);
        }
    }

    /**
     * Wraps the portrait SDK ad activity; the QQOldGameAd names without Land resolve to its
     * subclasses.
     */
    public static class QQOldGameAd extends PortraitADActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
            } catch (OutOfMemoryError oom) {
                LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
                System.gc();
                System.runFinalization();
                finish();
            } catch (Exception e) {
                LogUtils.logWtf(TAG, "Exception occur!");
                finish();
            }
        }

        @Override
        protected void onResume() {
            // Here sCanStart is cleared before vivoAdType is set; both still happen before
            // super.onResume.
            GameRewardedAdFeature.sCanStart = false;
            GameRewardedAdFeature.vivoAdType = 21;
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onResume");
            hideNavBar(this);

            super.onResume();
        }

        @Override
        protected void onStop() {
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onStop");
            GameRewardedAdFeature.sCanStart = true;
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            try {
                LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onDestroy");
                super.onDestroy();
            } catch (Exception e) {
                LogUtils.logError(TAG, "onDestroy", e);
            }
        }

        @Override
        public void startActivity(Intent intent) {
            if (intent != null && AdDispatcher.getLauncherClient().respond(intent)) {
                intent.putExtra("EXTRA_APP", GameRuntime.getInstance().getAppId());
                LauncherManager.launch(AdDispatcher.getLauncherClient(), this,
                        intent);
                return;
            }
            super.startActivity(intent);
        }
    }

    /**
     * Landscape counterpart of QQOldGameAd, and the QQOldGameAdLand names resolve to its
     * subclasses. getLegalCls never returns this class's own name, because every built name
     * carries an index.
     */
    public static class QQOldLandscapeADGameAd extends LandscapeADActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
            } catch (OutOfMemoryError oom) {
                LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
                System.gc();
                System.runFinalization();
                finish();
            } catch (Exception e) {
                LogUtils.logWtf(TAG, "Exception occur!");
                finish();
            }
        }

        @Override
        protected void onResume() {
            GameRewardedAdFeature.vivoAdType = 21;
            GameRewardedAdFeature.sCanStart = false;
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onResume");
            hideNavBar(this);
            super.onResume();
        }

        @Override
        protected void onStop() {
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onStop");
            GameRewardedAdFeature.sCanStart = true;
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            try {
                LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onDestroy");
                super.onDestroy();
            } catch (Exception e) {
                LogUtils.logError(TAG, "onDestroy", e);
            }
        }

        @Override
        public void startActivity(Intent intent) {
            if (intent != null && AdDispatcher.getLauncherClient().respond(intent)) {
                intent.putExtra("EXTRA_APP", GameRuntime.getInstance().getAppId());
                LauncherManager.launch(AdDispatcher.getLauncherClient(), this,
                        intent);
                return;
            }
            super.startActivity(intent);
        }
    }

    /**
     * Wraps the portrait QQ reward-video activity; the QQGameAd names without Land resolve to its
     * subclasses.
     */
    public static class QQGameAd extends RewardvideoPortraitADActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
            } catch (OutOfMemoryError oom) {
                LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
                System.gc();
                System.runFinalization();
                finish();
            } catch (Exception e) {
                LogUtils.logWtf(TAG, "Exception occur!");
                finish();
            }
        }

        @Override
        protected void onResume() {
            GameRewardedAdFeature.vivoAdType = 21;
            GameRewardedAdFeature.sCanStart = false;
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onResume");
            hideNavBar(this);
            super.onResume();
        }

        @Override
        protected void onStop() {
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onStop");
            GameRewardedAdFeature.sCanStart = true;
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            try {
                LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onDestroy");
                super.onDestroy();
            } catch (Exception e) {
                LogUtils.logError(TAG, "onDestroy", e);
            }
        }

        @Override
        public void startActivity(Intent intent) {
            if (intent != null && AdDispatcher.getLauncherClient().respond(intent)) {
                intent.putExtra("EXTRA_APP", GameRuntime.getInstance().getAppId());
                LauncherManager.launch(AdDispatcher.getLauncherClient(), this,
                        intent);
                return;
            }
            super.startActivity(intent);
        }
    }

    /**
     * Wraps the landscape QQ reward-video activity; the QQGameAdLand names resolve to its
     * subclasses.
     */
    public static class QQLandscapeADGameAd extends RewardvideoLandscapeADActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
            } catch (OutOfMemoryError oom) {
                LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
                System.gc();
                System.runFinalization();
                finish();
            } catch (Exception e) {
                LogUtils.logWtf(TAG, "Exception occur!");
                finish();
            }
        }

        @Override
        protected void onResume() {
            GameRewardedAdFeature.vivoAdType = 21;
            GameRewardedAdFeature.sCanStart = false;
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onResume");
            hideNavBar(this);
            super.onResume();
        }

        @Override
        protected void onStop() {
            LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onStop");
            GameRewardedAdFeature.sCanStart = true;
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            try {
                LogUtils.logInfo("AdFeature", "mRewardActivity" + this.getClass().getName() + "  onDestroy");
                super.onDestroy();
            } catch (Exception e) {
                LogUtils.logError(TAG, "onDestroy", e);
            }
        }

        @Override
        public void startActivity(Intent intent) {
            if (intent != null && AdDispatcher.getLauncherClient().respond(intent)) {
                intent.putExtra("EXTRA_APP", GameRuntime.getInstance().getAppId());
                LauncherManager.launch(AdDispatcher.getLauncherClient(), this,
                        intent);
                return;
            }
            super.startActivity(intent);
        }
    }

    /**
     * getLegalCls builds QQOldAllGameAd plus an index from 0 to 4, so these five classes cover
     * every name it can return for ADActivity.
     */
    public static class QQOldAllGameAd0 extends QQOldAllGameAd {

    }

    public static class QQOldAllGameAd1 extends QQOldAllGameAd {

    }

    public static class QQOldAllGameAd2 extends QQOldAllGameAd {

    }

    public static class QQOldAllGameAd3 extends QQOldAllGameAd {

    }

    public static class QQOldAllGameAd4 extends QQOldAllGameAd {

    }

    /**
     * Names built for the old QQ activities when the process has no AL or os key: QQOldGameAd<n>
     * for portrait and QQOldGameAdLand<n> for landscape, with n from 0 to 4.
     */
    public static class QQOldGameAd0 extends QQOldGameAd {

    }

    public static class QQOldGameAdLand0 extends QQOldLandscapeADGameAd {

    }

    public static class QQOldGameAd1 extends QQOldGameAd {

    }

    public static class QQOldGameAdLand1 extends QQOldLandscapeADGameAd {

    }

    public static class QQOldGameAd2 extends QQOldGameAd {

    }

    public static class QQOldGameAdLand2 extends QQOldLandscapeADGameAd {

    }

    public static class QQOldGameAd3 extends QQOldGameAd {

    }

    public static class QQOldGameAdLand3 extends QQOldLandscapeADGameAd {

    }

    public static class QQOldGameAd4 extends QQOldGameAd {

    }

    public static class QQOldGameAdLand4 extends QQOldLandscapeADGameAd {

    }

    /**
     * Variants for os processes are declared only for indices 0 and 1.
     */
    public static class QQOldGameAdos0 extends QQOldGameAd {

    }

    public static class QQOldGameAdLandos0 extends QQOldLandscapeADGameAd {

    }

    public static class QQOldGameAdos1 extends QQOldGameAd {

    }

    public static class QQOldGameAdLandos1 extends QQOldLandscapeADGameAd {

    }

    /**
     * Variants for AL processes are declared only for index 0.
     */
    public static class QQOldGameAdAL0 extends QQOldGameAd {

    }

    public static class QQOldGameAdLandAL0 extends QQOldLandscapeADGameAd {

    }

    /**
     * Same naming scheme for the QQ reward-video wrappers: QQGameAd<n> and QQGameAdLand<n> for n
     * from 0 to 4.
     */
    public static class QQGameAd0 extends QQGameAd {

    }

    public static class QQGameAdLand0 extends QQLandscapeADGameAd {

    }

    public static class QQGameAd1 extends QQGameAd {

    }

    public static class QQGameAdLand1 extends QQLandscapeADGameAd {

    }

    public static class QQGameAd2 extends QQGameAd {

    }

    public static class QQGameAdLand2 extends QQLandscapeADGameAd {

    }

    public static class QQGameAd3 extends QQGameAd {

    }

    public static class QQGameAdLand3 extends QQLandscapeADGameAd {

    }

    public static class QQGameAd4 extends QQGameAd {

    }

    public static class QQGameAdLand4 extends QQLandscapeADGameAd {

    }

    /**
     * os-process variants, declared for indices 0 and 1.
     */
    public static class QQGameAdos0 extends QQGameAd {

    }

    public static class QQGameAdLandos0 extends QQLandscapeADGameAd {

    }

    public static class QQGameAdos1 extends QQGameAd {

    }

    public static class QQGameAdLandos1 extends QQLandscapeADGameAd {

    }

    /**
     * AL-process variants, declared for index 0.
     */
    public static class QQGameAdAL0 extends QQGameAd {

    }

    public static class QQGameAdLandAL0 extends QQLandscapeADGameAd {

    }

    /**
     * Unlike the QQ families, the Land variants here extend the same VVGameAd base as the portrait
     * ones, since there is a single wrapped reward-video base. Plain names cover indices 0 to 4.
     */
    public static class VVGameAd0 extends VVGameAd {

    }

    public static class VVGameAdLand0 extends VVGameAd {

    }

    public static class VVGameAd1 extends VVGameAd {

    }

    public static class VVGameAdLand1 extends VVGameAd {

    }

    public static class VVGameAd2 extends VVGameAd {

    }

    public static class VVGameAdLand2 extends VVGameAd {

    }

    public static class VVGameAd3 extends VVGameAd {

    }

    public static class VVGameAdLand3 extends VVGameAd {

    }

    public static class VVGameAd4 extends VVGameAd {

    }

    public static class VVGameAdLand4 extends VVGameAd {

    }

    /**
     * os-process variants, declared for indices 0 and 1.
     */
    public static class VVGameAdos0 extends VVGameAd {

    }

    public static class VVGameAdLandos0 extends VVGameAd {

    }

    public static class VVGameAdos1 extends VVGameAd {

    }

    public static class VVGameAdLandos1 extends VVGameAd {

    }

    /**
     * AL-process variants, declared for index 0.
     */
    public static class VVGameAdAL0 extends VVGameAd {

    }

    public static class VVGameAdLandAL0 extends VVGameAd {

    }
}
