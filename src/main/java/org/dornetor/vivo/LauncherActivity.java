/*
 * Launcher activity on top of AppLauncherActivity that starts fullscreen, can add a draggable back
 * button, and passes page readiness and hiding to a HybridMessage helper. When install info marks
 * an enabled ParcelableRecord, it asks the platform to start the app and finishes instead of
 * loading it here. On launch or loading errors it leaves fullscreen, lays the content under a
 * transparent status bar and shows one of several failure screens. Each screen reports a failure
 * event as soon as it appears and reports a trace again when its retry button is pressed. The
 * reloadPending flag links a page-not-found retry to the next onLaunchReady.
 */
package org.dornetor.vivo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.DragUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.cache.CacheStorage;
import org.brivirel.cache.CacheEntry;
import org.dornetor.bridge.AppConfig;
import org.dornetor.bridge.AppDataPaths;
import org.dornetor.common.utils.ReportUtils2;
import org.dornetor.distribution.AppInfoResult;
import org.dornetor.model.PackageUtils;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import org.brivirel.statistics.StatisticsProvider;
import org.dornetor.vivo.app.AppLauncherActivity;
import org.dornetor.vivo.platform.adapter.R;
import org.dornetor.vivo.distribution.ParcelableRecord;

public class LauncherActivity extends AppLauncherActivity {
    /**
     * Launcher0 to Launcher4 add nothing: they expose the same behaviour under five distinct class
     * names.
     */
    public static class Launcher0 extends LauncherActivity {
    }

    public static class Launcher1 extends LauncherActivity {
    }

    public static class Launcher2 extends LauncherActivity {
    }

    public static class Launcher3 extends LauncherActivity {
    }

    public static class Launcher4 extends LauncherActivity {
    }

