/*
 * Decides what happens on a game's first start and reports the outcomes, leaving the UI to a
 * Callback2. handleFirstStart branches on whether GameStartHelper reports an earlier start. If so,
 * it can ask for the popout once per package; otherwise it asks for the popout when launched from
 * a game center, or passes reason 0 or 1 depending on whether the game-center app is installed.
 * The report methods send events and tick the callback with a delay, and deleteData and the cancel
 * handlers serve a delete-data dialog.
 */
package com.vivo.hybrid.game.main.titlebar.firststart;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.dialog.CountdownCallback;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.platform.utils.PreferenceUtils;
import com.vivo.hybrid.game.utils.AutoKillHelper;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;

public class FirstStartController {
    /**
     * Written on a worker thread by checkPermissions; volatile so other threads see the write.
     */
    private volatile boolean popoutAllowed = false;
    private Activity activity;
    private String packageName;
    private Callback2 callback;

    public FirstStartController(Activity activity, String packageName, Callback2 callback) {
        this.activity = activity;
        this.packageName = packageName;
        this.callback = callback;
    }

    public void release() {
    }

    /**
     * Runs asynchronously and only ever sets popoutAllowed to true: the config must enable the
     * popout, the game-center APK must be installed and shouldGotoMiniGameApk must pass.
     */
    public void checkPermissions() {
        WorkerThread.run(new Runnable() {

            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                if (isFirstOpenPopoutEnabled()
                        && GameStartHelper.isApkGameCenterInstalled(activity)
                        && GameStartHelper.shouldGotoMiniGameApk(activity, 10519)) {
                    popoutAllowed = true;
                }
            }
        });
    }

    public boolean isFirstOpenPopoutEnabled() {
        // Missing config falls back to 2, so the popout is off unless the value is exactly 1.
        return GameConfig.getInstance().getInt("firstopenpopout", 2) == 1;
    }

    /**
     * Returns the callback's answer on any branch that reaches it; with no callback the install
     * branches return true and the popout branches fall through to false.
     */
    public boolean handleFirstStart(boolean needDelay, boolean isSkip) {
        boolean hasStartedBefore = GameStartHelper.hasStartedBefore();
        if (hasStartedBefore) {
            boolean hasLocalRecord = PreferenceUtils.getGameStartRecord(activity, packageName);
            // The record is written before asking, so a later start of the same package skips this
            // branch; isSkip or a disabled config writes no record.
            if (!hasLocalRecord && isFirstOpenPopoutEnabled() && !isSkip) {
                PreferenceUtils.setGameStartRecord(activity, packageName);
                if (callback != null) {
                    return callback.shouldShowPopout(needDelay);
                }
            }
        } else {
            GameStartHelper.shouldShowStartRecord();
            boolean isCalledFromApkGC = GameStartHelper.isCalledFromQuickGameCenter()
                    || GameStartHelper.isCalledFromApkGameCenter();
            // A first start from either game center writes the record as well, but only when the
            // popout is enabled.
            if (isCalledFromApkGC) {
                if (isFirstOpenPopoutEnabled()) {
                    PreferenceUtils.setGameStartRecord(activity, packageName);
                    if (callback != null) {
                        return callback.shouldShowPopout(needDelay);
                    }
                }
            } else if (GameStartHelper.isApkGameCenterInstalled(activity)) {
                if (callback != null) {
                    // Reasons 0 and 1 here are the two values reportSkipResult accepts.
                    return callback.handleFirstStartResult(0, needDelay);
                }
                return true;
            } else {
                if (callback != null) {
                    return callback.handleFirstStartResult(1, needDelay);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reports skip_result 0 or 1 when the page opened and 2 when it failed. The callback ticks
     * with delay 300 on success, and with 0 for an unknown reason. A failed jump shows a
     * toast and ticks with 0.
     */
    public void reportSkipResult(int reason, boolean needDelay) {
        boolean result = false;
        final Map<String, String> params = new HashMap<>();
        if (reason == 0) {
            result = hasMainFirstStartPop(activity);
            if (result) {
                params.put("skip_result", "0");
            }
        } else if (reason == 1) {
            result = hasIndexFirstStartPop(activity);
            if (result) {
                params.put("skip_result", "1");
            }
        } else {
            // reason invalid, ignore skipping
            notifyCallback(needDelay, 0);
            return;
        }
        // A failed jump adds skip_result 2 and a toast; the report is sent in both cases.
        if (!result) {
            params.put("skip_result", "2");
            ToastUtils.makeToast(activity,
                    activity.getString(R.string.dlg_first_start_gc_fail),
                    Toast.LENGTH_SHORT).show();
        }
        GameReportHelper.reportSingle(activity, "00066|068", params, false);
        if (!result) {
            notifyCallback(needDelay, 0);
            return;
        }
        notifyCallback(needDelay, 300);
    }

    public void reportFirstStartClick(boolean needDelay) {
        GameReportHelper.reportSingle(activity, "00067|068", null, false);
        notifyCallback(needDelay, 0);
    }

    public void reportFirstStartCancel(boolean needDelay) {
        GameReportHelper.reportSingle(activity, "00068|068", null, false);
        notifyCallback(needDelay, 0);
    }

    private void notifyCallback(boolean needDelay, long delay) {
        // The callback is optional; with none the tick is dropped.
        if (callback != null) {
            callback.onTick(needDelay, delay);
        }
    }

    /**
     * The delete-data dialog's confirm: clearMMKV empties the game's platform store, then the
     * platform clears the game's data as type asks (GameClearDataResponse: 4 its data, 2 the
     * package too, 1 only a reload) and starts it anew; this game process ends.
     */
    public void deleteData(int type, boolean clearMMKV) {
        if (activity == null) {
            return;
        }
        if (clearMMKV) {
            GameMMKVStore.getPlatformMMKVByContext(activity, packageName).clearAll();
        }
        Request request = new Request("gameClearData");
        request.addParam("packageName", packageName);
        request.addParam("type", type);
        Hybrid.execute(activity, request, new Hybrid.Callback() {
            @Override
            public void callback(int resultCode, String resultMsg) {
                // If the activity is already finishing or destroyed, neither finish nor the kill
                // runs; every result code is treated alike.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.finish();
                AutoKillHelper.getInstance().performKill(true);
            }
        });
    }

    /**
     * The delete-data dialog's cancel: nothing is deleted (the store either) and another dialog
     * may show.
     */
    public void onDeleteCancel(boolean clearMMKV) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The delete-data dialog closed by the back key: as a cancel. */
    public void onDeleteBackPressed(boolean clearMMKV) {
        onDeleteCancel(clearMMKV);
    }

    /**
     * True when GameStartHelper opened the mini game center at its main page; used for reason 0.
     */
    public boolean hasMainFirstStartPop(Context cxt) {
        return GameStartHelper.gotoMiniGameCenterUri(cxt,
                "main", "com.vivo.hybrid", "first_start_pop");
    }

    /**
     * True when GameStartHelper opened the quick game center at its index page; used for reason 1.
     */
    public boolean hasIndexFirstStartPop(Context cxt) {
        return GameStartHelper.gotoQuickGameCenter(cxt,
                "index", "com.vivo.hybrid", "first_start_pop");
    }

    /**
     * Adds the first-start decisions to CountdownCallback, whose onTick and onFinish this class
     * also calls.
     */
    public interface Callback2 extends CountdownCallback {

        boolean shouldShowPopout(boolean needDelay);

        boolean handleFirstStartResult(int reason, boolean needDelay);

    }
}
