/*
 * Drives picture-in-picture "hanging" for a running game: home-key presses caught by two receivers
 * lead through handleAutoHanging and startPictureInPicture to enterPictureInPicture, while
 * exitPictureInPicture undoes the state. Before entering, a "gameHangingState" request of type 1
 * asks which package, if any, is already hanging. Type 2 requests publish this game's new state,
 * and their replies are ignored. One singleton holds the shared flags: hanging (mirrored into
 * GameRuntime), receiverRegistered, autoQueryPending and the hours and auto settings from
 * setHangingConfig. Play-time thresholds decide both automatic entry and the tip dialogs, with
 * one-time and counted display limits kept in MMKV.
 */
package com.vivo.hybrid.game.main.titlebar.hanging;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Rational;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torviria.core.shape.ThemeIconUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.statistics.GameStatisticsInfo;
import com.vivo.hybrid.game.runtime.statistics.GameStatisticsModel;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.SystemReceiverHelper;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONObject;

/**
 * 小游戏挂机能力
 */
public class GameHangingHelper {

    public static String TAG = GameHangingHelper.class.getSimpleName();

    /**
     * Receiver for the CLOSE_SYSTEM_DIALOGS broadcast; it is kept so releaseAutoPictureInPicture
     * can unregister it from the application context.
     */
    private HomeBtnClickReceiver homeReceiver;

    /**
     * Guards registerHomeKeyReceiver so the two receivers are registered once, until
     * releaseAutoPictureInPicture clears it.
     */
    private boolean receiverRegistered;
    /**
     * Handle returned by SystemReceiverHelper, passed back to it on release.
     */
    private BroadcastReceiver autoReceiver;

    private IntentFilter closeDialogsFilter;
    /**
     * Whether this game is in picture-in-picture; it is written only through setHanging, so
     * GameRuntime stays in step.
     */
    boolean hanging;
    private boolean pipEnabled;
    /** True while a home-key state query is awaiting its reply. */
    private boolean autoQueryPending;


    private static class HangingHolder {
        /**
         * The JVM builds INSTANCE once, when HangingHolder is first loaded by getInstance, so no
         * locking is needed.
         */
        private static final GameHangingHelper INSTANCE = new GameHangingHelper();
    }

    public static GameHangingHelper getInstance() {
        return GameHangingHelper.HangingHolder.INSTANCE;
    }

