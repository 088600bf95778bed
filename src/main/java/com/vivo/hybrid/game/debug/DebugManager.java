/*
 * Process-wide singleton that turns on the game runtime's debug features from the launching
 * Activity's intent extras and then drives the on-screen debug overlays. init(Activity) sets the
 * flags debugMode, debugOpen, cloudTest, allGameDebug and auditTest, and later calls read them.
 * setDebugParams rewrites the engine's environment arguments, addDebugView and addConsoleView
 * attach the stats overlay, toggle icon and vConsole view, and onVConsoleMsg routes console output
 * to that view. recordBlackTime, recordEndTime and startTrace compute startup timings, and
 * startTrace starts a PerformanceThread whose samples are posted to the UI thread into DebugView.
 */
package com.vivo.hybrid.game.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.debug.audit.CloudTestHelper;
import com.vivo.hybrid.game.debug.audit.ConsoleView;
import com.vivo.hybrid.game.debug.vconsole.GameVConsoleProviderImpl;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.inspector.V8Inspector;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.render.GameRender;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DebugManager extends LifecycleListener {
    public static final String TAG = "DebugManager";

    public static final String EXTRA_GAME_ENABLE_DEBUG = "GAME_ENABLE_DEBUG";
    public static final String EXTRA_GAME_DEBUG_OPEN = "GAME_DEBUG_OPEN";
    public static final String EXTRA_GAME_AUDIT_TEST_ENABLE = "GAME_AUDIT_TEST_ENABLE";
    public static final String PARAM_KEY_DEBUG_CLOUD_TEST = "DEBUG_CLOUD_TEST";

    // 是否启用chrome测试开关，默认false代表默认关闭chrome，需要手动开启打开chrome调试
    public static final boolean CHROME_JS_DEBUG_ENABLE = false;
    public static final boolean LOCAL_JS_DEBUG_ENABLE = false;

    /**
     * Set by either init method; gates the stats overlay, the timing figures, draw-call updates
     * and performance sampling.
     */
    private AtomicBoolean debugMode = new AtomicBoolean(false);
    /**
     * Needed together with auditTest before any vConsole view is created or fed.
     */
    private boolean debugOpen = false;
    private boolean auditTest = false;
    private boolean cloudTest = false;
    private boolean waitDevtools = false;
    /**
     * Unlike the other flags it can also be changed from outside through setIsAllGameDebug, and
     * init(Activity, Bundle) only acts if it is already true.
     */
    private AtomicBoolean allGameDebug = new AtomicBoolean(false); //是否是全局调试

    private Activity activity;
    private GameRootView rootView;
    private GameRender gameRender;
    private DebugHelper argsProcessor;
    private DebugView debugView;

    private ConsoleView consoleView;
    private ImageView debugIcon;

    /**
     * Both are derived in recordEndTime and stay 0 until then; DebugView leaves the startup row
     * unchanged while startupTime is 0.
     */
    private long startupTime;
    private long blackTime;

    private long startTime;
    private long endTime;
    private long blackStartTime;
    private String engineMemory;
    private PerformanceThread performanceMonitor;
    /**
     * Static, and assigned only when init sees the enable-debug extra, so
     * getOnGameInfoUpdatedListener returns null otherwise.
     */
    private static OnGameInfoUpdatedListener gameInfoListener;

    /**
     * Holder idiom: the class loader creates INSTANCE once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final DebugManager INSTANCE = new DebugManager();
    }

    public static DebugManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Restore path: acts only when a saved state exists and global debugging is already flagged.
     * It then turns debug mode and debug-open on directly, without reading intent extras or
     * registering for lifecycle callbacks.
     */
    public void init(final Activity activity, final Bundle savedInstanceState) {
        if (null != activity && null != savedInstanceState && allGameDebug.get()) {
            this.activity = activity;
            startTime = System.currentTimeMillis();
            debugMode.set(true);
            debugOpen = true;
            argsProcessor = new DebugHelper();
            V8Inspector.getInstance().setIsAllDebug(true);
        }
    }

    /**
     * Each block below is checked independently, so several modes can be on at once. Example:
     * extras with only GAME_ENABLE_DEBUG=true set debugMode, register lifecycle callbacks and,
     * through the next block, debugOpen; cloudTest and auditTest stay false unless the launch
     * source passes isDebuggerSource.
     */
    public void init(final Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return;
        }
        this.activity = activity;
        startTime = System.currentTimeMillis();
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // Used only as input to the cloud-test action printout below.
        String appInfo = extras.getString("EXTRA_APP");
        boolean debugEnable = intent.getBooleanExtra(EXTRA_GAME_ENABLE_DEBUG, false);
        if (debugEnable) {
            this.startTime = System.currentTimeMillis();
            LogUtils.logWarning(TAG, " DebugManager init time: " + startTime);
            this.debugMode.set(true);
            // Registration lets onResume, onPause and onDestroy control the performance sampler.
            GameRuntime.getInstance().addLifecycleListener(this);

            setOnGameInfoUpdatedListener(new OnGameInfoUpdatedListener() {
                @Override
                public void onFPSUpdated(float fps) {
                    // FPS values are posted to the UI thread because they end up in a View.
                    GameRuntime.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            debugView.updateFps(fps);
                        }
                    });
                }
            });
        }

        // Creating the DebugHelper here is what lets setDebugParams and the applyDebugArgs
        // overloads change the arguments; without debugOpen they pass arrays through untouched.
        if (extras.getBoolean(EXTRA_GAME_DEBUG_OPEN, false) || this.debugMode.get() || isDebuggerSource()) {
            debugOpen = true;
            argsProcessor = new DebugHelper();
        }

        // cloudTest later makes addDebugView hide the stats overlay.
        if (extras.getBoolean(PARAM_KEY_DEBUG_CLOUD_TEST, false) || isDebuggerSource()) {
            cloudTest = true;
            CloudTestHelper.printCloudTestActionList(appInfo);
        }

        if (extras.getBoolean("ALL_GAME_ENABLE_DEBUG", false)) {
            allGameDebug.set(true);
            V8Inspector.getInstance().setIsAllDebug(true);
        }

        // Global debugging alone is enough to enable the vConsole; enabling it also registers the
        // GameVConsoleProvider with the provider manager.
        if (allGameDebug.get() || extras.getBoolean(EXTRA_GAME_AUDIT_TEST_ENABLE, false) ||
                GameDebugUtils.getRealBooleanParam(extras, EXTRA_GAME_AUDIT_TEST_ENABLE, allGameDebug.get()) || isDebuggerSource()) {
            LogUtils.logWarning(TAG, "vConsole is open....");
            auditTest = true;
            V8Inspector.getInstance().setVConsole(auditTest);

            GameProviderManager.getDefault().addProvider("GameVConsoleProvider", new GameVConsoleProviderImpl());
        }


    }

    /**
     * True only when the runtime's start source has type "debugger" and its extra map names one
     * specific top running package; a missing source, a missing extra map or any exception gives
     * false.
     */
    public boolean isDebuggerSource() {
        boolean result = false;
        try {
            Source source = GameRuntime.getInstance().getStartSource();
            if (source != null) {

                Map<String, String> extra = source.getExtra();
                if (extra == null) return false;

                String topRunningPkg = extra.get("topRunningPkg");
                String type = source.getType();
                if (TextUtils.equals("com.vivo.hybrid.sdkdemo", topRunningPkg)
                        && TextUtils.equals("debugger", type)) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Brings an existing console view to the front and, in debug mode, builds and attaches a new
     * stats overlay (hidden for cloud tests). Then, if either view exists, it adds a toggle icon.
     */
    public void addDebugView(GameRootView rootView, GameRender gameRender) {

        if (consoleView != null) {
            consoleView.bringToFront();
        }
        if (debugMode.get()) {

            this.rootView = rootView;
            this.gameRender = gameRender;
            debugView = new DebugView(activity);
            if (cloudTest) {
                debugView.setVisibility(View.GONE);
            }
            if (rootView != null) {
                rootView.addView(debugView);
            }
        }
        if (consoleView != null || debugView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not density-scaled.
            layoutParams.setMargins(0, 250, 0, 0);
            debugIcon = new ImageView(activity);
            debugIcon.setImageResource(com.vivo.hybrid.game.runtime.R.drawable.ic_back);
            debugIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay's visibility decides the toggle when it exists, otherwise the
                    // console's does. Both are then switched to the opposite state: for example, a
                    // visible overlay leads to the overlay becoming INVISIBLE and the console
                    // GONE.
                    boolean isOpen = debugView != null ? debugView.getVisibility() == View.VISIBLE
                            : consoleView != null && consoleView.getVisibility() == View.VISIBLE;
                    if (debugView != null) {
                        if (isOpen) {
                            closeDebugView();
                        } else {
                            openDebugView();
                        }
                    }
                    if (consoleView != null) {
                        consoleView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
            if (rootView != null) {
                rootView.addView(debugIcon, layoutParams);
            }

        }
    }

    /**
     * Adds the full-screen vConsole at most once, and only after init has turned on audit test and
     * debug-open.
     */
    public void addConsoleView() {
        if (activity == null || !auditTest || !isDebugOpen() || consoleView != null) {
            return;
        }
        LogUtils.logInfo(TAG, "onVConsoleMsg addDebugView!");
        consoleView = new ConsoleView(activity);
        activity.addContentView(consoleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * INVISIBLE keeps the overlay's layout space, unlike the GONE used for cloud tests.
     */
    public void closeDebugView() {
        if (debugView == null) return;

        debugView.setVisibility(View.INVISIBLE);
    }

    public void openDebugView() {
        if (debugView == null) return;

        debugView.setVisibility(View.VISIBLE);
    }


    /**
     * The sampler is created on the first call only. Its samples arrive through a listener and are
     * posted to the UI thread, and nothing is drawn until the root view has a GL surface view.
     */
    private void startPerformanceMonitor() {
        if (performanceMonitor == null) {
            performanceMonitor = new PerformanceThread(activity, new PerformanceThread.SampleListener() {
                @Override
                public void onSample(final String cpuRate, final String memory) {
                    GameRuntime.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rootView != null && debugView != null) {
                                if (rootView.getGameGlSurfaceView() == null) {
                                    return;
                                }
                                // Every refresh also rewrites the startup and engine-memory
                                // figures captured earlier, so they show up once recorded.
                                debugView.updateStarupTime(startupTime, blackTime);
                                debugView.updateCpu(cpuRate);
                                debugView.updateMemory(memory);
                                debugView.updateInitMemory(engineMemory);
                            }
                        }
                    });
                }
            });
        }
        performanceMonitor.start();
        performanceMonitor.startSampling();
    }

    /**
     * When the vConsole is open, a key/value pair is appended; in debug mode the array then passes
     * through builtin-script replacement and after that debug-parameter appending. Example:
     * {"a","b"} with the vConsole open becomes {"a","b","rt_run_debug_enable_vconsole","true"}
     * before the helper steps.
     */
    public String[] setDebugParams(String[] arrEnts, AppInfo appInfo) {
        if (DebugManager.getInstance().isVConsoleOpen(appInfo)) {
            // Arrays.asList is fixed-size, so it is copied into an ArrayList before appending.
            List<String> listData = new ArrayList<>(Arrays.asList(arrEnts));
            listData.add("rt_run_debug_enable_vconsole");
            listData.add("true");
            arrEnts = new String[listData.size()];
            listData.toArray(arrEnts);
            LogUtils.logInfo(TAG, "envArr params:" + Arrays.toString(arrEnts));
        }
        if (!isDebugMode()) {
            return arrEnts;
        } else {
            return applyDebugArgs(applyDebugArgs(arrEnts), appInfo);
        }
    }

    /**
     * Creates the console view lazily, except in offscreen render mode, for game cards or without
     * an activity. Unlike the overloads below, this one touches views directly instead of posting
     * to the UI thread.
     */
    public void onVConsoleMsg() {
        if (!isDebugOpen() || !isAuditTest()) {
            return;
        }

        if (consoleView == null && !GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().isGameCard() && GameRuntime.getInstance().getActivity() != null) {
            LogUtils.logInfo(TAG, "onVConsoleMsg unit add view!");
            consoleView = new ConsoleView(GameRuntime.getInstance().getActivity());
            GameRuntime.getInstance().getActivity().addContentView(consoleView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (consoleView != null) {
            consoleView.onVConsoleMsg();
        }
    }

    public void onVConsoleMsg(final String log, final String level) {
        onVConsoleMsg(log, level, true);
    }

    /**
     * Same lazy creation as above, but done inside a posted Runnable so callers may be on any
     * thread; showEnableAdb is passed through to the console view unchanged.
     */
    public void onVConsoleMsg(final String log, final String level, final boolean showEnableAdb) {
        if (!isDebugOpen() || !isAuditTest()) {
            return;
        }
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (consoleView == null && !GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().isGameCard() && GameRuntime.getInstance().getActivity() != null) {
                    LogUtils.logInfo(TAG, "onVConsoleMsg log and level add view!");
                    consoleView = new ConsoleView(GameRuntime.getInstance().getActivity());
                    GameRuntime.getInstance().getActivity().addContentView(consoleView,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (consoleView != null) {
                    consoleView.onVConsoleMsg(log, level, showEnableAdb);
                }
            }
        });
    }

    /**
     * This overload replaces built-in scripts and the two-argument one appends debug parameters;
     * each returns its input unchanged when no DebugHelper exists.
     */
    private String[] applyDebugArgs(String[] arrEnts) {
        if (argsProcessor != null) {
            return argsProcessor.replaceBuiltinScripts(activity, arrEnts);
        }
        return arrEnts;
    }

    private String[] applyDebugArgs(String[] arrEnts, AppInfo appInfo) {
        if (argsProcessor != null) {
            return argsProcessor.appendDebugParams(arrEnts, appInfo);
        }
        return arrEnts;
    }

    @Override
    public void onResume() {
        // Asks the existing sampler for a sample; it does not create one.
        if (performanceMonitor != null) {
            performanceMonitor.triggerSample();
        }
    }

    @Override
    public void onPause() {
        if (performanceMonitor != null) {
            performanceMonitor.stopSampling();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before quitting the sampler, then clearing the reference, lets a later
        // startTrace create a fresh PerformanceThread.
        GameRuntime.getInstance().removeLifecycleListener(this);
        if (performanceMonitor != null) {
            performanceMonitor.quit();
            performanceMonitor = null;
        }
        super.onDestroy();
    }

    public boolean isDebugOpen() {
        return debugOpen;
    }

    public boolean getIsWaitDevtools() {
        return waitDevtools;
    }

    public void setIsWaitDevtools(boolean isWaitDevtools) {
        waitDevtools = isWaitDevtools;
    }

    /**
     * recordEndTime subtracts this value, so it should be recorded before recordEndTime runs.
     */
    public void recordBlackTime() {
        blackStartTime = System.currentTimeMillis();
        LogUtils.logInfo(TAG, "mBlackStartTime time: " + blackStartTime);
    }

    public long getBlackStartTime() {
        return blackStartTime;
    }

    /**
     * Runs only in debug mode. Example: startTime 1000, blackStartTime 1400, endTime 2500 give
     * startupTime 1500 and blackTime 1100. If endTime does not exceed startTime, both keep their
     * previous values.
     */
    public void recordEndTime() {
        if (debugMode.get() == false) return;
        endTime = System.currentTimeMillis();
        if (endTime > startTime) {
            startupTime = endTime - startTime;
            blackTime = endTime - blackStartTime;
        }
        LogUtils.logInfo(TAG, "recordEndTime mBlackTime: " + blackTime + " mStartupTime: " + startupTime);
    }

    /**
     * A snapshot taken once, and shown as the engine's memory on every later sample refresh.
     */
    public void recordEngineMem() {
        if (debugMode.get() == false) return;
        if (GameRuntime.getInstance().getActivity() == null) return;
        engineMemory = PerformanceThread.getMemoryUsage(GameRuntime.getInstance().getActivity());
    }

    /**
     * 在黑耗结束后才启动性能统计
     */
    public void startTrace() {
        // The startup figures are computed before sampling starts, so the first refresh already
        // shows them.
        if (!debugMode.get()) return;
        recordEndTime();
        startPerformanceMonitor();
    }

    /**
     * Dropped unless debug mode is on and an overlay has been built; the view update is posted to
     * the UI thread.
     */
    public void updateDrawCallAndJsbCount(final int drawCallCount, final int jsbCount, final String extra) {
        if (!debugMode.get()) {
            return;
        }
        if (debugView == null) {
            return;
        }
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debugView.updateDrawCallAndJsbCount(drawCallCount, jsbCount, extra);
            }
        });
    }

    /**
     * 是否开启Debug模式
     */
    public boolean isDebugMode() {
        return debugMode.get();
    }

    /**
     * 是否开启了云测
     */
    public boolean isCloudTest() {
        return cloudTest;
    }

    /**
     * 是否是审计测试
     */
    public boolean isAuditTest() {
        return auditTest;
    }

    public Boolean getIsAllGameDebug() {
        return allGameDebug.get();
    }

    public void setIsAllGameDebug(Boolean isAllGameDebug) {
        allGameDebug.set(isAllGameDebug);
    }

    private static void setOnGameInfoUpdatedListener(OnGameInfoUpdatedListener listener) {
        gameInfoListener = listener;
    }

    public static OnGameInfoUpdatedListener getOnGameInfoUpdatedListener() {
        return gameInfoListener;
    }

    /**
     * Always false.
     */
    public boolean isLogMemory() {

        return false;
    }

    public interface OnGameInfoUpdatedListener {
        void onFPSUpdated(float fps);
    }

    /**
     * appInfo is only null-checked; otherwise the result depends solely on the singleton's
     * debug-open and audit-test flags.
     */
    public boolean isVConsoleOpen(AppInfo appInfo) {
        return appInfo != null && DebugManager.getInstance().isDebugOpen() && DebugManager.getInstance().isAuditTest();
    }

    /**
     * All four flags must hold at once.
     */
    public boolean isPerformanceOpen() {
        return DebugManager.getInstance().getIsAllGameDebug() && DebugManager.getInstance().isDebugMode()
                && DebugManager.getInstance().isDebugOpen() && DebugManager.getInstance().isAuditTest();
    }
}
