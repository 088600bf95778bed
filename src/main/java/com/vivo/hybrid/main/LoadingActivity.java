/*
 * Shows a spinning loading dialog while it asks a server about the requested package, then picks
 * how to start it. onCreate reads the package, the launch intent and the source from extras and
 * finishes at once if the package or intent is missing; initViews starts the spinner and schedules
 * a delayed reveal of the background; requestAppInfo posts the request. On success the response
 * body is parsed into InstalledAppInfo and the app is launched as a web-view app, an indexed game
 * or a plain app, then the activity finishes. The reveal runnable is the only shared pending work,
 * and cancelPendingCallbacks removes it once a result arrives or the activity is destroyed.
 */
package com.vivo.hybrid.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.LaunchRecord;
import com.vivo.hybrid.common.LaunchRecordManager;
import com.vivo.hybrid.common.AppInfoStore;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.loader.LoadCallback;
import com.vivo.hybrid.common.loader.LoadResponse;
import com.vivo.hybrid.common.loader.RequestLoader;
import com.vivo.hybrid.common.loader.HttpMethod;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.platform.PlatformStatisticsManager;
import com.vivo.hybrid.main.activity.ChimeraShutdownActivity;
import com.vivo.hybrid.main.activity.InstallActivity;
import com.vivo.hybrid.main.report.LaunchReporter;
import com.vivo.hybrid.main.application.RunningAppUtils;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.apps.InstalledAppInfo;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.distribution.DistributionManager;
import org.brivirel.h.LoadingLaunchSource;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loading 
 */
public class LoadingActivity extends AppCompatActivity {

    /**
     * Intent to start once info arrives; flags, extras and its class name are changed before it is
     * started.
     */
    private Intent launchIntent;
    /**
     * Set by parseSource before any request, then handed to AppManager, the launch reporter and
     * the game statistics.
     */
    private LoadingLaunchSource source;
    private String appPackage;
    private View progressBg;
    private ImageView progressImage;
    private Animation rotateAnimation;
    /**
     * Created in initViews and used only for the delayed background reveal, so removing its
     * callbacks cancels that reveal.
     */
    private Handler handler;
    private static String logTag = "LoadingActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_loading_dialog);
        
        Intent intent = getIntent();
        // Each early return skips initViews and requestAppInfo, so nothing is shown or requested
        // without a package and an intent to launch.
        if (intent == null) {
            finish();
            return;
        }

        //get hap package
        appPackage = intent.getStringExtra("EXTRA_APP");
        if (TextUtils.isEmpty(appPackage)) {
            finish();
            return;
        }

        //get launch intent
        launchIntent = intent.getParcelableExtra("EXTRA_INTENT");
        if (launchIntent == null) {
            finish();
            return;
        }

