/*
 * Decides whether the running game's app id is on a server-supplied shield list, and drives a top
 * tip dialog for such games. preInit starts a background fetch of the list. On a worker thread it
 * also loads flags from GameConfig, and the persisted show count and cached list from MMKV; init
 * records the app id and activity. The network result and the cache each overwrite the shared list
 * and recompute mIsShieldApp, so whichever finishes last decides the value. showShieldAppTipDialog
 * checks the server flag, a show-count cap and the device type, then builds the dialog, shows it
 * on the main thread after a delay and persists the count.
 */
package com.vivo.hybrid.game.runtime.realname.shieldapp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.hybrid.game.utils.net.CommonParamManager;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShieldAppRealNameManager implements CallbackRunnable.Callback {

    private static final String TAG = "ShieldAppRealNameManager";
    /**
     * Cap on dialog shows for a user who is not real-name verified; it stays 3 until preInit reads
     * "engineDragpopCount".
     */
    private int mEnableDialogCount = 3;
    /**
     * Master switch from "enableShieldAppList": when false, isShieldApp reports false, init does
     * nothing and a fetched list is parsed to null and ignored.
     */
    private boolean mEnableShieldList = true;
    /**
     * True only when config "engineDragpop" equals 1; showShieldAppTipDialog returns at once
     * otherwise.
     */
    private boolean mIsServerEnable;
    private boolean mIsShieldApp;
    /**
     * Read once from MMKV in preInit; showing the dialog stores this value plus one but leaves the
     * field itself unchanged.
     */
    private int mSavedShowCount;
    /**
     * Copy-on-write because worker tasks clear and refill it while other threads call contains on
     * it.
     */
    private CopyOnWriteArrayList<String> mShieldAppList = new CopyOnWriteArrayList<>();
    private ShieldAppTipDialog mShieldAppTipDialog;
    protected String mAppId;
    private Activity mActivity;

    private ShieldAppRealNameManager() {}

    /**
     * The holder class is initialised on first call, so the single instance is created lazily,
     * with thread safety from JVM class initialisation.
     */
    public static ShieldAppRealNameManager getInstance() {
        return ShieldAppRealNameManagerHolder.instance;
    }

    /**
     * A listed app still reports false once the master switch has been turned off by config.
     */
    public boolean isShieldApp() {
        return mIsShieldApp && mEnableShieldList;
    }

    /**
     * Stores the id and activity, then tests membership against whatever list is loaded so far; an
     * empty id or a disabled switch leaves all state untouched.
     */
    public void init(String appId, Activity activity) {
        if (TextUtils.isEmpty(appId) || !mEnableShieldList) {
            return;
        }

        mAppId = appId;
        mActivity = activity;
        // If the list has not arrived yet this gives false; preInit and the fetch callback
        // recompute it from mAppId once they fill the list.
        mIsShieldApp = !ListUtils.isEmpty(mShieldAppList) && mShieldAppList.contains(appId);
        LogUtils.logInfo(TAG, "init isShieldApp:" + mIsShieldApp);
    }

    /**
     * All work runs on ExecutorThread, so the caller never waits on MMKV or config reads.
     */
    public void preInit(final Context context) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                List<String> temp = null;
                try {
                    // The request posts its own task and returns at once, so the cached values
                    // below are read without waiting for the network.
                    requestShieldAppList(context);
                    mEnableShieldList = GameConfig.getInstance().getBoolean("enableShieldAppList", true);
                    mEnableDialogCount = GameConfig.getInstance().getInt("engineDragpopCount", 3);
                    mIsServerEnable = GameConfig.getInstance().getInt("engineDragpop",0) == 1;
                    mSavedShowCount = MMKVUtils.getDefaultMMKV().getInt("game_shield_app_not_real_name_count", 0);
                    String savedStr = MMKVUtils.getDefaultMMKV().getString("game_shield_app_list", "");

                    // With no cached list, the flags and count above are already set and the list
                    // is left for the network result to fill.
                    if (TextUtils.isEmpty(savedStr)) {
                        return;
                    }

                    temp = JSON.parseArray(savedStr, String.class);
                    mShieldAppList.clear();
                    mShieldAppList.addAll(temp);
                    // Recomputed here because init may have already set mAppId against an empty
                    // list.
                    mIsShieldApp = !TextUtils.isEmpty(mAppId) && !ListUtils.isEmpty(mShieldAppList) && mShieldAppList.contains(mAppId);
                    LogUtils.logInfo(TAG, "preInit isShieldApp:" + mIsShieldApp + " temp: " + temp);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "preInit parseArray failed!", e);
                }
            }
        });
    }

    /**
     * Fetches the list with retries; a null context skips the request entirely.
     */
    public void requestShieldAppList(final Context context) {
        if (context == null) {
            return;
        }

        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                DataLoader2 loader = new AutoRetryDataLoader<>(context);
                HashMap<String, String> extraParam = new HashMap<>();
                // Only the IMEI parameter is added on top of whatever the loader sends by default.
                CommonParamManager.appendImei(context, extraParam);

                loader.loadWithRetry(
                        "https://quickgame.example/api/engine/realName/queryPkgList",
                        extraParam,
                        new JsonResultParser<JSONArray>() {
                            @Override
                            public JSONArray parseData(String result)
                                    throws CryptoException, JSONException {
                                // A non-zero or missing "code" (default -1) is thrown as an
                                // exception instead of being returned as data; for example,
                                // {"code":1} yields no list.
                                JSONObject obj = new JSONObject(result);
                                int code = obj.optInt("code", -1);
                                if (code != 0) {
                                    throw new CryptoException("code =  " + code);
                                }
                                return parse(obj);
                            }

                            @Override
                            public JSONArray parse(JSONObject result) throws JSONException {
                                // With the switch off this returns null, and onSuccess then stops
                                // at its null check.
                                if (!mEnableShieldList) {
                                    return null;
                                }
                                JSONArray data = result.getJSONArray("data");
                                if (data == null) {
                                    return null;
                                }
                                return data;
                            }
                        },
                        new DataLoader2.LoadCallback<JSONArray>() {
                            @Override
                            public void onSuccess(final LoadResult<JSONArray> result) {
                                if (result.getData() == null) {
                                    return;
                                }

                                // Parsing and the MMKV write run on a worker thread, not on the
                                // loader's callback thread.
                                ExecutorThread.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONArray data = result.getData();
                                            List<String> temp = JSON.parseArray(data.toString(), String.class);
                                            mShieldAppList.clear();
                                            mShieldAppList.addAll(temp);
                                            LogUtils.logInfo(TAG, "onSuccess mShieldAppList : " + mShieldAppList);
                                            mIsShieldApp = !TextUtils.isEmpty(mAppId) &&
                                                    !ListUtils.isEmpty(mShieldAppList) && mShieldAppList.contains(mAppId);
                                            LogUtils.logInfo(TAG, "onSuccess isShieldApp:" + mIsShieldApp);
                                            // The raw array text stored here is what preInit
                                            // parses on a later start.
                                            MMKVUtils.getDefaultMMKV().putString("game_shield_app_list", data.toString());
                                        } catch (Exception e) {
                                            LogUtils.logWtf(TAG, "onSuccess failed!");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(LoadResult<JSONArray> result) {
                                LogUtils.logWtf(TAG, "onFailure code" + result.getCode());
                            }
                        },
                        0);
            }
        });
    }

    /**
     * isRealName selects the dialog variant and also exempts real-name users from the show-count
     * cap.
     */
    public void showShieldAppTipDialog(boolean isRealName) {
        LogUtils.logInfo(TAG, "showShieldAppTipDialog");

        if (!mIsServerEnable) {
            LogUtils.logInfo(TAG, "showShieldAppTipDialog failed. server not enable.");
            return;
        }

        // The field is assigned only below and never cleared in this class, so once a dialog
        // exists every later call stops here.
        if (mShieldAppTipDialog != null) {
            LogUtils.logInfo(TAG, "showShieldAppTipDialog failed. mShieldAppTipDialog has show.");
            return;
        }

        // Example: with the cap at 3 and a stored count of 3, a non-real-name call returns here,
        // while a real-name call goes on.
        if (mSavedShowCount >= mEnableDialogCount && !isRealName) {
            LogUtils.logInfo(TAG, "showShieldAppTipDialog failed. mShieldAppTipDialog show limit count.");
            return;
        }

        if (GameScreenUtils.isVivoPad() || GameScreenUtils.isVivoFoldable()) {
            LogUtils.logInfo(TAG, "showShieldAppTipDialog failed. is pad or fold.");
            return;
        }

        // Fetched again from the runtime instead of reusing the activity given to init, because
        // that one may be gone by now.
        mActivity = GameRuntime.getInstance().getActivity();
        if (mActivity == null|| mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }

        mShieldAppTipDialog = new ShieldAppTipDialog(mActivity, mAppId, isRealName);

        // The dialog is shown on the main thread 500 ms later through callback(), this class's
        // CallbackRunnable.Callback hook.
        MainThread.postDelayed(new CallbackRunnable(this), 500);

        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // Persists the count read at preInit plus one, so repeated shows in one session
                // all write the same number.
                MMKVUtils.getDefaultMMKV().putInt("game_shield_app_not_real_name_count", mSavedShowCount + 1);
            }
        });
    }

    @Override
    public void callback() {

        // Re-checks the dialog and activity because the activity may finish or the dialog may
        // already be showing during the 500 ms delay.
        if(mShieldAppTipDialog != null && !mShieldAppTipDialog.isShowing()
                && mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            mShieldAppTipDialog.show();
        }
    }

    public boolean isShieldAppTipDialogShow() {
        return mShieldAppTipDialog != null && mShieldAppTipDialog.isShowing();
    }

    /**
     * Returns the dialog's result while it is showing, and false otherwise, so the caller keeps
     * normal touch handling.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mShieldAppTipDialog != null && mShieldAppTipDialog.isShowing()) {
            return mShieldAppTipDialog.dispatchAllTouchEvent(event);
        }

        return false;
    }
    
    /**
     * Holds the singleton so it is created the first time getInstance touches this class.
     */
    private static class ShieldAppRealNameManagerHolder {
        private static ShieldAppRealNameManager instance = new ShieldAppRealNameManager();
    }
}
