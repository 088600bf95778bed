/*
 * Serves the game.shortcut bridge feature: it reports whether the running game's desktop shortcut
 * exists and whether the game was launched from one, and it installs or refreshes that shortcut.
 * An install request passes a chain of guards before a ShortcutDialog is shown on the UI thread: a
 * live activity, a name and icon, an existing shortcut, the GameConfig blacklist, and the minimum
 * interval and cumulative dialog count kept in GameShortcutConfig. Results go through the request
 * callback, while invokeInner returns at once. A weak reference to the last dialog and a TaskQueue
 * entry named GameShortcut keep a second dialog from opening while one is active.
 */
package com.vivo.hybrid.game.feature.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.dialog.ShortcutDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快游戏：创建桌面快捷方式的接口
 */
public class GameShortcutFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.shortcut";
    protected static final String INSTALL_SHORTCUT = "installShortcut";
    protected static final String HAS_SHORTCUT_INSTALLED = "hasShortcutInstalled";
    protected static final String IS_STARTUPBY_SHORTCUT = "isStartupByShortcut";
    protected static final String PARAM_MESSAGE = "message";
    private static final int DEFAULT_ICON_TIME_FREQUENCY = 30; // 默认两次弹窗之间的最小间隔（秒）
    private static final int DEFAULT_ICON_FREQUENCY = 30; // 默认累计弹窗次数上限，达到后点击安装直接失败
    private static final String TAG = "Shortcut";

    /**
     * Taken from GameRuntime once, when this feature object is built; it may be null, so the
     * install path checks it before use.
     */
    private Activity mActivity = GameRuntime.getInstance().getActivity();

    /**
     * Held weakly and used only to tell whether a dialog from an earlier request is still showing.
     */
    private WeakReference<ShortcutDialog> mDialogRef;

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();

        if (INSTALL_SHORTCUT.equals(action)) {
            installShortcut(request);
        } else if (HAS_SHORTCUT_INSTALLED.equals(action)) {
            hasShortcutInstalled(request);
        } else if (IS_STARTUPBY_SHORTCUT.equals(action)) {
            isStartupByShortcut(request);
        }
        // Always returns success at once; the real result of each known action arrives later
        // through request.getCallback(). An unknown action gets this success and no callback at
        // all.
        return Response.SUCCESS;
    }

    protected void hasShortcutInstalled(Request request) throws JSONException {
        // Uses the activity from the request's native interface rather than mActivity, so it does
        // not depend on the field being set.
        boolean hasInstalled = ShortcutManager.hasShortcutInstalled(request.getNativeInterface().getActivity(),
              request.getApplicationContext().getPackage());
        request.getCallback().callback(new Response(Boolean.valueOf(hasInstalled)));
    }

    private void installShortcut(final Request request) throws JSONException {
        // The activity must still be usable for the toast and dialog below; otherwise the caller
        // gets a plain error.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            request.getCallback().callback(Response.ERROR);
            return;
        }

        String appName = request.getApplicationContext().getName();
        String appPackage = request.getApplicationContext().getPackage();
        Uri iconUri = request.getApplicationContext().getIcon();
        // optString yields an empty string when no message was passed.
        final String message = request.getJSONParams().optString(PARAM_MESSAGE);

        if (TextUtils.isEmpty(appName) || null == iconUri) {
            Response response = new Response(Response.CODE_GENERIC_ERROR, "app name or app iconUri is null");
            request.getCallback().callback(response);
            return;
        }

        // An existing shortcut is refreshed with the current name and icon and reported as success
        // with no dialog, so none of the rate limits below are consulted or updated.
        if (ShortcutManager.hasShortcutInstalled(mActivity, appPackage)) {
            ShortcutManager.update(mActivity, appPackage, appName, iconUri);
            Response response = new Response(Response.CODE_SUCCESS, "Update success");
            request.getCallback().callback(response);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String text = mActivity.getString(R.string.features_game_shortcut_installed);
                        ToastUtils.makeToast(mActivity, text, Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            return;
        }

        //黑名单检测
        if (!TextUtils.isEmpty(appPackage) && isInBlackList(mActivity, appPackage)) {
            // 在黑名单中的直接返回错误
            LogUtils.logWarning(TAG, appPackage + " is in blacklist.");
            // Blacklisted packages are refused before the rate limits, so they never change the
            // counters.
            request.getCallback().callback(Response.ERROR);
            showFailureToast("该游戏处于黑名单，创建桌面快捷方式被拦截~");
            return;
        }

        //频率检测 时间频率
        GameConfig gameConfig = GameConfig.getInstance();
        // Interval in seconds; a negative configured value falls back to 30, while zero is kept
        // and then blocks only a request in the same millisecond as the last dialog.
        int iconTimeFrequency = gameConfig.getInt("icontimeFrequency", DEFAULT_ICON_TIME_FREQUENCY);
        iconTimeFrequency = iconTimeFrequency < 0 ? DEFAULT_ICON_TIME_FREQUENCY: iconTimeFrequency;
        // The first request in a process always passes this check. Example: with 30 seconds and a
        // dialog opened 10 seconds ago, 10000 <= 30000, so the request is refused; after 31
        // seconds it passes.
        if (GameShortcutConfig.getInstance().getLastOpenDialogTimestamp() != 0
                && System.currentTimeMillis() - GameShortcutConfig.getInstance().getLastOpenDialogTimestamp() <= iconTimeFrequency * 1000L) {
            LogUtils.logWarning(TAG, appPackage + " time interval is not enough. 时间间隔：" + iconTimeFrequency);
            request.getCallback().callback(Response.ERROR);
            showFailureToast(String.format("上次创建桌面快捷方式失败，%d秒内不能重复创建~", iconTimeFrequency));
            return;
        }

        //频率检测 累计频率
        int iconFrequency = GameConfig.getInstance().getInt("iconFrequency", DEFAULT_ICON_FREQUENCY);
        iconFrequency = iconFrequency < 0 ? DEFAULT_ICON_FREQUENCY : iconFrequency;
        // With the default 30, every request after the 30th dialog is refused until the process
        // restarts. A configured 0 still lets the first dialog through, since the count is then 0,
        // and refuses all later ones.
        if (GameShortcutConfig.getInstance().getOpenDialogTimes() != 0 &&
                GameShortcutConfig.getInstance().getOpenDialogTimes() >= iconFrequency) {
            LogUtils.logWarning(TAG, appPackage + " create shortcut too frequent.");
            request.getCallback().callback(Response.ERROR);
            showFailureToast("创建失败次数超出限制，不能再次创建，重启后恢复~");
            return;
        }

        final String packgeName = appPackage;
        final String shortcutName = appName;
        // The rest runs on the UI thread, where the dialog state is read and the dialog is shown;
        // this request's callback is made from there.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ShortcutDialog dialog;
                if (mDialogRef == null) {
                    dialog = null;
                } else {
                    dialog = mDialogRef.get();
                }
                // A dialog still on screen means an earlier request has not been answered yet, so
                // this one gets code 205 instead of a second dialog.
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    // 上一个请求尚未处理完
                    Response response = new Response(205, "Please wait last request finished.");
                    request.getCallback().callback(response);
                    return;
                }

                try {
                    showCreateDialog(request, mActivity, packgeName, shortcutName, message, iconUri);
                }
                catch (Exception e) {
                   // Any exception while building or showing the dialog becomes an error callback
                   // instead of escaping the Runnable.
                   request.getCallback().callback(Response.ERROR);
                   LogUtils.logWtf(TAG," showCreateDialog error ");
                }
            }
        });
    }

    protected void isStartupByShortcut(Request request) {

        String sourceJson = null;
        boolean isStartupByShortcut = false;
        // The result is false when there is no activity, no intent or no EXTRA_SOURCE extra, or
        // when the extra does not parse into a Source.
        if (mActivity != null && mActivity.getIntent() != null &&
                (sourceJson = mActivity.getIntent().getStringExtra("EXTRA_SOURCE")) != null) {
            Source source = Source.fromJson(sourceJson);
            if (source != null) {
                // Only a source whose type is exactly shortcut counts.
                isStartupByShortcut = "shortcut".equals(source.getType());
            }
        }
        Response response = new Response(Boolean.valueOf(isStartupByShortcut));
        request.getCallback().callback(response);
    }

    protected void showCreateDialog(final Request request, final Activity mActivity, String appPackage, String appName,
                               String message, Uri iconUri) {
        // The mActivity parameter shadows the field. The method also refuses while TaskQueue
        // reports a visible task.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing() ||
                TaskQueue.getInstance().hasVisibleTask()) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        String sourceJson = null;
        // Launch data for the shortcut is built only in offscreen render mode; otherwise the
        // dialog gets null.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            sourceJson = getSourceJson(GameRuntime.getInstance().getChannelInfo(), GameRuntime.getInstance().getKeepLive(),
                    GameRuntime.getInstance().getApplicationId());
        }
        // Each way of closing answers the request: confirm reports the install result from
        // super.onConfirm, while cancel, clickMontagnard and back press all report user denial.
        ShortcutDialog shortcutDialog = new ShortcutDialog(mActivity, appName, appPackage, sourceJson, message) {
            @Override
            public boolean onConfirm() {
                boolean success = super.onConfirm();
                onPositive(request, success);
                return success;
            }

            @Override
            public void onCancel() {
                super.onCancel();
                onReject(request);
            }

            @Override
            public void clickMontagnard() {
                super.clickMontagnard();
                onReject(request);
            }

            @Override
            public void onBackPress() {
                super.onBackPress();
                onReject(request);
            }
        };
        // However the dialog is dismissed, this completes the GameShortcut entry enqueued below.
        shortcutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                   @Override
                                   public void onDismiss(DialogInterface dialog) {
                                       TaskQueue.getInstance().complete("GameShortcut");
                                   }
                               }
        );
        mDialogRef = new WeakReference<ShortcutDialog>(shortcutDialog);
        // Recorded before show(), so the interval and count limits apply even when the user
        // cancels or the install fails.
        GameShortcutConfig.getInstance().setLastOpenDialogTimestamp(System.currentTimeMillis());

        GameShortcutConfig.getInstance().setOpenDialogTimes(GameShortcutConfig.getInstance().getOpenDialogTimes() + 1);
        // Enqueued just before the dialog is shown; the dismiss listener above completes it.
        TaskQueue.getInstance().enqueue("GameShortcut", 0, false, null);
        shortcutDialog.show();
    }

    private void onPositive(Request request, boolean success) {
        // success is the value ShortcutDialog.onConfirm returned; false becomes a generic error
        // with a message.
        if (success) {
            request.getCallback().callback(Response.SUCCESS);
        } else {
            request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR,
                    "installShortcut fail"));
        }
    }

    private String getSourceJson(String channelInfo, boolean keepLive, String gameId) {
        JSONObject object = new JSONObject();
        // If a put throws, the error is only printed, and the fields added so far are still
        // returned.
        try {
            object.put("channelInfo", channelInfo);
            object.put("keepLive", keepLive);
            object.put("applicationId", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    protected void onReject(Request request) {
        // Shared by every way of closing the dialog other than confirm.
        Response response = new Response(Response.CODE_USER_DENIED, "User refuse installShortcut.");
        request.getCallback().callback(response);
    }

    private boolean isInBlackList(Context context, String appPackage) {
        // Each entry of the shortcutBlacklist array is compared by exact, case-sensitive equality;
        // a missing or empty array blocks nothing.
        JSONArray blacklistArray = GameConfig.getInstance().getJSONArray("shortcutBlacklist");
        if (blacklistArray != null && blacklistArray.length() > 0) {
            for (int i = 0; i < blacklistArray.length(); ++i) {
                String pkg = blacklistArray.optString(i);
                // appPackage is non-empty here because the caller checks that before calling.
                if (appPackage.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showFailureToast(final String errMsg) {
        // Posted to the UI thread to show the toast; an empty message falls back to the generic
        // install-failure string.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = TextUtils.isEmpty(errMsg) ? mActivity.getString(R.string.features_game_shortcut_install_fail) : errMsg;
                    ToastUtils.makeToast(mActivity, text, Toast.LENGTH_SHORT).show();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }
}