    // 拿到activity 注册home键监听
    // landscape 横屏还是竖屏
    public void registerHomeKeyReceiver(final Activity activity, final boolean landscape,
                                        final String pkgName) {
        // Acts only on API 26 and later. Both receivers call handleAutoHanging, so one home press
        // may arrive twice; the hanging check there and autoQueryPending in startPictureInPicture
        // drop the repeat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!receiverRegistered) {
                homeReceiver = new HomeBtnClickReceiver(activity, landscape, pkgName);
                closeDialogsFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                // Registered on the application context, so releaseAutoPictureInPicture must
                // unregister it through the application context as well.
                activity.getApplicationContext().registerReceiver(homeReceiver, closeDialogsFilter);
                autoReceiver = SystemReceiverHelper.registerHomeKeyReceiver(activity,
                        new SystemReceiverHelper.HomeKeyListener() {
                            @Override
                            public void homeKey() {
                                LogUtils.logInfo(TAG, " HomeKeyReceiver ");
                                handleAutoHanging(activity, landscape, pkgName);
                            }
                        });
                // Set only after both registrations return; if either throws, the flag stays false
                // and the next call tries again.
                receiverRegistered = true;
            }

        }
    }

    /**
     * Forwards a home-key close of system dialogs to the singleton, carrying the activity,
     * orientation and package captured at registration.
     */
    public static class HomeBtnClickReceiver extends BroadcastReceiver {
        private Activity activity;
        private boolean landscape;
        private String pkgName;

        public HomeBtnClickReceiver(Activity activity, boolean landscape, String pkgName) {
            this.activity = activity;
            this.landscape = landscape;
            this.pkgName = pkgName;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra("reason");
            // Only the CLOSE_SYSTEM_DIALOGS action with reason "homekey" counts; other reasons
            // sent with the same action are ignored.
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                if ("homekey".equals(reason)) {
                    LogUtils.logInfo(TAG, " HomeBtnClickReceiver onReceive");
                    GameHangingHelper.getInstance().handleAutoHanging(activity, landscape, pkgName);
                }
            }
        }
    }


    public void startPictureInPicture(final Activity activity, final boolean landscape
            , final String pkgName, final boolean needCloseTip) {
        // Does nothing below API 26 or when the device lacks the picture-in-picture feature; the
        // missing feature is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean pipFeature = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
            if (pipFeature) {
                // needCloseTip is true on the automatic home-key path and decides how a denied
                // app-op is handled. The automatic path skips silently, while a manual request
                // shows a toast and opens the PiP settings screen for the package, if some
                // activity resolves that intent.
                boolean userPhoneSetting = isPictureInPictureAllowed(activity);
                if (!userPhoneSetting && needCloseTip) {
                    return;
                } else if (!userPhoneSetting && !needCloseTip) {
                    ToastUtils.makeToast(activity, "挂机需先开启”快应用服务框架“的画中画功能",
                            Toast.LENGTH_LONG).show();
                    Uri uri = Uri.parse("package:com.vivo.hybrid");
                    final Intent intent = new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", uri);
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    }
                    LogUtils.logDebug(TAG, " startPictureInPicture : need got setting ");
                    return;
                }
                // On the automatic path only one state query may be in flight, and a second home
                // event during the wait returns here. Manual requests are never blocked.
                if (needCloseTip) {
                    if (autoQueryPending) {
                        return;
                    }
                    autoQueryPending = true;
                }
                // Type 1 asks for the current hanging state; the reply is JSON with
                // EXTRA_IS_HANGING and EXTRA_HANGING_NAME.
                Request request = new Request("gameHangingState");
                request.addParam("type", 1);
                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String content) {
                        if (needCloseTip) {
                            // Cleared as soon as any reply arrives, whatever its code, so the next
                            // home press can query again.
                            autoQueryPending = false;
                        }
                        if (code == 0) {
                            if (!TextUtils.isEmpty(content)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    boolean isHanging = jsonObject.optBoolean("EXTRA_IS_HANGING");
                                    String currentHangingName = jsonObject.optString("EXTRA_HANGING_NAME");
                                    LogUtils.logInfo(TAG, " startPictureInPicture : " + isHanging + " currentHangingName " + currentHangingName + " " + pkgName);
                                    // When nothing is hanging, or this same non-empty package is,
                                    // the game enters PiP; when another package is hanging,
                                    // GameReplaceTipDialog opens instead. For example,
                                    // {"EXTRA_IS_HANGING":true,"EXTRA_HANGING_NAME":"a.b"} with
                                    // pkgName "c.d" shows the dialog.
                                    if (isHanging) {
                                        if (pkgName.equals(currentHangingName) && !TextUtils.isEmpty(pkgName)) {
                                            // 同一款游戏的话
                                            enterPictureInPicture(activity, landscape, pkgName, needCloseTip);
                                        } else {
                                            new GameReplaceTipDialog(activity, pkgName, needCloseTip).show();
                                        }
                                    } else {
                                        // 当前系统没有游戏在挂机
                                        enterPictureInPicture(activity, landscape, pkgName, needCloseTip);
                                    }
                                } catch (Exception e) {
                                    // Parse errors and any exception thrown by the branches above
                                    // are logged, and the request ends there.
                                    LogUtils.logError(TAG, "getHangingState error ", e);
                                }
                            } else {
                                LogUtils.logWtf(TAG, "getHangingState responseJson = null");
                            }
                        } else {
                            LogUtils.logWtf(TAG, "failed getHangingState responseCode = " + code);
                        }
                    }
                }, 5000);
            } else {
                LogUtils.logWtf(TAG, " startPictureInPicture : hasSystemFeature error ");
            }
        }
    }


    public void enterPictureInPicture(final Activity activity, boolean landscape, final String pkgName
            , final boolean needCloseTip) {

        // Re-entry while already hanging is refused, which also stops a repeated home event from
        // entering twice.
        if (isHanging()) {
            LogUtils.logInfo(TAG, " current game is hanging");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final PictureInPictureParams.Builder params =
                    new PictureInPictureParams.Builder();
            Pair<Integer, Integer> rational;
            boolean vivoPad = GameScreenUtils.isVivoPad();
            boolean vivoFoldable = GameScreenUtils.isVivoFoldable();
            // Ratios are width:height for portrait: 5:9 on pad, 65:118 on foldable and 11:20
            // otherwise. Landscape swaps them, so a landscape phone gets 20:11, about 1.82.
            if (vivoPad) {
                rational = new Pair<>(5, 9);
            } else if (vivoFoldable) {
                rational = new Pair<>(65, 118);
            } else {
                rational = new Pair<>(11, 20);
            }
            params.setAspectRatio(landscape ? new Rational(rational.second, rational.first) : new Rational(rational.first, rational.second));
            try {
                // The return value of enterPictureInPictureMode becomes the hanging state, and a
                // throw leaves it false, so the steps below run only after a real entry.
                setHanging(activity.enterPictureInPictureMode(params.build()));
                LogUtils.logInfo(TAG, " enterPictureInPicture success");
            } catch (Throwable e) {
                LogUtils.logError(TAG, " enterPictureInPicture error ", e);
                setHanging(false);
            }
            if (isHanging()) {
                try {
                    updateMuteState();
                    // Type 2 publishes this package as the hanging one so that later type 1
                    // queries see it; the reply is ignored.
                    Request request = new Request("gameHangingState");
                    request.addParam("currentGameIsHanging", true);
                    request.addParam("currentHangingPkgName", pkgName);
                    request.addParam("type", 2);
                    Hybrid.execute(activity, request, new Hybrid.Callback() {
                        @Override
                        public void callback(int code, String content) {

                        }
                    }, 5000);
                    // Only the automatic path shows the top tip overlay and reports the hung
                    // package; the start event is reported on both paths.
                    if (needCloseTip) {
                        showHomeHangingDialog(activity);
                        reportHangingPackage(activity, pkgName);
                    }
                    // Receivers are released once hanging begins, so home presses while in PiP
                    // trigger nothing; they return with the next registerHomeKeyReceiver call.
                    releaseAutoPictureInPicture(activity);
                    reportHangingStart(activity);
                } catch (Throwable e) {
                    LogUtils.logError(TAG, " handle enter error ", e);
                }
            } else if (needCloseTip) {
                releaseAutoPictureInPicture(activity);
            }
        }


    }

    /**
     * Clears the local hanging state at once, then asynchronously clears the shared state only
     * when it still names this package or names none. For example, a reply naming "a.b" while
     * pkgName is "c.d" sends no stop notice, so the other game keeps its record.
     */
    public void exitPictureInPicture(Activity activity, String pkgName) {
        Request request = new Request("gameHangingState");
        request.addParam("type", 1);
        Hybrid.execute(activity, request, new Hybrid.Callback() {
            @Override
            public void callback(int code, String content) {
                if (code == 0) {
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            boolean isHanging = jsonObject.optBoolean("EXTRA_IS_HANGING");
                            String currentHangingName = jsonObject.optString("EXTRA_HANGING_NAME");
                            LogUtils.logInfo(TAG, " exitPictureInPicture : " + isHanging + " currentHangingName " + currentHangingName + " " + pkgName);
                            if (isHanging) {
                                // 挂机的是当前游戏时才通知结束挂机
                                if (TextUtils.equals(currentHangingName, pkgName)) {
                                    notifyHangingStopped(activity);
                                }
                            } else {
                                // 当前系统没有游戏在挂机
                                notifyHangingStopped(activity);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(TAG, "getHangingState error ", e);
                        }
                    } else {
                        LogUtils.logWtf(TAG, "getHangingState responseJson = null");
                    }
                } else {
                    LogUtils.logWtf(TAG, "failed getHangingState responseCode = " + code);
                }
            }
        }, 5000);

        // These run right after the request is sent, without waiting for the reply, so the local
        // flag and the mute switch do not depend on the query.
        setHanging(false);
        updateMuteState();
    }

    private void updateMuteState() {
        // Posts the native mute switch to the JS thread; it is called once on entry in
        // enterPictureInPicture and once here on exit, so the calls come in pairs.
        GameRuntime.getInstance().runOnJsThread(() -> switchMute());
    }

    private static void switchMute() {
        Cocos2dxRenderer.nativeOnSwitchMute();
    }


    /**
     * Undoes registerHomeKeyReceiver; exceptions from unregistering are logged, not thrown.
     */
    public void releaseAutoPictureInPicture(Context context) {
        try {
            LogUtils.logInfo(TAG, " releaseAutoPictureInPicture ");
            SystemReceiverHelper.unregisterReceiver(context, autoReceiver);
            if (homeReceiver != null) {
                context.getApplicationContext().unregisterReceiver(homeReceiver);
            }
            // Reset so the next registerHomeKeyReceiver call builds and registers fresh receivers.
            receiverRegistered = false;
        } catch (Exception e) {
            LogUtils.logError(TAG, " releasePictureInPicture error ", e);
        }
    }

    /**
     * Hour count from setHangingConfig and the base of the tip threshold in handleHomeHanging.
     */
    private int hangingHours;
    /**
     * Whether automatic hanging is allowed, set by setHangingConfig; both handleAutoHanging and
     * handleHomeHanging require it.
     */
    private boolean autoEnabled;
    /**
     * Read from MMKV once, when the singleton is built; when true, the thresholds count minutes
     * instead of hours.
     */
    private boolean debugMode = MMKVUtils.getInstance().getBoolean("key_debug_game_hanging", false);
    /**
     * Recomputed on each handleAutoHanging call: 60,000 ms in debug mode, otherwise 3,600,000 ms.
     */
    private long hangingIntervalMs;
    /**
     * Play duration when the last home tip was shown; handleHomeHanging measures new play time
     * from here, starting at 0 in each process.
     */
    private long lastHomeDuration;

    private boolean inBackground;

    /** Whether the game activity is stopped (set on start and stop). */
    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    /**
     * On the activity's stop: a game that went to the background without hanging gives up its
     * home-key receivers; the next resume registers them again.
     */
    public void handleStop(Context context) {
        // A hanging game keeps its receivers released state as is; only a backgrounded,
        // non-hanging game drops them here.
        if (inBackground && !isHanging()) {
            releaseAutoPictureInPicture(context);
        }
    }

    public boolean isHanging() {
        return hanging;
    }

    private void setHanging(boolean hanging) {
        this.hanging = hanging;
        // Mirrored into GameRuntime so code outside this class sees the same flag.
        GameRuntime.getInstance().setGameHanging(hanging);
    }

    public void setHangingConfig(int hours, boolean autoEnabled) {
        this.hangingHours = hours;
        this.autoEnabled = autoEnabled;
    }

    public boolean getPipEnabled() {
        return pipEnabled;
    }

    public void setPipEnabled(boolean pipEnabled) {
        this.pipEnabled = pipEnabled;
    }

    public boolean isPictureInPictureAllowed(Context context) {
        // Starts false, so any failure reading the app-op counts as not allowed; only MODE_ALLOWED
        // yields true.
        boolean allow = false;
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager
                            .OPSTR_PICTURE_IN_PICTURE,
                    context.getApplicationInfo().uid, context.getPackageName());
            allow = mode == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            LogUtils.logError(TAG, " getUserPhoneSetting error ", e);
        }
        return allow;
    }

    private void handleAutoHanging(Activity activity, boolean landscape, String pkgName) {
        // Refuses while hanging and on foldables. Otherwise all four must hold: total play above
        // hangingIntervalMs, autoEnabled, the user setting from isHangingEnabled, and the remote
        // "enableGameHanging2" flag, which defaults to true. In normal mode, 3,700,000 ms of play
        // passes the 3,600,000 ms bar.
        if (isHanging()) {
            LogUtils.logInfo(TAG, " current game is hanging");
            return;
        }
        if (GameScreenUtils.isVivoFoldable()) {
            // 折叠屏 暂时不做挂机能力
            return;
        }
        boolean isHangingEnabled = isHangingEnabled();
        boolean isRemoteHangingOn = GameConfig.getInstance().getBoolean("enableGameHanging2", true);
        hangingIntervalMs = (debugMode ? 1 : 60) * 60 * 1000;
        GameStatisticsInfo gameStatisticsInfo = GameStatisticsModel.getTotalStatisticsData(activity, pkgName);
        // Stays 0 when no statistics exist, which never passes the interval check.
        long duration = 0;
        if (gameStatisticsInfo != null) {
            duration = gameStatisticsInfo.getDuration();
        }
        if (duration > hangingIntervalMs && autoEnabled && isHangingEnabled && isRemoteHangingOn) {
            // true marks the automatic path inside startPictureInPicture.
            startPictureInPicture(activity, landscape, pkgName, true);
        }
        LogUtils.logInfo(TAG, " handleAuto " + duration + " " + hangingIntervalMs + " " + autoEnabled + " " + isHangingEnabled + " " + isRemoteHangingOn);
    }


    private void notifyHangingStopped(Context context) {
        // Type 2 with a false flag and an empty package clears the shared hanging record; the
        // reply is ignored.
        Request request = new Request("gameHangingState");
        request.addParam("currentGameIsHanging", false);
        request.addParam("currentHangingPkgName", "");
        request.addParam("type", 2);
        Hybrid.execute(context, request, new Hybrid.Callback() {
            @Override
            public void callback(int code, String content) {

            }
        }, 5000);
    }

    // 点击home键时，判断是否需要展示挂机提示弹窗
    public boolean handleHomeHanging(Context context) {
        // Returns true only when it shows GameHangingTipsDialog. Statistics come from the runtime
        // app id, not a passed package.
        if (GameScreenUtils.isVivoFoldable()) {
            return false;
        }
        boolean isHangingEnabled = isHangingEnabled();
        GameStatisticsInfo gameStatisticsInfo = GameStatisticsModel.getTotalStatisticsData(context
                , GameRuntime.getInstance().getAppId());
        long duration = 0;
        if (gameStatisticsInfo != null) {
            duration = gameStatisticsInfo.getDuration();
        }
        int showCount = MMKVUtils.getInstance().getInt("key_show_home_hanging_tips_times", 0);
        boolean isRemoteHangingOn = GameConfig.getInstance().getBoolean("enableGameHanging2", true);
        int baseHour = debugMode ? 1 : 60;
        // The cast to long before multiplying keeps large hour counts from overflowing int. With
        // hangingHours 2 and showCount 1, the bar is (2 + 1) * 60 * 60 * 1000 = 10,800,000 ms.
        long showTimeHour = (long) (hangingHours + showCount) * baseHour * 60 * 1000L;
        LogUtils.logInfo(TAG, " handleHomeHanging : " + showCount + " " + isHangingEnabled + " " + duration
                + " " + lastHomeDuration + " " + showTimeHour + " " + isRemoteHangingOn
                + " " + autoEnabled);
        // Shows at most three times, and only while the user setting is off; each showing raises
        // the bar by one hour, or one minute in debug mode.
        if (showCount < 3 && !isHangingEnabled
                && (duration - lastHomeDuration) > showTimeHour && isRemoteHangingOn && autoEnabled) {
            new GameHangingTipsDialog(context).show();
            MMKVUtils.getInstance().putInt("key_show_home_hanging_tips_times", showCount + 1);
            // Later checks measure play time from this point, not from zero.
            lastHomeDuration = duration;
            return true;
        } else {
            return false;
        }
    }

    // 点击home键后挂机弹窗
    public void showHomeHangingDialog(Activity activity) {

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Shown at most once: the flag is stored right after addView below.
        boolean showHang = MMKVUtils.getInstance().getBoolean("key_show_home_hanging", false);
        boolean isMiniCenterInstall = GameStartHelper.isApkGameCenterInstalled(activity);
        if (!showHang) {
            // Skipped without storing the flag when that app is installed with a version code
            // below 2220, so a later call can still show the tip.
            if (isMiniCenterInstall && PackageUtils2.getVersionCode(activity, "com.vivo.minigamecenter") < 2220) {
                // 游戏中心apk已经安装
                LogUtils.logDebug(TAG, " showHomeHangingDialog apk game version is low ");
                return;
            }
            final View inflate = LayoutInflater.from(activity).inflate(R.layout.game_setting_hanging_tip_dialog, null);
            View topTipsBgLayout = inflate.findViewById(R.id.top_tips_bg_layout);
            TextView gameTipText = inflate.findViewById(R.id.game_setting_tip_text);
            Button tipConfirm = inflate.findViewById(R.id.game_setting_tip_confirm);
            //游戏中心未安装的话，文案则为去下载
            if (!isMiniCenterInstall) {
                gameTipText.setText(activity.getResources().getString(R.string.game_setting_hanging_tips_content_download));
                tipConfirm.setText(activity.getResources().getString(R.string.game_setting_hanging_tips_download));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && topTipsBgLayout != null) {
                topTipsBgLayout.setOutlineSpotShadowColor(activity.getResources().getColor(R.color.text_color_50000000, null));
            }
            int level = ThemeIconUtils.getSystemFilletLevel();
            // Levels -1 and 1 keep the layout's own corners; other levels rescale the 17dp radius
            // through GameScreenUtils.scaleByMode.
            if (topTipsBgLayout != null && level != -1 && level != 1) {
                Drawable background = topTipsBgLayout.getBackground();
                if (background instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) background;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        float cornerRadius = activity.getResources().getDimension(R.dimen.dp_17);
                        if (cornerRadius <= 0) {
                            return;
                        } else {
                            cornerRadius = GameScreenUtils.scaleByMode(level, cornerRadius);
                            gradientDrawable.setCornerRadius(cornerRadius);
                            topTipsBgLayout.setBackground(gradientDrawable);
                        }
                    }
                }
            }
            tipConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The attachment check lets the confirm tap and the delayed removal both
                        // run without removing the view twice.
                        if (inflate.isAttachedToWindow()) {
                            windowManager.removeView(inflate);
                        }
                        openHangingSettings(activity);
                        // false puts "1" into btn_name.
                        reportHangingTipClick(activity, false);
                    } catch (Throwable e) {
                        LogUtils.logError(TAG, " game_setting_tip_confirm error ", e);
                    }
                }
            });
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // An application overlay window can sit above other apps while the game is in PiP;
            // when called from enterPictureInPicture, an addView failure is caught and logged
            // there.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Not focusable and not touch modal, so key input and touches outside the card go to
            // the windows beneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.x = 0;
            // Placed 30dp below the top and centered horizontally, with a width of 320dp.
            layoutParams.y = DisplayUtil.dp2px(RuntimeApplicationDelegate.getInstance().getContext(), 30);
            layoutParams.format = PixelFormat.RGBA_8888;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            layoutParams.width = (int) activity.getResources().getDimension(R.dimen.dp_320);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.windowAnimations = R.anim.game_top_sheet_slide_show;
            windowManager.addView(inflate, layoutParams);
            // The flag is stored only after addView returns, so a throwing addView leaves the tip
            // available for a later attempt.
            MMKVUtils.getInstance().putBoolean("key_show_home_hanging", true);
            reportHangingTipExposure(activity);
            // Removes the card after 10,000 ms unless the confirm tap already did.
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (inflate.isAttachedToWindow()) {
                            windowManager.removeView(inflate);
                        }
                    } catch (Throwable e) {
                        LogUtils.logError(TAG, " removeView error ", e);
                    }
                }
            }, 10000);

        }

    }

    private void reportHangingTipExposure(Context context) {
        Map<String, String> params = new HashMap<>();
        // Each report carries the runtime app id, plus the start source's package and type when a
        // source exists.
        params.put("package", GameRuntime.getInstance().getAppId());
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        GameReportHelper.reportSingle(context, "00652|068", params, false);
    }

    private void reportHangingTipClick(Context context, boolean isOpen) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        // isOpen true maps to "0" and false to "1"; the one call in this class passes false.
        params.put("btn_name", isOpen ? "0" : "1");
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        GameReportHelper.reportSingle(context, "00653|068", params, false);
    }

    public void reportHangingDialogClick(Context context, boolean isContinue) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        // isContinue true gives btn_name "0", false gives "1".
        params.put("btn_name", isContinue ? "0" : "1");
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        GameReportHelper.reportSingle(context, "00648|068", params, false);
    }

    public void reportHangingStart(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        GameReportHelper.reportSingle(context, "00647|068", params, false);
    }

    private void reportHangingPackage(Context context, String targetPkg) {
        Map<String, String> params = new HashMap<>();
        // Uses the package passed in rather than the runtime app id.
        params.put("package", targetPkg);
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        GameReportHelper.reportSingle(context, "00656|068", params, false);
    }

    public void openHangingSettings(Context context) {
        // Opens the "setting" tab with "game_hanging"; when that navigation falls back, a toast is
        // shown instead.
        GameStartHelper.gotoMiniGameCenterTabWithFallback(context, "setting", "com.vivo.hybrid", "game_hanging", "", new GameStartHelper.FallbackCallback() {
            @Override
            public void onFallback() {
                ToastUtils.makeToast(context, "下载秒玩小游戏，在设置页取消~", Toast.LENGTH_LONG).show();
            }
        });
    }

    //默认开启
    public boolean isHangingEnabled() {
        // An absent key counts as enabled.
        return MMKVUtils.getInstance().getBoolean("key_game_hanging_set", true);
    }

    public void enableHanging() {
        // Turning the setting on stops handleHomeHanging tips, which show only while it is off.
        MMKVUtils.getInstance().putBoolean("key_game_hanging_set", true);
    }

}
