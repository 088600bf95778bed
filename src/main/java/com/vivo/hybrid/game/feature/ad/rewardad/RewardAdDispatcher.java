/*
 * Redirects reward-video ad activity starts as an activity hook. From a RuntimeActivity, an intent
 * naming RewardVideoActivity goes through LauncherManager with the shared launcher client. That
 * client records the VVGameAd class and later reads the app id back from EXTRA_APP. Otherwise a
 * class from RewardActivityAdapter.getLegalCls becomes the component and is started directly. True
 * is returned only when the activity was started here.
 */
package com.vivo.hybrid.game.feature.ad.rewardad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.ActivityHookManager;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.hapjs.runtime.RuntimeActivity;
import com.vivo.hybrid.game.utils.GameUpslideUtil;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.video.RewardVideoActivity;

public class RewardAdDispatcher implements ActivityHookManager.ActivityHook {

    private static final String TAG = "RewardAdDispatcher";

    @Override
    public boolean onStartActivity(Activity activity, Intent intent) {

        if (intent != null && activity instanceof RuntimeActivity) {
            if (getLauncherClient().respond(intent)) {
                // Put in before launch because the client's getPackage reads EXTRA_APP back from
                // this same intent.
                intent.putExtra("EXTRA_APP", GameRuntime.getInstance().getAppId());
                LauncherManager.launch(getLauncherClient(), activity, intent);
                return true;
            }
        }

        // An empty result means no reward class applies, so the start is left to the caller with
        // false.
        String cls = RewardActivityAdapter.getLegalCls(intent);
        LogUtils.logWarning("AdFeature", "dispatcher  cls " + cls);
        if (!TextUtils.isEmpty(cls)) {
            try {
                intent.putExtra("EXTRA_APP", GameRuntime.getInstance().getAppId());
                intent.setComponent(new ComponentName(activity.getPackageName(), cls));
                activity.startActivity(intent);
                // Reads the component set above, so recents names the redirected class, not the
                // requested one.
                GameUpslideUtil.notifyRecents(intent.getComponent().getClassName(), GameRuntime.getInstance().getAppId(), activity);
                return true;
            } catch (Exception e) {
                LogUtils.logError(TAG, "startRewardActivity.error", e);
            }
        }
        return false;
    }

    public static LauncherManager.LauncherClient getLauncherClient() {
        return LauncherClientImpl.INSTANCE;
    }

    /**
     * One shared instance carries cls from respond to getClassName, so respond must run first.
     */
    private static class LauncherClientImpl implements LauncherManager.LauncherClient {

        static LauncherClientImpl INSTANCE = new LauncherClientImpl();
        private String cls;

        @Override
        public boolean respond(Intent intent) {
            final ComponentName component = intent.getComponent();
            final String intentClassName = component == null ? null : component.getClassName();

            if (TextUtils.isEmpty(intentClassName)) {
                return false;
            }
            if (intentClassName.equals(RewardVideoActivity.class.getName())) {
                cls = RewardActivityAdapter.VVGameAd.class.getName();
                return true;
            }

            return false;
        }

        @Override
        public String getPackage(Intent intent) {
            return intent.getStringExtra("EXTRA_APP");
        }

        @Override
        public String getClassName(int pkgType) {

            // Appends "Land" in landscape and then pkgType; for landscape with pkgType 2 this
            // gives the VVGameAd name followed by Land2. The result is stored back in cls.
            cls = cls + (GameRuntime.getInstance().isLand() ? "Land" : "") + pkgType;
            return cls;
        }

        @Override
        public void launch(Context context, Intent intent) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // Failures are logged, not rethrown.
                LogUtils.logError(TAG, "startRewardActivity.error", e);
            }

        }

    }

}