        //parse source
        parseSource(intent);
        //init loading view
        initViews();
        // Runs after initViews, so the spinner is already turning while the request is in flight.
        requestAppInfo();
    }

    /**
     * get launch source
     */
    private void parseSource(Intent intent) {
        String sourceStr = intent.getStringExtra("EXTRA_SOURCE");
        // A missing or empty source gives a default-constructed LoadingLaunchSource instead of
        // leaving the field null for later calls such as source.getType().
        if (TextUtils.isEmpty(sourceStr)) {
            source = new LoadingLaunchSource();
        } else {
            source = LoadingLaunchSource.parseSource(sourceStr);
        }
    }

    /**
     * init view
     */
    private void initViews() {
        progressBg = findViewById(R.id.progress_bg);
        progressImage = (ImageView) findViewById(R.id.progress_image);

        //start hap Anim
        rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
            R.anim.rotate_progress_anim);

        progressImage
            .setImageDrawable(getResources().getDrawable(R.drawable.loading_dialog_image));
        // If the animation fails to load, the loading image is still shown but does not rotate.
        if (rotateAnimation != null) {
            final LinearInterpolator interpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(interpolator);
            progressImage.startAnimation(rotateAnimation);
        }
        // Touching outside the dialog-styled window does not finish the activity, so the load is
        // not cancelled by accident.
        setFinishOnTouchOutside(false);

        handler = new Handler();
        // The background appears only after 100 ms; if a result comes first,
        // cancelPendingCallbacks removes this runnable and the background never shows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                progressBg.setVisibility(View.VISIBLE);
            }
        }, 100);
    }
    /**
     * request game info
     */
    private void requestAppInfo() {
        // startTime is stamped here and endTime only on a parsed success, so the record spans the
        // network round trip.
        final LaunchRecord launchRecord = LaunchRecordManager.getInstance().getRecord(appPackage);
        launchRecord.startTime = System.currentTimeMillis();
        LoadCallback loader = new RequestLoader<String>(this);
        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", appPackage);
        // rpkId is always sent as "-1", while rpkVersion is added only for a locally installed
        // app, so a first request carries just the package and that id.
        params.put("rpkId", String.valueOf(-1));
        InstalledAppInfo installedAppInfo = AppManager.getInstance().getInstalledApp(appPackage);
        if (installedAppInfo != null) {
            params.put("rpkVersion", String.valueOf(installedAppInfo.getVersion()));
        } else {
            Logger.warn(logTag, "Have not installed: " + appPackage);
        }

        // The request body is the params map with a request id added by NetworkUtils.
        Map<String, String> reqBody = NetworkUtils.addRequestId(params, logTag);
        // A connection type of zero or less is treated as no network: a toast is shown, the same
        // install result values as onFailure are recorded, and the activity finishes without
        // sending anything.
        if (NetUtils.getConnectionType(this) <= 0) {
            if (isFinishing()) {
                return ;
            }
            Toast.makeText(this, getResources().getString(R.string.loading_info_fail),
                Toast.LENGTH_SHORT).show();
            PlatformStatisticsManager
                .getDefault().recordAppInstallResult(appPackage, 2, 300);
            finish();
            return ;
        }
        loader
            .load(HttpMethod.POST, reqBody, new EmptyCallback(),
                new LoadCallback.Callback<String>() {
                @Override
                public void onSuccess(LoadResponse<String> response) {
                    // The user may have left while the request ran; a finishing activity launches
                    // nothing.
                    if (isFinishing()) {
                        return ;
                    }
                    cancelPendingCallbacks();
                    if (response != null) {
                        InstalledAppInfo appInfo = null;
                        // A body that fails to parse leaves appInfo null, which finishes below
                        // without any toast.
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            appInfo  = InstalledAppInfo.fromJson(jsonObject);
                        } catch (JSONException e) {
                            Logger.error(logTag, "", e);
                        }
                        Logger.info(logTag,"load " + response.toString() + " info sucess .");
                        if (appInfo == null) {
                            finish();
                            return;
                        }
                        launchRecord.endTime = System.currentTimeMillis();
                        // Read with a default of true but used only in the plain-app branch; quick
                        // apps and games launch regardless.
                        boolean needLaunch = launchIntent.getBooleanExtra("need_launch", true);
                        // NEW_TASK with CLEAR_TASK clears any existing task for the target before
                        // it starts, so it opens fresh.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // isQuickApp is tested before isGame, so an app reporting both takes the
                        // web-view path.
                        if (appInfo.isQuickApp()) {
                            // Only the exact string "true" diverts to ChimeraShutdownActivity,
                            // which skips storing the response, setting the source and reporting
                            // the launch.
                            if ("true".equals(ConfigManager2.getInstance(LoadingActivity.this).getString("cmrEntirelyShutdown"))) {
                                final Intent chimeraIntent = new Intent(LoadingActivity.this,ChimeraShutdownActivity.class);
                                chimeraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(chimeraIntent);
                                finish();
                                return;
                            }
                            // Each launching branch stores the raw response under the package name
                            // before starting anything.
                            AppInfoStore.getInstance().store(appPackage, response);
                            AppManager.getInstance().setAppSource(appPackage, source);
                            RunningAppUtils.notifyAppIdChange(launchIntent, appPackage,LoadingActivity.this, 3);
                            LaunchReporter.getInstance().reportLaunch(LoadingActivity.this, launchIntent,
                                appPackage, appInfo.getVersion() + "", source);
                            launchWebView(LoadingActivity.this,launchIntent,appPackage);
                        } else if (appInfo.isGame()) {
                            AppInfoStore.getInstance().store(appPackage, response);
                            // The source is turned into its report JSON text and parsed back as a
                            // Source for the install scheduler.
                            GameAppManager.getInstance().scheduleInstall(appPackage, Source.fromJson(source.toReportJson().toString()));
                            RunningAppUtils.notifyAppIdChange(launchIntent, appPackage,LoadingActivity.this, 2);
                            launchIndexedGame(LoadingActivity.this,launchIntent);
                            // Statistics are added after the launch call, stamped with
                            // System.nanoTime.
                            GameHybridPerformanceManager.getDefault().addStatistics(appPackage,System.nanoTime(),
                                source.getType(), source.getPackageName(), true );
                        } else {
                            AppInfoStore.getInstance().store(appPackage, response);
                            AppManager.getInstance().setAppSource(appPackage, source);
                            // With need_launch false the info and source are still saved, but
                            // nothing is started and the activity just finishes.
                            if (needLaunch) {
                                RunningAppUtils.notifyAppIdChange(launchIntent, appPackage, LoadingActivity.this, 1);
                                launchWithStatus(LoadingActivity.this, launchIntent,appPackage);
                            }
                        }
                    } else {
                        // A null response shows the error toast and then falls through to finish.
                        Toast.makeText(LoadingActivity.this, getResources()
                                               .getString(R.string.loading_info_error),
                            Toast.LENGTH_SHORT).show();
                    }
                    // Reached by every branch except the missing-info and shutdown returns, which
                    // finish on their own, so the dialog always closes after a launch.
                    finish();
                }

                @Override
                public void onFailure(LoadResponse<String> response) {
                    if (isFinishing()) {
                        return ;
                    }
                    cancelPendingCallbacks();
                    Toast.makeText(LoadingActivity.this,
                        getResources().getString(R.string.loading_info_error),
                        Toast.LENGTH_SHORT).show();
                    // Records the same result values as the no-network path.
                    PlatformStatisticsManager.getDefault().recordAppInstallResult(appPackage, 2, 300);
                    finish();
                }
            }, 0);
    }

    /**
     * start game
     */
    private void launchIndexedGame(Context context, Intent launchIntent) {
        // Without a component there is no class name to read the index from, so nothing is
        // launched.
        if (launchIntent != null && launchIntent.getComponent() != null) {
            String className = launchIntent.getComponent().getClassName();
            int gameIndex = -1;
            try {
                // Uses the last character of the class name as the index, e.g. "...Launcher2"
                // gives 2; a non-digit or an empty name throws, is caught, and leaves -1, so no
                // game starts.
                gameIndex = Integer.parseInt(className.substring(className.length() - 1));
            } catch (Exception e) {
                Logger.info(logTag, "get gameIndex error :" + className);
            }

            if (gameIndex >= 0) {
                launchIntent.putExtra("APP_STATUS", GameDistributionManager.getInstance()
                    .getAppStatus(appPackage));
                // The index picks the nested launcher class, e.g. 2 becomes
                // "com.vivo.hybrid.qgame.GameLauncherActivity$Game2".
                launchIntent.setClassName(context,
                    "com.vivo.hybrid.qgame.GameLauncherActivity$Game" + gameIndex);
                startWithAnimation(context, launchIntent);
            }
        }
    }

    /**
     * start
     */
    private void launchWithStatus(Context context, Intent launchIntent, String appPackage) {
        // Keeps the current class name but binds it to this context's package.
        launchIntent.putExtra("APP_STATUS", DistributionManager.getInstance().getStatus(appPackage));
        launchIntent.setClassName(context, launchIntent.getComponent().getClassName());
        startWithAnimation(context, launchIntent);
    }

    /**
     * start activity
     */
    private void startWithAnimation(Context context, Intent launchIntent) {
        // The animation options come from the "anim_options" extra; with none, the bundle is null
        // and the default transition is used.
        context.startActivity(launchIntent, launchIntent.getBundleExtra("anim_options"));
    }

    /**
     * start hap  web view
     */
    private void launchWebView(Context context, Intent launchIntent, String appPackage) {
        DistributionManager distribution = DistributionManager.getInstance();
        // Passes the shutdown config value along so the launched web view can read it.
        launchIntent.putExtra("cmrWebFailShutdown",ConfigManager2.getInstance(this).getString("cmrWebFailShutdown"));
        launchIntent.putExtra("APP_STATUS", distribution.getStatus(appPackage));
        // Keeps the launcher suffix: the web app runs in the slot's LauncherActivity$LauncherN,
        // whose app type 3 is the web-view app.
        launchIntent.setClassName(context, "com.vivo.hybrid.LauncherActivity$Launcher" + launchIntent.getComponent()
            .getClassName().replace("com.vivo.hybrid.LauncherActivity$Launcher",""));
        // The prefix is removed and put back so only the slot suffix is kept, e.g. "...$Launcher4"
        // stays "...$Launcher4" under this package. When the checked package is installed, the
        // launch intent goes as the "intent" extra to InstallActivity; otherwise it is started
        // directly with no options.
        if (PackageUtils2.isPackageInstalled(context, "com.vivo.singularity")) {
            final Intent intent = new Intent(context, InstallActivity.class);
            intent.putExtra("intent", launchIntent);
            context.startActivity(intent);
        } else {
            context.startActivity(launchIntent, null);
        }
        // The launch is reported on both paths, whichever activity was started.
        LaunchReporter.getInstance().reportFromIntent(context, launchIntent, false);
    }

    @Override
    protected void onPause() {
        // Passing 0, 0 turns off the exit transition when the dialog goes away.
        overridePendingTransition(0, 0);
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a reveal still pending at destroy, so the runnable never touches views
        // afterwards.
        cancelPendingCallbacks();
    }

    private void cancelPendingCallbacks() {
        if (handler != null) {
            // A null token removes every callback and message queued on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
