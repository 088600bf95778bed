/*
 * Drives a custom game loading screen from script calls. The constructor parses the JSON options,
 * builds a CustomizeLoadingView on the UI thread, adds it to the game root view and starts a
 * once-a-second task that moves the bar toward mTargetProcess. Later requests through invokeInner
 * update options, read or reset progress, or remove the view. mParams holds the last applied
 * options, and each update is compared against it so that only set, changed fields reach the view.
 * Once the view is removed and the field is cleared, the tick loop and every action stop touching
 * it.
 */
package com.vivo.hybrid.game.feature.ui.loading;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCustomizeLoadingFeature extends GameMultiInstanceFeature implements CallbackRunnable.Callback {

    protected static final String FEATURE_NAME = "game.customizeLoading";
    private static final String TAG = "GameCustomizeLoadingFeature";

    protected static final String ACTION_UPDATE = "update";
    protected static final String ACTION_GET_PROGRESS = "getProgress";
    protected static final String ACTION_RESET_LOADING = "resetLoading";
    protected static final String ACTION_REMOVE = "remove";

    protected static final String PARAM_KEY_TEXT = "text";
    protected static final String PARAM_KEY_TEXT_COLOR = "textColor";
    protected static final String PARAM_KEY_LOADING_COLOR_TOP = "loadingColorTop";
    protected static final String PARAM_KEY_LOADING_COLOR_BOTTOM = "loadingColorBottom";
    protected static final String PARAM_KEY_LOADING_PROGRESS = "loadingProgress";
    protected static final String PARAM_KEY_BACKGROUND = "background";
    protected static final String PARAM_KEY_FLOW = "flow";
    protected static final String PARAM_KEY_MARGIN_BOTTOM = "marginBottom";

    protected static final String PARAM_KEY_CURRENT_PROGRESS = "currentProgress";

    /**
     * Options parsed at construction, later overwritten field by field by updates. It is assigned
     * before the view is created, so it is non-null whenever mCustomizeLoadingView is.
     */
    private CustomizeLoadingParams mParams;
    private Activity mActivity;
    private String mAppId;
    private boolean mIsLand;
    private CustomizeLoadingView mCustomizeLoadingView;
    /**
     * Progress the tick loop aims for. It starts at 0 and is set only by updates and resets.
     */
    private int mTargetProcess;
    /**
     * Built with this feature as its callback. startLoadingTask removes any pending copy before
     * posting it.
     */
    private Runnable mProcessRunnable = new CallbackRunnable(this);

    public GameCustomizeLoadingFeature(String jsonParams) {
        super(jsonParams);

        mActivity = GameRuntime.getInstance().getActivity();
        mAppId = GameRuntime.getInstance().getAppId();
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo != null) {
            // Orientation stays portrait when app info is missing.
            mIsLand = "landscape".equals(appInfo.getDeviceOrientation());
        }

        if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) { // 快游戏卡片/离屏模式下不处理
            return;
        }

        // A finishing or destroyed activity gets no view, and mParams then stays null.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }

        try {
            mParams = initParams(jsonParams);
            createCustomizeLoading(mParams);
            GameRuntime.getInstance().onCustomLoadingRender();
            // These steps run whether or not the UI step finds a game root view.
            GameMMKVStore.getPlatformMMKVByContext(mActivity, mAppId).putBoolean("GAME_CUSTOM_LOADING", true);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initParams error", e);
        }
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // In card and offscreen modes the error goes both to the callback and to the returned
        // response.
        if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        String action = request.getAction();
        // Without an origin activity, the error is only returned and not sent to the callback.
        if (GameRuntime.getInstance().getOriginActivity() == null) {
            return Response.ERROR;
        }
        switch (action) {
            case ACTION_UPDATE:
                updateLoading(request);
                break;
            case ACTION_GET_PROGRESS:
                getLoadingProgress(request);
                break;
            case ACTION_RESET_LOADING:
                resetLoading(request);
                break;
            case ACTION_REMOVE:
                removeCustomizeLoading(request);
                break;
            default:
                return Response.ERROR;
        }
        // SUCCESS is returned once the action is dispatched. Update, reset and remove finish later
        // on the UI thread, and only remove reports its outcome through the callback.
        return Response.SUCCESS;
    }

    private CustomizeLoadingParams initParams(String jsonParams) throws JSONException {
        LogUtils.logInfo(TAG, "initParams paramJson: " + jsonParams);

        CustomizeLoadingParams params = new CustomizeLoadingParams();
        // An empty string gives all-default options: null text and background, and 0 for every
        // number. Missing keys in a non-empty object get -1 below instead.
        if (TextUtils.isEmpty(jsonParams)) {
            return params;
        }
        JSONObject object = new JSONObject(jsonParams);
        // Missing keys give empty text, colour 0 and -1 for the three numbers; the appliers treat
        // all of these as unset.
        params.text = object.optString(PARAM_KEY_TEXT);
        params.textColor = revertColorValue(object.optString(PARAM_KEY_TEXT_COLOR));
        params.loadingColorTop = revertColorValue(object.optString(PARAM_KEY_LOADING_COLOR_TOP));
        params.loadingColorBottom = revertColorValue(object.optString(PARAM_KEY_LOADING_COLOR_BOTTOM));
        params.loadingProgress = object.optInt(PARAM_KEY_LOADING_PROGRESS, -1);
        params.flow = object.optInt(PARAM_KEY_FLOW, -1);
        params.marginBottom = object.optInt(PARAM_KEY_MARGIN_BOTTOM, -1);

        String backgroundImg = object.optString(PARAM_KEY_BACKGROUND);
        // Empty, http and https values are kept as given. Any other value is resolved to a file
        // through the application context's getUnderlyingFile.
        if (TextUtils.isEmpty(backgroundImg) || backgroundImg.startsWith("http://") || backgroundImg.startsWith("https://")) {
            params.background = backgroundImg;
        } else {
            File file = GameRuntime.getInstance().getApplicationContext().getUnderlyingFile(backgroundImg);
            // Only an existing regular file is used, and its size is recorded with the disk cache
            // download manager. Otherwise the background is cleared to null.
            if (file != null && !file.isDirectory() && file.exists()) {
                params.background = file.getAbsolutePath();
                DiskCacheManager.getInstance().getDownloadManager().recordFile(backgroundImg, file.length(), file.isDirectory());
            } else {
                params.background = null;
            }
        }
        return params;
    }

    private void createCustomizeLoading(final CustomizeLoadingParams params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no game root view nothing is shown and no tick task starts, but the
                    // report below is still sent.
                    if (GameRuntime.getInstance().getGameRootView() != null) {
                        initCustomizeLoading(params);
                        GameRuntime.getInstance().getGameRootView().addView(mCustomizeLoadingView);
                        startLoadingTask(); // 启动进度刷新
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "createCustomizeLoading error", e);
                }
            }
        });
        GameRuntimeReportHelper.reportGameCustomizeLoading(mActivity);
    }

    private void startLoadingTask() {
        // Dropping any pending tick first keeps a repeated call from running two loops at once.
        MainThread.removeCallbacks(mProcessRunnable);
        MainThread.post(mProcessRunnable);
    }

    private void cancelLoadingTask() {
        MainThread.removeCallbacks(mProcessRunnable);
    }

    @Override
    public void callback() {
        // Returning without reposting ends the loop. It stops when the activity is gone, the view
        // has been removed or the bar is full.
        if (mActivity == null || mActivity.isFinishing() || mCustomizeLoadingView == null) {
            return;
        }
        int currentProgress = mCustomizeLoadingView.getProgress();
        if (currentProgress >= 100) {
            return;
        }
        // Each tick adds at least 1, so the bar keeps moving even past the target and in time
        // reaches 100. Example: target 0, current 10 gives 11, then +1 = 12. Target 80, current 20
        // gives remain 60, so +4 = 24. Target 100, current 50 gives 55, remain 45, so +2 = 57.
        if (mTargetProcess >= 95) {
            currentProgress += 5;
        }
        if (mTargetProcess < 20) {
            currentProgress++;
        }
        // 距目标进度越远，步长越大
        int remainProgress = mTargetProcess - currentProgress;
        if (remainProgress >= 50) {
            currentProgress += 4;
        } else if (remainProgress >= 30) {
            currentProgress += 2;
        } else {
            currentProgress += 1;
        }
        // Example: 97 with target 100 becomes 102, then 103, before this clamp brings it to 100.
        currentProgress = currentProgress < 100 ? currentProgress : 100;
        mCustomizeLoadingView.setProgress(currentProgress);
        MainThread.postDelayed(mProcessRunnable, 1000);
    }

    private void initCustomizeLoading(CustomizeLoadingParams params) {
        // The view is built only once. Its starting progress is taken from params only when
        // positive.
        if (mCustomizeLoadingView == null) {
            int lastProgress = 0;
            if (params != null && params.loadingProgress > 0) {
                lastProgress = params.loadingProgress;
            }
            mCustomizeLoadingView = new CustomizeLoadingView(mActivity, mIsLand, lastProgress);
        }
        if (params == null) {
            return;
        }
        if (!TextUtils.isEmpty(params.text)) {
            mCustomizeLoadingView.setLoadingText(params.text);
        }
        // 0 means unset, so a colour that parses to 0 (fully transparent black) is not applied.
        if (params.textColor != 0) {
            mCustomizeLoadingView.setLoadingTextColor(params.textColor);
        }
        // The gradient is changed only when both ends are given.
        if (params.loadingColorTop != 0
                && params.loadingColorBottom != 0) {
            mCustomizeLoadingView.setProcessColor(params.loadingColorTop, params.loadingColorBottom);
        }
        // Out-of-range values, such as the -1 for a missing key, are skipped.
        if (params.loadingProgress >= 0 && params.loadingProgress <= 100) {
            mCustomizeLoadingView.setProgress(params.loadingProgress);
        }
        if (!TextUtils.isEmpty(params.background)) {
            mCustomizeLoadingView.setLoadingBackground(params.background);
        }
        if (params.flow >= 30) { // 流量小于 30 不显示
            mCustomizeLoadingView.setFlowHint(true, params.flow);
        }
        // 0 passes this check, so an empty option string, whose margin defaults to 0, still sets
        // the bottom margin to 0.
        if (params.marginBottom >= 0) {
            mCustomizeLoadingView.setLoadingMargin(params.marginBottom);
        }
    }

    private void updateLoading(Request request) {
        try {
            JSONObject params = request.getJSONParams();
            if (params == null) {
                return;
            }
            // Updates that arrive before the view exists, or after it is removed, are dropped
            // silently with no callback.
            if (mCustomizeLoadingView == null) {
                return;
            }
            // Parsing, including any background file lookup, happens on the calling thread; only
            // applying the result moves to the UI thread.
            CustomizeLoadingParams updateParams = initParams(params.toString());
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateParamsAndLoading(updateParams);
                }
            });

        } catch (Exception e) {
            LogUtils.logError(TAG, "resizeShortcutButton error", e);
        }
    }

    private void getLoadingProgress(Request request) {
        if (mCustomizeLoadingView == null) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        // Answers synchronously with a JSON object holding the view's stored value under
        // currentProgress.
        int currentProgress = mCustomizeLoadingView.getProgress();
        JSONObject object = new JSONObject();
        try {
            object.put(PARAM_KEY_CURRENT_PROGRESS, currentProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.getCallback().callback(new Response(object));
    }

    private void resetLoading(Request request) {
        if (mCustomizeLoadingView == null) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lowering the stored progress to 0 lets later updates raise it again, since
                // updates accept only larger values.
                mTargetProcess = 0;
                mParams.loadingProgress = 0;
                mCustomizeLoadingView.setProgress(mParams.loadingProgress);
            }
        });
    }

    private void removeCustomizeLoading(final Request request) {
        if (mCustomizeLoadingView == null) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling first keeps a queued tick from running against the view while it is
                // being detached.
                cancelLoadingTask();
                // Checked again on the UI thread, since an earlier remove may have cleared the
                // field after the first check.
                if (mCustomizeLoadingView == null) {
                    request.getCallback().callback(Response.ERROR);
                    return;
                }
                ViewParent viewParent = mCustomizeLoadingView.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(mCustomizeLoadingView);
                    // The field is cleared only when the view had a ViewGroup parent. In either
                    // case SUCCESS is reported.
                    mCustomizeLoadingView = null;
                }
                request.getCallback().callback(Response.SUCCESS);
            }
        });
    }

    private void updateParamsAndLoading(CustomizeLoadingParams updateParams) {
        // Each option is applied only when it is set and differs from mParams. mParams is updated
        // too, so the next update compares against the latest values.
        if (mCustomizeLoadingView == null || updateParams == null) {
            return;
        }
        if (!TextUtils.isEmpty(updateParams.background)) {
            if (!updateParams.background.equals(mParams.background)) {
                mParams.background = updateParams.background;
                mCustomizeLoadingView.setLoadingBackground(mParams.background);
            }
        }
        if (!TextUtils.isEmpty(updateParams.text)) {
            if (!updateParams.text.equals(mParams.text)) {
                mParams.text = updateParams.text;
                mCustomizeLoadingView.setLoadingText(mParams.text);
            }
        }
        if (updateParams.textColor != 0) {
            if (updateParams.textColor != mParams.textColor) {
                mParams.textColor = updateParams.textColor;
                mCustomizeLoadingView.setLoadingTextColor(mParams.textColor);
            }
        }
        // The gradient is redrawn when either colour changes. A top change redraws only once a
        // bottom colour is known.
        if (updateParams.loadingColorTop != 0) {
            if (updateParams.loadingColorTop != mParams.loadingColorTop) {
                mParams.loadingColorTop = updateParams.loadingColorTop;
                if (mParams.loadingColorBottom != 0) {
                    mCustomizeLoadingView.setProcessColor(mParams.loadingColorTop, mParams.loadingColorBottom);
                }
            }
        }
        if (updateParams.loadingColorBottom != 0) {
            if (updateParams.loadingColorBottom != mParams.loadingColorBottom) {
                mParams.loadingColorBottom = updateParams.loadingColorBottom;
                mCustomizeLoadingView.setProcessColor(mParams.loadingColorTop, mParams.loadingColorBottom);
            }
        }
        // Example: with 30 stored, an update of 60 sets both the target and the bar to 60. A later
        // 50, or a missing value (-1), is ignored.
        if (updateParams.loadingProgress > mParams.loadingProgress) { // 进度只能递增
            mTargetProcess = updateParams.loadingProgress;
            mParams.loadingProgress = updateParams.loadingProgress;
            mCustomizeLoadingView.setProgress(mParams.loadingProgress);
        }
        // A missing flow (-1) differs from any stored value but fails the > 30 test, so it is
        // ignored. Once shown, the hint is never hidden by this method.
        if (updateParams.flow != mParams.flow) {
            if (updateParams.flow > 30) { // 流量不大于 30 不显示
                mParams.flow = updateParams.flow;
                mCustomizeLoadingView.setFlowHint(true, mParams.flow);
            }
        }
        // Only positive margins are applied, so an update cannot set the margin back to 0.
        if (updateParams.marginBottom != mParams.marginBottom) {
            if (updateParams.marginBottom > 0) {
                mParams.marginBottom = updateParams.marginBottom;
                mCustomizeLoadingView.setLoadingMargin(mParams.marginBottom);
            }
        }
    }

    /**
     * Accepts what Color.parseColor parses, such as #RRGGBB and #AARRGGBB. Empty or unparsable
     * strings give 0, which callers read as unset.
     */
    private int revertColorValue(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "revertColorValue failed! color:" + color);
        }
        return 0;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    /**
     * Inner class holding one set of options. Unset ints are 0 or -1, depending on whether the
     * source string was empty or a key was missing.
     */
    public class CustomizeLoadingParams {
        public String text;
        public int textColor;
        public int loadingColorTop;
        public int loadingColorBottom;
        public int loadingProgress;
        public int flow;
        public int marginBottom;
        public String background;
    }
}
