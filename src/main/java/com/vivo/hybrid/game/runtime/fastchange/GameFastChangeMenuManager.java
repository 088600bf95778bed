/*
 * Shows and hides a floating quick-switch menu over the game and asks a hybrid service, through
 * "loadNextGame" requests, for the game to switch to. The single instance keeps a window state in
 * mWindowType that hideMenu only raises along the IWindowType order and that only a successful
 * showMenu resets to SHOWING. resumeMenu and the system callbacks (home key, status bar or panel
 * expand, soft keyboard) move the menu between these states. showMenu checks canShowMenu and a
 * persisted visibility flag, creates the window once, registers the system receivers and sends a
 * type 0 request. Drags and the network monitor send type 1 requests, and only a type 1 reply is
 * acted upon: it switches games and hides the menu. Shows, drags and clicks are each reported as
 * analytics events.
 */
package com.vivo.hybrid.game.runtime.fastchange;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.ad.localvideo.LocalVideoHelper;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.nettip.NetworkMonitorManager;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.AutoKillHelper;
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

import org.json.JSONObject;

public class GameFastChangeMenuManager implements NetworkMonitorManager.NextGameListener,
        SystemReceiverHelper.HomeKeyListener, SystemReceiverHelper.ExpandStateListener {
    private String TAG = "GameFastChangeMenuManager";
    private GameFastChangeMenuWindow mChangeMenuView;
    private BroadcastReceiver mStatusBarReceiver;
    private BroadcastReceiver mUpslidePanelReceiver;
    private SoftKeyboardStateHelper mSoftKeyboardStateHelper;
    private BroadcastReceiver mHomeKeyReceiver;
    private Context mContext;
    private boolean mIsRortrait;
    private String mCurrentName;
    private View mView;
    private Source mSource;
    /**
     * Time of the first showMenu call, set only while it is 0; killOtherGames sends its type 2
     * request only when more than 5000 ms have passed since then.
     */
    private long mShowMenuTime;
    /**
     * True when expand hid the menu, so closed brings back only menus the system hid, not ones the
     * user or the home key hid.
     */
    private boolean mSystemHide;
    /**
     * Read from the fastSwitch config key; only the value 1 opens fast switching, and the default
     * 0 keeps it closed.
     */
    private int mFastSwitchType;
    /**
     * Button transparency as a percentage, default 100, handed to the window as a fraction, e.g.
     * 100 gives 1.0f and 40 gives 0.4f.
     */
    private int mFastSwitchTransparency;
    private String mTaskName;

    /**
     * States ordered by strength: hideMenu compares with < and >=, so a larger value is a stronger
     * hide, and showMenu treats any value from HIDING upward as hidden.
     */
    public interface IWindowType {
        int IDLING = -1;
        int SHOWING = 0;
        int HIDING = 1;
        int HIDING_SET = 2;
        int BACKING = 3;
        int DESTROYING = 4;
    }

    /**
     * Starts at IDLING so the first showMenu passes the hidden check and creates the window.
     */
    private int mWindowType = IWindowType.IDLING;

    /**
     * Runs once through the holder; mSource comes from the runtime.source system property and may
     * be null, in which case canShowMenu later tries the activity intent.
     */
    private GameFastChangeMenuManager() {
        mContext = RuntimeApplicationDelegate.getInstance().getContext();
        mFastSwitchType = GameConfig.getInstance().getInt("fastSwitch", 0);
        mFastSwitchTransparency = GameConfig.getInstance().getInt("fastSwitchButtontransparency", 100);
        mSource = Source.fromJson(System.getProperty("runtime.source"));
        NetworkMonitorManager.getInstance().setNextGameListener(this);
    }

    /**
     * The holder class already creates the instance on first access; synchronized only adds a lock
     * around reading it.
     */
    public static synchronized GameFastChangeMenuManager getInstance() {
        return Hoder.INSTANCE;
    }

    public static class Hoder {
        public static GameFastChangeMenuManager INSTANCE = new GameFastChangeMenuManager();
    }

    /**
     * Answers NetworkMonitorManager, which holds this instance as its next-game listener.
     */
    @Override
    public boolean isFastSwitchOpen() {
        return mFastSwitchType == 1;
    }

    /**
     * Sends a type 1 request, so the reply goes through the same switching path as a finished
     * drag.
     */
    @Override
    public void loadNextGame(String gamePkg, boolean isActive) {
        loadNextGame(false, isActive, gamePkg, false, 1, "");
    }

    /**
     * Acts only for a game started with source type switch_game whose menu was first shown over
     * 5000 ms ago: shown at t and called at t+3000 sends nothing, at t+6000 sends a type 2 request
     * with taskName. The DESTROYING hide runs in every case and may send a type 3 request.
     */
    public void killOtherGames(String taskName) {
        if (isGameFast()
                && mShowMenuTime != 0 && System.currentTimeMillis() - mShowMenuTime > 5000) {
            loadNextGame(true, true, "", true, 2, taskName);
            // Opens the quick game center only when launched from inside an rpk and
            // consumeNoWakeupRpkFlag returns false.
            if (GameStartHelper.isCalledFromRpkInternal() && !GameStartHelper.consumeNoWakeupRpkFlag()) {
                GameStartHelper.gotoQuickGameCenter(mContext, "", "com.vivo.hybrid", "exit_single_game");
            }
        }
        hideMenu(IWindowType.DESTROYING);
    }

    private boolean isGameFast() {
        if (mSource != null) {
            String type = mSource.getType();
            if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "switch_game")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only in a hidden state; isDebug is passed as true so showMenu does not stop on that
     * same hidden state and does not send a new type 0 request.
     */
    public void resumeMenu(String currentName, Activity activity, View root) {
        if (mWindowType >= IWindowType.HIDING) {
            showMenu(currentName, true, activity, root, "");
        }
    }

    /**
     * Reuses the name and root view saved by the last showMenu; with a null activity, canShowMenu
     * skips its multi-window, intent-source and no-net checks.
     */
    public void resumeMenu() {
        resumeMenu(mCurrentName, null, mView);
    }

    /**
     * Persists the user's choice, which showMenu reads with a default of true; when the window
     * already exists isDebug is true, so a menu hidden earlier can appear again.
     */
    public void setFastSwitchGameVisible(boolean visibleByUser, String name, Activity activity) {
        MMKVUtils.getDefaultMMKV().putBoolean("FAST_SWITCH_GAME_SET_VISIBLE", visibleByUser);
        if (visibleByUser) {
            GameRootView gameRootView = GameRuntime.getInstance().getGameRootView();
            showMenu(name, mChangeMenuView != null, activity, gameRootView, mTaskName);
        } else {
            hideMenu(IWindowType.BACKING);
        }
    }

    /**
     * Every gate must pass: logged-in account, not multi-window (unless all-game debug), fast
     * switch open, not from a casual game, app info present, not landscape (unless all-game
     * debug), API 23 or newer, not plain debug mode, not offscreen render or game card, source
     * type not union_game_apk, and not a no-net local video game.
     */
    public boolean canShowMenu(Activity activity) {
        if (!BBKAccountManager.getInstance().isLogin()) {
            return false;
        }

        if (activity != null && GameScreenUtils.isInMultiWindowMode(activity) && !DebugManager.getInstance().getIsAllGameDebug()) {
            return false;
        }

        if (!isFastSwitchOpen()) {
            return false;
        }

        if (GameStartHelper.isCalledFromCasualGame()) {
            return false;
        }

        AppInfo infos = GameRuntime.getInstance().getAppInfo();
        if (infos == null) {
            return false;
        }
        String orientation = infos.getDeviceOrientation();
        if ("landscape".equals(orientation)) {
            if (!DebugManager.getInstance().getIsAllGameDebug()) {
                return false;
            }
        }

        // Set as soon as the orientation check passes, before the later gates, so it stays true
        // even if one of them rejects; hideMenu reads it before sending the type 3 request.
        mIsRortrait = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (DebugManager.getInstance().isDebugMode() && !DebugManager.getInstance().getIsAllGameDebug()) {
            return false;
        }

        if (GameRuntime.getInstance().isOffscreenRenderMode() || GameRuntime.getInstance().isGameCard()) {
            return false;
        }

        // Falls back to the EXTRA_SOURCE intent extra when the system property gave no source;
        // once set, mSource is kept for later reports and checks.
        if (mSource == null && activity != null) {
            mSource = Source.fromJson(activity.getIntent().getStringExtra("EXTRA_SOURCE"));
        }

        if (mSource != null) {
            String type = mSource.getType();
            if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "union_game_apk")) {
                return false;
            }
        }

        if (activity != null && LocalVideoHelper.getInstance().isNoNetPlayGame(activity)) {
            return false;
        }

        return true;
    }

    /**
     * Name, root view, first show time and a non-empty taskName are saved before any gate, so
     * resumeMenu and setFastSwitchGameVisible can reuse them even when this call shows nothing.
     */
    public void showMenu(String currentName, boolean isDebug, Activity activity, View root, String taskName) {
        mCurrentName = currentName;
        mView = root;
        if (mShowMenuTime == 0) {
            mShowMenuTime = System.currentTimeMillis();
        }

        if (!TextUtils.isEmpty(taskName)) {
            mTaskName = taskName;
        }

        if (!canShowMenu(activity)) {
            return;
        }
        if (!MMKVUtils.getDefaultMMKV().getBoolean("FAST_SWITCH_GAME_SET_VISIBLE", true)) {
            return;
        }
        // A non-debug call never reopens a hidden menu; the resume paths pass isDebug true to get
        // past this.
        if (!isDebug && mWindowType >= IWindowType.HIDING) {
            return;
        }

        // When the window is already SHOWING, the call only updates the saved fields.
        if (mWindowType != IWindowType.SHOWING) {
            if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                return;
            }

            boolean isPrevious = false;
            boolean isGameFast = false;
            if (mSource != null) {
                // isPrevious and isGameFast come from the launch source and set the direction and
                // flag of the type 0 request below.
                String previous = mSource.getInternal().get("isPrevious");
                if (!TextUtils.isEmpty(previous) && TextUtils.equals(previous, "true")) {
                    isPrevious = true;
                }
                String type = mSource.getType();
                if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "switch_game")) {
                    isGameFast = true;
                }
            }

            // The window is created once and reused; its listener keeps the currentName of the
            // call that created it.
            if (mChangeMenuView == null) {
                mChangeMenuView = new GameFastChangeMenuWindow(mContext, currentName, mIsRortrait, new IGameSlideViewListener() {
                            @Override
                            public void nextDragOver(boolean isPrevious) {
                                loadNextGame(isPrevious, mIsRortrait, currentName, true, 1, "");
                            }

                            @Override
                            public void nextDragCancle(boolean isPrevious) {
                                handleDragReport(isPrevious, currentName, "", false);
                            }

                            @Override
                            public void nextClickOver(boolean isPrevious) {
                                Map<String, String> map = new HashMap<>();
                                map.put("package", currentName);
                                map.put("source_pkg", mSource != null ? mSource.getPackageName() : "");
                                map.put("source_type", mSource != null ? mSource.getType() : "");
                                map.put("screen_orient", "V");
                                map.put("btn_type", isPrevious ? "0" : "1");
                                GameReportHelper.reportSingle(mContext, "00195|068", map, false);
                            }
                        });
            }
            try {
                // On an exception the state is left unchanged and no receivers are registered, so
                // a later call tries again.
                mChangeMenuView.showMenu((mFastSwitchTransparency * 1.0f) / 100, isGameFast, activity, root);
            } catch (Exception e) {
                LogUtils.logError(TAG, "is not VivoDevice " + Build.BRAND, e);
                return;
            }

            handleMenuShowReport(currentName);
            registerSystemReceiver();
            // Only a first show sends the type 0 request; resumes pass isDebug true and skip it,
            // and the callback ignores any type 0 reply.
            if (!isDebug) {
                loadNextGame(isPrevious, mIsRortrait, currentName, isGameFast, 0, taskName);
            }
            // Set last, so the SHOWING state is reached only after the window has shown.
            mWindowType = IWindowType.SHOWING;
        }
    }

    public boolean isTipsShow() {
        return mChangeMenuView != null ? mChangeMenuView.isTipsShow() : false;
    }

    /**
     * The home key receiver is registered on every show because hideMenu drops it whenever the
     * window exists; the status bar and panel receivers stay until a BACKING or stronger hide.
     * Failures are logged and do not stop the menu from showing.
     */
    private void registerSystemReceiver() {
        try {
            mHomeKeyReceiver = SystemReceiverHelper.registerHomeKeyReceiver(mContext, this);
            if (mStatusBarReceiver == null) {
                mStatusBarReceiver = SystemReceiverHelper.registerStatusBarStateReceiver(mContext, this);
            }
            if (mUpslidePanelReceiver == null) {
                mUpslidePanelReceiver = SystemReceiverHelper.registerPanelStateReceiver(mContext, this);
            }
            // Keyboard events are watched only when the game root view's parent is a
            // RelativeLayout.
            if (mSoftKeyboardStateHelper == null && GameRuntime.getInstance().getGameRootView() != null) {
                ViewParent rootViewTemp = GameRuntime.getInstance().getGameRootView().getParent();
                if (rootViewTemp instanceof RelativeLayout) {
                    mSoftKeyboardStateHelper = new SoftKeyboardStateHelper((RelativeLayout) rootViewTemp);
                }
            }
            if (mSoftKeyboardListener == null) {
                mSoftKeyboardListener = new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                        expand();
                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                        closed();
                    }
                };
            }

            if (mSoftKeyboardStateHelper != null) {
                // Removing before adding keeps one registration of the listener across repeated
                // shows.
                mSoftKeyboardStateHelper.removeSoftKeyboardStateListener(mSoftKeyboardListener);
                mSoftKeyboardStateHelper.addSoftKeyboardStateListener(mSoftKeyboardListener);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "registerSystemReceiver failed", e);
        }
    }

    /**
     * Created once and shared with hideMenu, so hideMenu removes the same instance that was added.
     */
    private SoftKeyboardStateHelper.SoftKeyboardStateListener mSoftKeyboardListener;

    /**
     * Drag result event 00196|068; btn_type is 0 for previous and 1 for next, and is_success is
     * success or false.
     */
    private void handleDragReport(boolean isPrevious, String currentName, String packageName, boolean isSuccess) {
        Map<String, String> map = new HashMap<>();
        map.put("package", currentName);
        map.put("source_pkg", mSource != null ? mSource.getPackageName() : "");
        map.put("source_type", mSource != null ? mSource.getType() : "");
        map.put("screen_orient", "V");
        map.put("btn_type", isPrevious ? "0" : "1");
        map.put("switch_game", packageName);
        map.put("is_success", isSuccess ? "success" : "false");
        GameReportHelper.reportSingle(mContext, "00196|068", map, false);
    }

    /**
     * Menu shown event 00194|068; screen_orient is always V.
     */
    private void handleMenuShowReport(String currentName) {
        Map<String, String> map = new HashMap<>();
        map.put("package", currentName);
        map.put("source_pkg", mSource != null ? mSource.getPackageName() : "");
        map.put("source_type", mSource != null ? mSource.getType() : "");
        map.put("screen_orient", "V");
        GameReportHelper.reportSingle(mContext, "00194|068", map, false);
    }

    /**
     * The state only rises: SHOWING(0), then HIDING(1), then BACKING(3); a later expand calling
     * with HIDING leaves it at 3, so closed will not resume it. HIDING_SET also stores the
     * visibility flag as false, so showMenu stays silent until the user turns it back on.
     */
    public void hideMenu(int hideType) {
        if (hideType == IWindowType.HIDING_SET) {
            MMKVUtils.getDefaultMMKV().putBoolean("FAST_SWITCH_GAME_SET_VISIBLE", false);
        }
        if (mWindowType < hideType) {
            mWindowType = hideType;
        }

        // Any hide drops the home key receiver, which the next show registers again.
        if (mChangeMenuView != null) {
            mChangeMenuView.hideMenu();
            if (mHomeKeyReceiver != null) {
                SystemReceiverHelper.unregisterReceiver(mContext, mHomeKeyReceiver);
                mHomeKeyReceiver = null;
            }
        }

        // BACKING and DESTROYING also drop the status bar and panel receivers and the keyboard
        // listener, so expand and closed stop firing until showMenu registers them again.
        if (hideType >= IWindowType.BACKING) {
            if (mStatusBarReceiver != null) {
                SystemReceiverHelper.unregisterReceiver(mContext, mStatusBarReceiver);
                mStatusBarReceiver = null;
            }
            if (mUpslidePanelReceiver != null) {
                SystemReceiverHelper.unregisterReceiver(mContext, mUpslidePanelReceiver);
                mUpslidePanelReceiver = null;
            }
            if (mSoftKeyboardStateHelper != null) {
                mSoftKeyboardStateHelper.removeSoftKeyboardStateListener(mSoftKeyboardListener);
            }
        }
        // Sends a type 3 request with an empty current name; its reply is ignored since the
        // callback handles only type 1.
        if (hideType >= IWindowType.DESTROYING && isFastSwitchOpen() && mIsRortrait) {
            loadNextGame(false, true, "", true, 3, "");
        }
    }

    public void hideStrongAnim() {
        if (mChangeMenuView != null) {
            mChangeMenuView.hideStrongAnim();
        }
    }

    /**
     * Request carries direction, orientation, fast-switch flag, current package, this process id,
     * task name and type; type is 0 for a first show, 1 for a drag or network-monitor switch, 2
     * for killOtherGames and 3 for a destroying hide.
     */
    private void loadNextGame(final boolean isPrevious, final boolean isRortrait, final String currentName,
                              final boolean isGameFast, final int type, final String taskName) {
        Request request = new Request("loadNextGame");
        request.addParam("isPrevious", isPrevious);
        request.addParam("isRortrait", isRortrait);
        request.addParam("isGameFast", isGameFast);
        request.addParam("currentName", currentName);
        request.addParam("processId", Process.myPid());
        request.addParam("taskName", taskName);
        request.addParam("type", type);

        Hybrid.execute(mContext, request, new Hybrid.Callback() {
            @Override
            public void callback(int responseCode, String responseJson) {
                // Only a type 1 reply can lead to a switch; each failure branch reports a failed
                // drag and returns.
                if (type == 1) {
                    // -1 shows the timeout toast and then falls through to the non-zero failure
                    // below.
                    if (responseCode == -1) {
                        ToastUtils.makeToast(mContext, mContext.getResources().getString(R.string.gamefast_timeout), Toast.LENGTH_SHORT).show();
                    }

                    if (responseCode != 0) {
                        LogUtils.logWtf(TAG, "failed change game responseCode = " + responseCode);
                        handleDragReport(isPrevious, currentName, "", false);
                        return;
                    }
                    // A connection type of 0 or less counts as offline.
                    if (NetUtils.getConnectionType(mContext) <= 0) {
                        ToastUtils.makeToast(mContext, mContext.getResources().getString(R.string.loading_info_fail),
                                Toast.LENGTH_SHORT).show();
                        handleDragReport(isPrevious, currentName, "", false);
                        return;
                    }

                    // A menu hidden by expand at HIDING blocks the switch; other hidden states are
                    // not checked here.
                    if (mWindowType == IWindowType.HIDING) {
                        LogUtils.logWtf(TAG, "failed change game , game is hide");
                        handleDragReport(isPrevious, currentName, "", false);
                        return;
                    }

                    if (!TextUtils.isEmpty(responseJson)) {
                        try {
                            JSONObject result = new JSONObject(responseJson);
                            String packageName = result.optString("EXTRA_PACKAGE_NAME");
                            if (!TextUtils.isEmpty(packageName)) {
                                // With a package name: switch to it, schedule an auto kill with
                                // LongDelay, hide at BACKING so the receivers are dropped, and
                                // report success.
                                GameStartHelper.fastChangeGameSwitch(mContext, packageName, isPrevious);
                                AutoKillHelper.getInstance().scheduleKill(AutoKillHelper.KillDelay.LongDelay);
                                hideMenu(IWindowType.BACKING);
                                handleDragReport(isPrevious, currentName, packageName, true);
                                LogUtils.logWarning(TAG, "success change game packageName = " + packageName);
                            } else {
                                LogUtils.logWtf(TAG, "loadNextGame error packageName is null");
                                handleDragReport(isPrevious, currentName, "", false);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(TAG, "loadNextGame error ", e);
                            handleDragReport(isPrevious, currentName, "", false);
                        }
                    } else {
                        handleDragReport(isPrevious, currentName, "", false);
                        LogUtils.logWtf(TAG, "failed change game responseJson = null");
                    }
                }
            }
        }, 5000);
    }

    /**
     * Hides at BACKING, which also drops the status bar, panel and keyboard listeners.
     */
    @Override
    public void homeKey() {
        hideMenu(IWindowType.BACKING);
    }

    /**
     * Called on status bar or panel expand and when the soft keyboard opens; the flag marks this
     * hide as made by the system.
     */
    @Override
    public void expand() {
        hideMenu(IWindowType.HIDING);
        mSystemHide = true;
    }

    /**
     * Resumes only if the state is still HIDING and expand caused it, so a stronger hide from the
     * user or the home key stays in place; the flag is then cleared.
     */
    @Override
    public void closed() {
        if (mWindowType == IWindowType.HIDING && mSystemHide) {
            resumeMenu(mCurrentName, null, mView);
            mSystemHide = false;
        }
    }

}
