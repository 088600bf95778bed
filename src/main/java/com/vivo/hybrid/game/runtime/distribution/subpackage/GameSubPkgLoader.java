/*
 * Loads one game subpackage when the Cocos engine asks for it. onLoadSubpackage sends a
 * "downloadSubpackage" request to the hybrid platform, and the callback maps each result code onto
 * success, progress or failure calls on the stored handle. Code 101 switches to a fallback: it
 * fetches the app's metadata with "getHybridApp", picks the subpackage's source URL and hands it
 * to GameSubDownloadManager, whose listener reports back to the same handle. Other unknown codes
 * retry the whole load, counted in an instance field. Code 204 fails the load, shows an update
 * toast and dialog on the UI thread once per process through a static flag, and reports the error
 * to the JS runtime.
 */
package com.vivo.hybrid.game.runtime.distribution.subpackage;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.cocos.game.CocosGameHandle;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.jsruntime.ErrorCallback;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.model.SubpackageInfo;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSubPkgLoader implements CocosGameHandle.GameLoadSubpackageListener{
    private static final String TAG = "GameSubPkgLoader";
    /**
     * Static, so it is shared by every loader in the process. Once one 204 result has shown the
     * toast and dialog, later 204 results still fail their handle and reach the error callback,
     * but they skip the toast and dialog.
     */
    private static boolean mHasUpdate = false;
    /**
     * Result code for which the platform's message, or a generic text if it is null, goes straight
     * to the handle as the failure reason.
     */
    public static final int ERR_PARAM_ERROR = 100;
    /**
     * Result code that does not fail the load but switches to downloadSubPackageInSub.
     */
    public static final int ERR_DOWNLOAD_FAILED = 101;
    private AppInfo mAppInfo;
    private String mSubPkgName;
    private String mSubRootName;
    private Activity mActivity;
    private GameRootView mGameRootView;
    private CocosGameHandle.GameLoadSubpackageHandle mGameLoadSubpackageHandle;
    /**
     * When true, the load runs without a GameRootView. The first constructor leaves it false, so
     * there a non-null root view is required.
     */
    private boolean mIsOfsMode = false;

    /**
     * Boxed, so the callback compares it through intValue().
     */
    public static final Integer HAS_UPDATE = 204;
    public static final int RETRY_DOWNLOAD_LIMIT = 2;
    /**
     * Starts at zero and is never reset, so it caps retries over the whole life of this instance.
     * With a limit of 2, the first unknown code raises it to 1 and retries, the second raises it
     * to 2 and retries, and the third (2 < 2 is false) fails the handle, for three requests in
     * all.
     */
    private int mRetryLimit;

    public GameSubPkgLoader(AppInfo appInfo, Activity activity, GameRootView gameRootView,
                            String subRootName, String subPkgName, CocosGameHandle.GameLoadSubpackageHandle handle) {
        mAppInfo = appInfo;
        mActivity = activity;
        mGameRootView = gameRootView;
        mGameLoadSubpackageHandle = handle;
        setSubPkgParam(subPkgName, subRootName);
    }

    /**
     * In this mode mGameRootView stays null, so isOfsMode alone decides whether onLoadSubpackage
     * downloads.
     */
    public GameSubPkgLoader(AppInfo appInfo, Activity activity, boolean isOfsMode,
                            String subRootName, String subPkgName, CocosGameHandle.GameLoadSubpackageHandle handle) {
        mAppInfo = appInfo;
        mActivity = activity;
        mIsOfsMode = isOfsMode;
        mGameLoadSubpackageHandle = handle;
        setSubPkgParam(subPkgName, subRootName);
    }

    private void setSubPkgParam(String subPkgName, String subRootName) {
        mSubPkgName = subPkgName;
        mSubRootName = subRootName;
    }

    @Override
    public void onLoadSubpackage() {
        if (mGameRootView != null || mIsOfsMode) {
            downloadSubpackage(mGameLoadSubpackageHandle, mSubRootName);
        } else {
            mGameLoadSubpackageHandle.failure("load subpackage failed");
        }
    }

    /**
     * Fails the handle at once if the app info, subpackage name or root name is null. Otherwise it
     * sends one asynchronous request, and all further outcomes come through the callback below.
     */
    private void downloadSubpackage(final CocosGameHandle.GameLoadSubpackageHandle handle, String srcRoot) {
        if (mAppInfo != null && mSubPkgName != null && mSubRootName != null) {
            LogUtils.logInfo(TAG, "downloadSubpackage packageName:" + mAppInfo.getPackage() +
                    " subPkgName:" + mSubPkgName + " subRootName:" + mSubRootName);
            Request request = new Request("downloadSubpackage");
            request.addParam("packageName", mAppInfo.getPackage());
            request.addParam("subPkgName", mSubPkgName);
            request.addParam("subRootName", mSubRootName);
            Hybrid.execute(mActivity, request, new Hybrid.Callback() {
                @Override
                public void callback(int code, final String message) {
                    // Same condition as onLoadSubpackage; if it does not hold, the result is
                    // dropped and the handle is never called.
                    if (mGameRootView == null && !mIsOfsMode) {
                        return;
                    }
                    if (code == 0) {
                        LogUtils.logInfo(TAG, "callback: success, mSubPkgName:" + mSubPkgName);
                        handle.success();
                    } else if (code == -600) {
                        if (message != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                long written = jsonObject.getLong("written");
                                long total = jsonObject.getLong("total");
                                handle.progress(written, total);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }  else if (code == HAS_UPDATE.intValue()) {
                        LogUtils.logInfo(TAG, "callback responseCode:" + code + " responseJson:" + message);
                        LogUtils.logWarning(TAG, message);
                        // The handle is failed before any dialog is scheduled. The dialog uses the
                        // runtime's current root view from GameRuntime rather than mGameRootView,
                        // so in ofs mode it depends on the runtime having one.
                        handle.failure(message);
                        //游戏需要更新弹框提示
                        final GameRootView rootView = GameRuntime.getInstance().getGameRootView();
                        if (rootView != null) {
                            if (mActivity != null && !mActivity.isFinishing()) {
                                //runOnUiThread执行
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The check and set both run on the UI thread, so 204
                                            // results arriving from several loaders are handled
                                            // one at a time and show at most one toast and dialog.
                                            if (mHasUpdate) {
                                                return;
                                            }
                                            mHasUpdate = true;
                                            ToastUtils.makeToast(mActivity, message, Toast.LENGTH_SHORT).show();
                                            rootView.showExceptionDialog(2,
                                                    mActivity.getResources().getString(R.string.game_sub_pkg_update_hint),
                                                    true);
                                        }catch (Exception e) {
                                            LogUtils.logError(TAG, "Exception " + e.getMessage());
                                        }
                                    }
                                });
                            }
                        }
                        // Runs whether or not the dialog was shown or skipped.
                        ErrorCallback errorCallback = GameRuntime.getInstance().getJsRuntimeCallback();
                        if (errorCallback != null) {
                            errorCallback.onError(new RuntimeException(message));
                        }
                    } else if (code == ERR_PARAM_ERROR) {
                        LogUtils.logInfo(TAG, "callback responseCode:" + code + " responseJson:" + message);
                        if (message != null) {
                            handle.failure(message);
                        } else {
                            handle.failure("load subpackage failed");
                        }
                    } else if (code == ERR_DOWNLOAD_FAILED) {
                        downloadSubPackageInSub(handle);
                    } else {
                        LogUtils.logInfo(TAG, "callback responseCode:" + code + " responseJson:" + message);
                        // Any code not matched above lands here, including platform errors without
                        // a dedicated branch.
                        if (mRetryLimit < RETRY_DOWNLOAD_LIMIT) {
                            LogUtils.logWarning(TAG, "load subpackage failed and retry downlaod. ");
                            mRetryLimit++;
                            // Re-enters the full path, re-checking the guard and sending a fresh
                            // request with the same handle; the retry counter persists across
                            // these calls.
                            onLoadSubpackage();
                        } else {
                            if (message != null) {
                                handle.failure(message);
                            } else {
                                handle.failure("load subpackage failed");
                            }
                        }
                    }
                }
            });
        } else {
            handle.failure("load subpackage failed");
        }
    }

    /**
     * Fallback path. An empty message, a non-zero result, a null GameItem, a missing subpackage or
     * empty src, or any exception while parsing each ends in handleError, so the handle is always
     * answered.
     */
    private void downloadSubPackageInSub(final CocosGameHandle.GameLoadSubpackageHandle handle) {
        Request touchOptimize = new Request("getHybridApp");
        touchOptimize.addParam("packageName", mAppInfo.getPackage());
        Hybrid.execute(mActivity, touchOptimize, new Hybrid.Callback() {
            @Override
            public void callback(int resultCode, String resultMessage) {
                if (mActivity != null && !TextUtils.isEmpty(resultMessage)) {
                    if (resultCode == 0) {
                        try {
                            // The result message must be JSON describing the app; generateGameItem
                            // may yield null, which is treated as failure.
                            final GameItem gameItem = GameItem.generateGameItem(new JSONObject(resultMessage));
                            if (gameItem == null) {
                                handleError(handle,"gameItem is null");
                                return;
                            }
                            final String downloadUrl;
                            // Selects the entry matching mSubPkgName from the item's subpackage
                            // list; its src is the URL handed to the download manager.
                            SubpackageInfo subpackageInfo = SubpackageInfo.getTargetSubpackage(gameItem.getSubpackageInfo(), mSubPkgName);
                            if (subpackageInfo == null || TextUtils.isEmpty(subpackageInfo.getSrc())) {
                                handleError(handle,"downloadUrl is null");
                                return;
                            } else {
                                downloadUrl = subpackageInfo.getSrc();
                            }
                            download(handle, mAppInfo.getPackage(), mSubPkgName, mSubRootName, downloadUrl);
                        } catch (Exception e) {
                            LogUtils.logInfo(TAG, "getTouchOptimize error :" + e.getMessage());
                            handleError(handle, e.getMessage());
                        }
                    } else {
                        handleError(handle, resultMessage);
                    }
                } else {
                    handleError(handle,resultMessage);
                }
            }
        });
    }

    /**
     * rootPath receives the subpackage root name. The listener forwards the manager's success,
     * failure and byte progress to the engine handle, and a failure is reported with the fixed
     * text "download fail".
     */
    private void download(final CocosGameHandle.GameLoadSubpackageHandle handle, final String packageName, final String subPkgName,
                          final String rootPath, final String downloadUrl) {
        GameSubDownloadManager.getInstance().scheduleInstall(packageName, subPkgName, rootPath, downloadUrl, new GameSubDownloadManager.GameSubpackageListener() {
            @Override
            public void onSuccess() {
                handle.success();
                LogUtils.logInfo(TAG, "onSuccess: ");
            }

            @Override
            public void onFail() {
                handleError(handle,"download fail");
                LogUtils.logInfo(TAG, "onFail ");
            }

            @Override
            public void progress(long written, long total) {
                handle.progress(written, total);
            }
        });

    }

    /**
     * Replaces a null message with a generic text so the handle always receives a non-null reason.
     */
    private void handleError(CocosGameHandle.GameLoadSubpackageHandle handle, String resultMessage) {
        if (resultMessage != null) {
            handle.failure(resultMessage);
        } else {
            handle.failure("load subpackage failed");
        }
    }
}
