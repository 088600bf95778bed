/*
 * Adds, removes and queries the current game in the signed-in user's server-side favorites and
 * tells a MenuListener the result. collect() makes sure the user is logged in and then posts the
 * request on ExecutorThread, while cancelCollect() and queryCollectState() send their requests
 * directly. Each response is reduced to an integer code or a state object, which the callbacks
 * turn into setCollected calls, toasts and analytics events. Every callback checks
 * isActivityGone() first, so once detach() clears the activity, late responses change nothing on
 * screen.
 */
package com.vivo.hybrid.game.main.titlebar.collect;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.platform.utils.PreferenceUtils;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.net.SecurityKeyDataLoader;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuHelper {
    private String pkgName;
    private String gameName;
    /**
     * Set to null by detach(); isActivityGone() treats null and a finishing activity the same way.
     */
    private Activity activity;
    private MenuListener listener;

    public MenuHelper(Activity activity, String pkgName, String gameName, MenuListener listener) {
        this.activity = activity;
        this.pkgName = pkgName;
        this.listener = listener;
        this.gameName = gameName;
    }

    /**
     * If not logged in, starts the account login and continues only from its callbacks: success
     * posts the request to ExecutorThread, and failure shows the not-logged-in failure on the UI
     * thread. Either way the network request runs off the calling thread.
     */
    public void collect() {
        if (!GameAccountManager2.getInstance(activity).isLogin()) {
            GameAccountManager.loginVivoAccount(activity, new GameAccountManager.LoginListener() {

                @Override
                public void loginSuccess() {
                    // The login callback can arrive after the game runtime or the activity is
                    // gone, so both are checked before anything is scheduled.
                    if (GameRuntime.getInstance() == null || isActivityGone()) return;
                    ExecutorThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            requestCollect();
                        }
                    });
                }

                @Override
                public void loginFailed() {
                    if (GameRuntime.getInstance() == null || isActivityGone()) return;
                    GameRuntime.getInstance().runOnUiThread(() -> notifyLoginFailed());
                }

                // A failed login goes through the same failure path as a server rejection, with
                // the not-logged-in message.
                private void notifyLoginFailed() {
                    onCollectFailed(R.string.collect_fail_unlogin);
                }
            });
        } else {
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    requestCollect();
                }
            });
        }
    }

    /**
     * Builds the add request from the user id, token and game package name, then loads it with
     * retry; the response code drives the callbacks below.
     */
    private void requestCollect() {
        SecurityKeyDataLoader loader = new SecurityKeyDataLoader<>(activity);
        String url = "https://games.example/api/quickgame/favorite/addGame";
        Map<String, String> postData = new HashMap<>();
        String openId = GameAccountManager.getOpenId(activity);
        String vivotoken = GameAccountManager.getVivoToken(activity);
        // Each credential falls back to BBKAccountManager's value only when the stored one is
        // empty.
        String newOpenId = TextUtils.isEmpty(openId) ? BBKAccountManager.getInstance(activity).getOpenid() : openId;
        String newVivoToken = TextUtils.isEmpty(vivotoken) ? BBKAccountManager.getInstance(activity).getvivoToken() : vivotoken;
        postData.put("userId", newOpenId);
        postData.put("vivotoken", newVivoToken);
        postData.put("pkgName", pkgName);

        // Both parser paths reduce the response to its integer "code"; a null object gives -1, and
        // a missing "code" makes getInt throw JSONException.
        loader.loadWithRetry(url, postData, new JsonResultParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return parseCode(jsonObject);
            }

            @Override
            public Object parseData(String data) throws CryptoException, JSONException {
                return parseJson(data);
            }

            public Integer parseJson(String data) throws JSONException {
                return parseCode(new JSONObject(data));
            }

            public Integer parseCode(JSONObject jsonObject) throws JSONException {
                return jsonObject != null ? jsonObject.getInt("code") : -1;
            }
        }, new DataLoader2.LoadCallback<Integer>() {

            @Override
            public void onSuccess(LoadResult<Integer> loadResult) {
                if (isActivityGone()) return;
                // A missing result or code gets the generic failure message, a failed report and a
                // cleared collected state.
                if (loadResult == null || loadResult.getData() == null) {
                    onCollectFailed(R.string.collect_fail);
                } else {
                    LogUtils.logInfo("GameCollectPresenter", "collect loadResult:" + String.valueOf(loadResult.getData()));
                    int errorRes = R.string.collect_fail;
                    // Maps server codes to outcomes: 20002 also opens the account screen with the
                    // not-logged-in message, 20004 calls onCollectFull and then still fails with
                    // the generic message, 70001 has its own message, and any unlisted code keeps
                    // the generic one.
                    switch (loadResult.getData()) {
                        // Success returns here, so the shared failure call below is skipped.
                        case 0: // 操作成功
                            onCollectSuccess();
                            return;
                        case 20002: // 未登录
                            errorRes = R.string.collect_fail_unlogin;
                            GameAccountManager.toVivoAccount(activity);
                            break;
                        case 20004: // 收藏达上限
                            if (listener != null) {
                                listener.onCollectFull();
                            }
                            break;
                        case 70001: // 收藏不存在
                            errorRes = R.string.collect_fail_miss;
                            break;
                    }

                    onCollectFailed(errorRes);
                }
            }

            @Override
            public void onFailure(LoadResult<Integer> loadResult) {
                LogUtils.logWtf("GameCollectPresenter", "requestCollect onFailure!");
                if (isActivityGone()) {
                    return;
                }

                // Unlike onSuccess, a missing runtime or listener suppresses the failure toast and
                // report entirely.
                if (GameRuntime.getInstance() == null || listener == null) {
                    return;
                }
                onCollectFailed(R.string.collect_fail);
            }
        }, 1);
    }

    /**
     * Removes the game from favorites using the stored open id and token as they are, without a
     * login check, credential fallback or thread switch.
     */
    public void cancelCollect() {
        SecurityKeyDataLoader loader = new SecurityKeyDataLoader<>(activity);
        String url = "https://games.example/api/quickgame/favorite/deleteGame";
        Map<String, String> postData = new HashMap<>();
        String openId = GameAccountManager.getOpenId(activity);
        String vivotoken = GameAccountManager.getVivoToken(activity);
        postData.put("userId", openId);
        postData.put("vivotoken", vivotoken);
        postData.put("pkgName", pkgName);

        // Same code-only parsing as requestCollect.
        loader.loadWithRetry(url, postData, new JsonResultParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return parseCode(jsonObject);
            }

            @Override
            public Object parseData(String data) throws CryptoException, JSONException {
                return parseJson(data);
            }

            public Integer parseJson(String data) throws JSONException {
                return parseCode(new JSONObject(data));
            }

            public Integer parseCode(JSONObject jsonObject) throws JSONException {
                return jsonObject != null ? jsonObject.getInt("code") : -1;
            }
        }, new DataLoader2.LoadCallback<Integer>() {

            @Override
            public void onSuccess(LoadResult<Integer> loadResult) {
                if (isActivityGone()) return;
                // Missing data only reports failure; no toast is shown in this case.
                if (loadResult == null || loadResult.getData() == null) {
                    reportCancelCollect(false);
                } else {
                    switch (loadResult.getData()) {
                        // Success clears the collected state and shows the success message
                        // formatted with the game name.
                        case 0x0000: // 0 正确
                            if (listener != null) {
                                listener.setCollected(false);
                            }
                            showErrorToast(R.string.cancel_collect_success, gameName);
                            reportCancelCollect(true);
                            break;
                        // 20002 has no break, so after opening the account screen it falls through
                        // to the failure toast and report of default.
                        case 20002:  // 20002 未登录
                            GameAccountManager.toVivoAccount(activity);
                        default:
                            showErrorToast(R.string.cancel_collect_fail, null);
                            reportCancelCollect(false);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(LoadResult<Integer> loadResult) {
                if (GameRuntime.getInstance() == null || listener == null) {
                    return;
                }
                if (isActivityGone()) {
                    return;
                }
                showErrorToast(R.string.cancel_collect_fail, null);
                reportCancelCollect(false);
            }
        }, 1);
    }

    /**
     * Without login the game is reported as not collected and no request is sent. After a
     * response, only state 0 (collected) or 1 (not collected) changes the listener; any other
     * value, or no "state" (read as -1), leaves it alone, while a failed request sets it to not
     * collected.
     */
    public void queryCollectState() {
        if (!GameAccountManager2.getInstance(activity).isLogin()) {
            listener.setCollected(false);
            return;
        }
        SecurityKeyDataLoader loader = new SecurityKeyDataLoader<>(activity);
        String url = "https://games.example/api/quickgame/favorite/queryStateByPkgName";
        Map<String, String> postData = new HashMap<>();
        String openId = GameAccountManager.getOpenId(activity);
        postData.put("userId", openId);
        postData.put("pkgName", pkgName);

        loader.load(url, postData, new DataParser(), new DataLoader2.LoadCallback<JSONObject>() {

            @Override
            public void onSuccess(LoadResult<JSONObject> loadResult) {
                if (isActivityGone()) return;
                if (GameRuntime.getInstance() == null || listener == null) return;

                if (loadResult != null && loadResult.getData() != null) {
                    if (loadResult.getData().optInt("state", -1) == 0) {
                        listener.setCollected(true);
                    }
                    if (loadResult.getData().optInt("state", -1) == 1) {
                        listener.setCollected(false);
                    }
                }
            }

            @Override
            public void onFailure(LoadResult<JSONObject> loadResult) {
                if (isActivityGone()) return;
                if (GameRuntime.getInstance() == null || listener == null) return;
                listener.setCollected(false);
            }
        });
    }

    /**
     * Opens the favorites page of the mini game center and, if that call returns false, falls back
     * to the quick game center with the same arguments.
     */
    public void openFavorCenter() {
        if (!GameStartHelper.gotoMiniGameCenterUri(activity, "favor", "com.vivo.hybrid", "hybrid")) {
            GameStartHelper.gotoQuickGameCenter(activity, "favor", "com.vivo.hybrid", "hybrid");
        }
    }

    /**
     * Marks the game collected and shows the collect tips at most three times, counted in
     * preferences: stored counts 0, 1 and 2 show the tips and increment, and 3 stops them. The
     * report is sent before the toast, so it goes out even when the shield-app check skips the
     * toast.
     */
    private void onCollectSuccess() {
        if (listener != null) {
            listener.setCollected(true);
            int showTimes = PreferenceUtils.getGameCollectTipsShowTimes(activity);
            if (showTimes < 3) {
                listener.showCollectTips();
                PreferenceUtils.setGameCollectTipsShowTimes(activity, showTimes + 1);
            }
        }

        reportCollect(true);

        try {
            if (ShieldAppRealNameManager.getInstance().isShieldApp()) {
                return;
            }

            ToastUtils.ToastWrapper toast;
            // Font level 6 or above picks the big-font message. When the toast exposes a view its
            // message is centred; without a view the text is set directly, and the normal-size
            // case then uses collect_success_r rather than collect_success.
            if (FontSizeUtils.getFontLevel(activity) >= 6) {
                toast = ToastUtils.makeToast(activity, R.string.collect_success_big_font, Toast.LENGTH_SHORT);
            } else {
                toast = ToastUtils.makeToast(activity, R.string.collect_success, Toast.LENGTH_SHORT);
            }
            if (toast.getView() != null) {
                TextView message = toast.getView().findViewById(android.R.id.message);
                if (message != null) {
                    message.setGravity(Gravity.CENTER);
                }
            } else if (FontSizeUtils.getFontLevel(activity) >= 6) {
                toast.setText(activity.getString(R.string.collect_success_big_font));
            } else {
                toast.setText(activity.getString(R.string.collect_success_r));
            }
            toast.show();
        } catch (Exception e) {
            // Toast errors are only logged, after the listener and the report have already been
            // updated.
            LogUtils.logError("GameCollectPresenter", "collectSuccess toast failed!", e);
        }
    }

    /**
     * Shared failure path of collect: clears the collected state, reports failure and shows the
     * given message.
     */
    private void onCollectFailed(int errorRes) {
        if (listener != null)
            listener.setCollected(false);
        reportCollect(false);
        showErrorToast(errorRes, null);
    }

    /**
     * collect_result is "0" on success and "1" on failure; reportCancelCollect sends the same
     * values under a different event key.
     */
    private void reportCollect(boolean succ) {
        Map<String, String> params = new HashMap<>();
        params.put("package", pkgName);
        params.put("collect_result", succ ? "0" : "1");
        GameReportHelper.reportSingle(activity, "00073|068", params, false);
    }

    private void reportCancelCollect(boolean succ) {
        Map<String, String> params = new HashMap<>();
        params.put("package", pkgName);
        params.put("collect_result", succ ? "0" : "1");
        GameReportHelper.reportSingle(activity, "00074|068", params, false);
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    /**
     * Clears the activity reference; after this, every callback that checks isActivityGone()
     * returns early and no toast is shown.
     */
    public void detach() {
        activity = null;
    }

    /**
     * Returns early once the activity is gone; otherwise it resolves the string, logs it as a
     * warning and shows it. A non-empty appName fills the resource's format placeholder, as with
     * the cancel success message and gameName, so success messages also go through here.
     */
    private void showErrorToast(int errorRes, String appName) {
        if (isActivityGone()) return;
        String message = activity.getResources().getString(errorRes);
        LogUtils.logWarning("GameCollectPresenter", "collectFail errorRes:" + message);
        if (TextUtils.isEmpty(appName)) {
            ToastUtils.makeToast(activity, message,
                Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.makeToast(activity, String.format(message, appName),
                Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parser for queryCollectState that passes on only the "data" object of the response after
     * logging the whole JSON; org.json's getJSONObject throws JSONException when "data" is missing
     * or not an object.
     */
    class DataParser extends JsonResultParser {

        @Override
        public Object parse(JSONObject data) throws JSONException {
            return extractData(data);
        }

        public JSONObject extractData(JSONObject jsonObject) throws JSONException {
            LogUtils.logInfo("GameCollectPresenter", jsonObject.toString());
            // 这里只解析data
            JSONObject dataObj = jsonObject.getJSONObject("data");
            return dataObj != null ? dataObj : null;
        }
    }

    /**
     * Callbacks through which MenuHelper updates the menu UI: the collected state, the collect
     * tips and the favorites-full case.
     */
    public interface MenuListener {
        void showCollectTips();

        void setCollected(boolean collected);

        void onCollectFull();

    }
}