    /**
     * Set true only by the page-not-found refresh button. The next onLaunchReady passes it to
     * pageHelper and then clears it.
     */
    protected boolean reloadPending = false;
    private HybridMessage pageHelper;
    private AlertDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is applied before super.onCreate, so the window is already fullscreen when
        // the base class builds its content.
        unregisterDistribution();
        // Created before super.onCreate, so pageHelper is already set for any callback the base
        // class fires from there.
        pageHelper = new HybridMessage(this);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it appends to getContentView() from the base class.
        showBackButton();
    }

    @Override
    protected void onLaunchReady(AppConfig config) {
        // Only the first launch-ready after a page-not-found refresh sees true; the flag is
        // cleared right after.
        pageHelper.onLaunchReady(reloadPending);

        if (reloadPending) {
            reloadPending = false;
        }
    }

    @Override
    protected void onPageHide() {
        pageHelper.onPageHide();
    }

    @Override
    protected void onInstallInfo(AppInfoResult info) {
        if (info == null) {
            return;
        }
        if(info instanceof ParcelableRecord){
            // An enabled ParcelableRecord is handed to the platform through startHybridApp, and
            // this activity finishes without calling super. The base install handling and the
            // title update are skipped for it.
            if (((ParcelableRecord) info).isEnabled()) {
                SdkLogger.info("VivoLauncherActivity", "startHybridApp, previewInfo is App, Need relaunch!");
                Request request = new Request("startHybridApp");
                request.addParam("packageName", info.getPackageName());
                Hybrid.execute(this, request, null);
                finish();
                return;
            }
        }


        // Title update only when the helper is enabled. Every other non-null info still reaches
        // super.
        if (pageHelper.isEnabled()) {
            pageHelper.update(info.getAppName());
        }
        super.onInstallInfo(info);
    }

    @Override
    protected void onPackageReady(AppConfig.BridgeRoute route) {
        String pkg = route.getPackageName();
        String runningPkg = getRunningPackage();
        // When the routed package differs from the running one and is not a game, AppPrefs stores
        // 1 under that package's data path. This happens before the base class handles the route.
        if(!pkg.equals(runningPkg)){
            if(!PackageUtils.isGamePackage(this,pkg)){
                AppPrefs.save(new AppDataPaths(this, pkg).getDataPath(), 1);
            }
        }
        exitFullscreen();
        // Any exception from the base class becomes onLaunchError with code 103. That code is
        // neither 111 nor 109, so it goes to the getHybridApp lookup branch.
        try {
            super.onPackageReady(route);
        } catch (Exception e) {
            SdkLogger.error("VivoLauncherActivity", "onPackageReady get error!", e);
            onLaunchError(103, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setAieData gets 0 for the current package on resume; onPause sends 1.
        VivoHybridUtils.setAieData(getApplicationContext(), getPackage(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VivoHybridUtils.setAieData(getApplicationContext(), getPackage(), 1);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        SdkLogger.info("VivoLauncherActivity", "onBackPressed");
        // Back presses are logged, then routed through recordStartTime, which is where the default
        // super.onBackPressed actually runs.
        recordStartTime();
    }

    public void recordStartTime() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Left empty, so the base-class handling of display moves does not run.
     */
    @Override
    public void onMovedToDisplay(int displayId, Configuration config) {
    }

    /**
     * Left empty, so the base-class focus handling does not run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public String getRunningPackage() {
        return super.getRunningPackage();
    }

    @Override
    protected void showNotFoundPage(Bundle options) {
        // Clears fullscreen first, then lets the layout extend under a transparent status bar
        // before the not-found layout is set.
        exitFullscreen();
        registerDistribution();
        setContentView(R.layout.dornetor_vivo_activity_launcher_page_not_found_layout);
        ImageView notFoundImg = (ImageView)findViewById(R.id.not_found_img);
        notFoundImg.setImageResource(R.drawable.error_page_error);
        TextView notFoundMsg = (TextView)findViewById(R.id.not_found_message);
        notFoundMsg.setText(R.string.dornetor_vivo_page_not_found);
        Button backBtn = (Button)findViewById(R.id.not_found_back_btn);
        TextView hintMsg = (TextView)findViewById(R.id.not_found_hint_message);
        TextView helpFeedback = (TextView)findViewById(R.id.help_and_feedback);

        // Non-null options switch to auto-jump mode: the hint is shown, back is removed and help
        // is hidden but keeps its space. Null options get a back button that finishes and a help
        // link.
        if (options != null) {
            helpFeedback.setVisibility(View.INVISIBLE);
            backBtn.setVisibility(View.GONE);
            hintMsg.setVisibility(View.VISIBLE);
            hintMsg.setText(R.string.dornetor_vivo_auto_jump_to_home_page);
        } else {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            helpFeedback.setOnClickListener(helpClickListener);
        }
        // Immediate event report with failure type "1.4".
        reportFailure("00076|022", "1.4", true);
    }

    @Override
    protected boolean showLoadingFailed(int errorCode) {
        // The base-class exitFullscreen(true) runs, then the private one, which clears only the
        // fullscreen bits.
        exitFullscreen(true);
        exitFullscreen();
        registerDistribution();

        // The failure view is laid over the decor view rather than replacing the content. If one
        // with id loading_failed_view is already there, this returns false without reporting
        // again.
        ViewGroup root = (ViewGroup)this.getWindow().getDecorView();
        View alreadyFailView = root.findViewById(R.id.loading_failed_view);

        if (alreadyFailView != null) {
            SdkLogger.info("VivoLauncherActivity", "failedView is showing");
            return false;
        }

        // Inflated with root only for its layout params; attachToRoot is false because addView
        // below adds it at full size.
        View failedView = getLayoutInflater().inflate(R.layout.dornetor_vivo_launcher_loading_fail, root, false);

        failedView.setBackgroundColor(this.getResources().getColor(android.R.color.white));
        root.addView(failedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button backMenu = (Button)failedView.findViewById(R.id.back_btn);
        backMenu.setOnClickListener(backClickListener);
        Button refresh = (Button)failedView.findViewById(R.id.refresh_btn);

        // 300: no network
        refresh.setText(errorCode == 300 ? R.string.dornetor_error_refresh_retry : R.string.dornetor_error_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base refresh listener runs first, then a deferred trace is reported with
                // this error code.
                refreshClickListener.onClick(v);
                reportFailure("037|001|01|022", String.valueOf(errorCode), false);
            }
        });
        TextView helpFeedback = (TextView)failedView.findViewById(R.id.help_and_feedback);

        // For 300, help is hidden. Any other code shows help and lifts it above the navigation
        // bar: with a 120 px bar and 48dp equal to 144 px at density 3, bottomMargin becomes 264.
        if (errorCode == 300) {
            helpFeedback.setVisibility(View.GONE);
        } else {
            helpFeedback.setVisibility(View.VISIBLE);
            int height = ScreenUtils.getNavigationBarHeight(this);
            if (height > 0) {
                // The cast requires help_and_feedback to sit in a RelativeLayout in this layout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)helpFeedback.getLayoutParams();
                params.bottomMargin = DensityUtils.dp2px(this, 48.0F) + height;
                helpFeedback.setLayoutParams(params);
            }
        }

        helpFeedback.setOnClickListener(helpClickListener);

        TextView errorMsg = (TextView)failedView.findViewById(R.id.error_message);

        errorMsg.setText(errorCode == 300 ? R.string.dornetor_vivo_loading_fail_message_no_network : R.string.dornetor_vivo_page_not_found);
        ImageView notFoundImg = (ImageView)failedView.findViewById(R.id.error_img);

        notFoundImg.setImageResource(errorCode == 300 ? R.drawable.error_network_unavailable : R.drawable.error_page_error);
        reportFailure("00076|022", String.valueOf(errorCode), true);
        return true;
    }

    /**
     * With isReal true, the event is reported at once and carries only failure_type. With isReal
     * false, a ScheduleWorker task adds package and rpk_version before reportTrace. The cache
     * entry is always looked up on the calling thread, even though only the deferred branch reads
     * it.
     */
    private void reportFailure(String event, final String failure_type, boolean isReal) {
        final CacheEntry cardPackage = CacheStorage.getInstance(this.getApplicationContext()).getCache(this.getPackage());
        final Map<String, String> params = new HashMap();
        params.put("failure_type", failure_type);

        if (isReal) {
            StatisticsReporter.reportEvent(getBaseContext(), event, params, true);
        } else {
            ScheduleWorker.post(new Runnable() {
                public void run() {
                    // The package comes from the cache entry when it has a name, otherwise from
                    // the EXTRA_APP intent extra, otherwise null. rpk_version is set only when the
                    // cache entry has app info: a versionCode of 7 gives "7".
                    if (cardPackage != null && !TextUtils.isEmpty(cardPackage.getPackageName())) {
                        if (cardPackage.getAppInfo() == null) {
                            params.put("package", cardPackage.getPackageName());
                            params.put("rpk_version", (String)null);
                        } else {
                            params.put("package", cardPackage.getPackageName());
                            params.put("rpk_version", String.valueOf(cardPackage.getAppInfo().getVersionCode()));
                        }
                    } else {
                        if (TextUtils.isEmpty(LauncherActivity.this.getIntent().getStringExtra("EXTRA_APP"))) {
                            params.put("package", (String)null);
                        } else {
                            params.put("package", LauncherActivity.this.getIntent().getStringExtra("EXTRA_APP"));
                        }

                        params.put("rpk_version", (String)null);
                    }

                    StatisticsReporter.reportTrace(LauncherActivity.this.getBaseContext(), 1, event, params, true);
                }
            });
        }
    }

    @Override
    protected boolean onLaunchError(int errCode, AppInfoResult info) {
        exitFullscreen(true);
        exitFullscreen();
        registerDistribution();

        if (errCode == 111) {
            showPackageIncompatible(errCode);
        } else if (errCode == 109) {
            showPageNotFound(errCode);
        } else {
            Request request = new Request("getHybridApp");
            request.addParam("packageName", getPackage());
            Hybrid.execute(this, request, new Hybrid.Callback() {
                @Override
                public void callback(int code, String data) {
                    // appType defaults to 1 when absent. Only appType 2 together with code 301
                    // goes to notifyVisitPagesChanged, which just exits fullscreen and shows no
                    // error page. A non-zero code, empty data or bad JSON all fall through to
                    // updateAppType.
                    if (code == 0 && !TextUtils.isEmpty(data)) {
                        try {
                            JSONObject infoObj = new JSONObject(data);
                            int appType = infoObj.optInt("appType", 1);
                            if (appType == 2 && errCode == 301) {
                                LauncherActivity.this.notifyVisitPagesChanged(errCode);
                                return;
                            }
                        } catch (JSONException e) {
                            SdkLogger.info("VivoLauncherActivity", "get app error :" + e.getMessage());
                        }
                    }
                    LauncherActivity.this.updateAppType(errCode);
                }
            });
        }
        return true;
    }

    /**
     * Replaces the content with the shared failure layout. Code 301 shows the error_sold_out image
     * and text and makes refresh invisible. Any other code shows the page-error screen with a
     * one-shot refresh.
     */
    public void updateAppType(final int errCode) {
        setContentView(R.layout.dornetor_vivo_launcher_loading_fail);
        ImageView imageView = (ImageView)findViewById(R.id.error_img);
        TextView errorMsg = (TextView)findViewById(R.id.error_message);
        final Button refreshBtn = (Button)findViewById(R.id.refresh_btn);

        if (errCode == 301) {
            imageView.setImageResource(R.drawable.error_sold_out);
            errorMsg.setText(R.string.dornetor_vivo_error_sold_out);
            refreshBtn.setVisibility(View.INVISIBLE);
        } else {
            imageView.setImageResource(R.drawable.error_page_error);
            errorMsg.setText(R.string.dornetor_vivo_page_not_found);
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Without a cached package the whole app relaunches; with one, install
                    // handling is re-run on getInstallInfo(), which may again hand off to the
                    // platform.
                    if (!CacheStorage.getInstance(LauncherActivity.this).hasCache(LauncherActivity.this.getPackage())) {
                        LauncherActivity.this.relaunch();
                    } else {
                        LauncherActivity.this.onInstallInfo(LauncherActivity.this.getInstallInfo());
                    }

                    Map<String, String> params = new HashMap();
                    params.put("source", System.getProperty("runtime.source"));
                    // The provider registered as "statistics" is cast to StatisticsProvider and
                    // records a relaunch with the runtime.source system property as source.
                    StatisticsProvider provider = (StatisticsProvider) ProviderManager.getDefault().getProvider("statistics");
                    provider.record(LauncherActivity.this.getPackage(), "app", "relaunch", params);
                    LauncherActivity.this.reportFailure("037|001|01|022", String.valueOf(errCode), false);
                    // The listener is removed after the first tap, so repeated taps neither
                    // relaunch nor report twice.
                    refreshBtn.setOnClickListener(null);
                }
            });
        }

        ((Button)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LauncherActivity.this.finish();
            }
        });
        ((TextView)findViewById(R.id.help_and_feedback)).setOnClickListener(helpClickListener);
        reportFailure("00076|022", String.valueOf(errCode), true);
    }

    private void notifyVisitPagesChanged(final int errCode) {
        exitFullscreen();
    }

    /**
     * Shared by every failure screen. It opens feedback with argument "2".
     */
    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportUtils2.openFeedback(LauncherActivity.this, "2");
        }
    };

    private void showPackageIncompatible(final int errorCode) {
        setContentView(R.layout.dornetor_vivo_launcher_loading_fail);
        ImageView imageView = (ImageView)findViewById(R.id.error_img);
        imageView.setImageResource(R.drawable.error_package_incompatible);
        TextView errorMsg = (TextView)findViewById(R.id.error_message);
        errorMsg.setText(R.string.dornetor_vivo_package_incompatible);
        Button refreshBtn = (Button)findViewById(R.id.refresh_btn);
        // The label is resolved by name in this app's package at runtime, so
        // compat_fail_update_btn_text must exist there.
        refreshBtn.setText(getResources().getIdentifier("compat_fail_update_btn_text", "string", getPackageName()));
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Request request = new Request("checkUpgrade");
                // Asks the platform for a user-triggered upgrade check with no callback, then
                // reports a deferred trace. The screen stays as it is.
                request.addParam("byUser", true);
                Hybrid.execute(LauncherActivity.this, request, (Hybrid.Callback)null);
                LauncherActivity.this.reportFailure("037|001|01|022", String.valueOf(errorCode), false);
            }
        });
        ((Button)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LauncherActivity.this.finish();
            }
        });
        ((TextView)findViewById(R.id.help_and_feedback)).setOnClickListener(helpClickListener);
        reportFailure("00076|022", String.valueOf(errorCode), true);
    }

    private void showPageNotFound(final int errCode) {
        setContentView(R.layout.dornetor_vivo_launcher_loading_fail);
        ImageView imageView = (ImageView)findViewById(R.id.error_img);
        imageView.setImageResource(R.drawable.error_page_error);
        TextView errorMsg = (TextView)findViewById(R.id.error_message);
        errorMsg.setText(R.string.dornetor_vivo_page_not_found);

        ((Button)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LauncherActivity.this.finish();
            }
        });
        ((Button)findViewById(R.id.refresh_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before relaunch so the following onLaunchReady sees it. The
                // cached package is removed first, so the relaunch cannot reuse it.
                LauncherActivity.this.reloadPending = true;
                CacheStorage.getInstance(LauncherActivity.this.getApplicationContext()).removePackage(LauncherActivity.this.getPackage());
                LauncherActivity.this.relaunch();
                LauncherActivity.this.reportFailure("037|001|01|022", String.valueOf(errCode), false);
            }
        });
        ((TextView)findViewById(R.id.help_and_feedback)).setOnClickListener(helpClickListener);
        reportFailure("00076|022", String.valueOf(errCode), true);
    }

    private void loadAppTypeFromInfo(String appPkgName) {
    }
    /**
     * From M on, the layout extends under a transparent status bar with dark status-bar icons.
     * setSystemUiVisibility replaces the whole value, which also drops the fullscreen flag. Older
     * versions only add a translucent-status window flag.
     */
    private void registerDistribution() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Sets FLAG_FULLSCREEN on the window and replaces the system-UI visibility with only
     * SYSTEM_UI_FLAG_FULLSCREEN, dropping any other bits.
     */
    private void unregisterDistribution() {
        Window window = this.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();

        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Clears only the fullscreen bits from the window flags and the system-UI visibility, keeping
     * every other bit.
     */
    private void exitFullscreen() {
        Window window = this.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();

        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
        View decorView = window.getDecorView();

        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void showBackButton() {
        String pagePath = getIntent().getStringExtra("EXTRA_PATH");
        // No button without an EXTRA_PATH extra.
        if (TextUtils.isEmpty(pagePath)) {
            SdkLogger.info("VivoLauncherActivity", "path is null");
            return;
        }
        Uri params = Uri.parse(pagePath);
        final String backUrl;
        String btnName;
        try {
            // getQueryParameter already decodes once, and URLDecoder decodes again:
            // backurl=a%253Db yields "a=b". A missing backurl makes decode throw, which is caught
            // and ends the method without a button.
            backUrl = URLDecoder.decode(params.getQueryParameter("backurl"), StandardCharsets.UTF_8.name());
            btnName = params.getQueryParameter("btn_name");
        } catch (Exception e) {
            SdkLogger.error("VivoLauncherActivity", "fail to getQueryParameter", e);
            return;
        }
        if (TextUtils.isEmpty(backUrl)) {
            SdkLogger.error("VivoLauncherActivity", "backUrl is null");
            return;
        }

        View hostView = getLayoutInflater().inflate(R.layout.dornetor_view_back_btn, null);
        LinearLayout backBtnLayout = (LinearLayout) hostView.findViewById(R.id.back_btn_layout);
        // Height comes from back_btn_height. The top margin adds the status bar height, so a 72 px
        // bar plus a 24 px margin gives 96.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.back_btn_height));
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.back_btn_left_margin);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight((Context) this);
        layoutParams.topMargin = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.back_btn_top_margin);
        backBtnLayout.setLayoutParams(layoutParams);
        // Makes the button draggable.
        DragUtils.attachDragListener(backBtnLayout, 0L);
        backBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAppTypeFromInfo(backUrl);
                // The click reports the current package, its version code when known and the
                // source package from runtime.source, then finishes the activity.
                CacheEntry cardPackage = CacheStorage.getInstance(LauncherActivity.this.getBaseContext()).getCache(LauncherActivity.this.getPackage());
                SourceInfo source = SourceInfo.parse(System.getProperty("runtime.source"));

                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("rpk_package", cardPackage.getPackageName());
                paramMap.put("rpk_package_version", cardPackage.getAppInfo() == null ? null : String.valueOf(cardPackage.getAppInfo().getVersionCode()));
                paramMap.put("source_package", source.getPackageName());
                StatisticsReporter.reportEvent(LauncherActivity.this.getBaseContext(), "00038|022", paramMap, true);
                finish();
            }
        });
        // An empty btn_name keeps the layout's default label; otherwise it is formatted into
        // dornetor_back_btn_text.
        if(!TextUtils.isEmpty(btnName)) {
            TextView btnTv = (TextView) hostView.findViewById(R.id.view_back_tv);
            String backBtnText = getString(R.string.dornetor_back_btn_text, btnName);
            btnTv.setText(backBtnText);
        } else {
            SdkLogger.error("VivoLauncherActivity", "btnName is null");
        }
        // Appended as the last child, so it draws above the existing content.
        getContentView().addView(hostView);
    }
}
