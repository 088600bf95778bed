/*
 * Base for offscreen game presenters. It owns the activity object built from the host context and
 * the launch source details, starts the install launcher, and turns the launcher's JSON result
 * into a package-ready or package-failed path. Subclasses supply initGameRuntime, called when
 * preview info arrives, and prepareGame, called once the package is ready.
 */
package com.vivo.hybrid.game.plugin.offscreen;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.plugin.R;
import com.vivo.hybrid.game.plugin.helper.GameInstallLauncher;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OffscreenRenderPresenter {
    String sourcePkg;
    String sourceType;
    String iconUrl;
    String appName;
    String orientation;
    /**
     * Only updateInfo sets this; it stays false before then.
     */
    boolean launchMode;
    boolean launchTypeFlag;
    protected OffscreenRenderActivity activity;
    protected String packageName;
    protected OffscreenListeners.Listener listener;
    private String adChannel;

    OffscreenRenderPresenter(Context base, OffscreenListeners.Listener listener, String packageName,
                             String statPkgName, String type, String from, boolean launchTypeFlag) {
        activity = new OffscreenRenderActivity(base, packageName);
        this.listener = listener;
        this.packageName = packageName;
        this.sourcePkg = statPkgName;
        this.sourceType = type;
        this.adChannel = from;
        this.launchTypeFlag = launchTypeFlag;
    }

    /**
     * The same launcher is relaunched with its preload mode set to launchMode.
     */
    void updateInfo(GameInstallLauncher helper, String statPkgName, String type, String from, boolean launchMode) {
        this.sourcePkg = statPkgName;
        this.sourceType = type;
        this.adChannel = from;
        this.launchMode = launchMode;
        if (helper != null) {
            helper.setPreLoadMode(launchMode);
            helper.launch();
        }
    }

    /**
     * The launcher starts at once with the callback below. The returned helper can later be passed
     * to updateInfo.
     */
    public GameInstallLauncher createHelper(boolean isPreLoadMode) {
        GameInstallLauncher helper = new GameInstallLauncher(activity, packageName, sourcePkg,
                sourceType, launchTypeFlag);
        helper.setPreLoadMode(isPreLoadMode);
        GameInstallLauncher.InstallCallback installCallback = new
                GameInstallLauncher.InstallCallback() {

                    @Override
                    public void onLaunchResult(int responseCode, String responseJson) {
                        // Only responseCode 0 is handled; any other code is ignored.
                        if (responseCode == 0) {
                            try {
                                JSONObject json = new JSONObject(responseJson);
                                int result = json.optInt("result");
                                String appId = json.optString("appId");
                                // Success needs result 0 and an appId equal to packageName,
                                // ignoring case. Anything else takes the failure path, and optInt
                                // reads a missing statusCode or errorCode as 0.
                                if (result == 0
                                        && packageName.equalsIgnoreCase(appId)) {
                                    String previewInfo = json.optString("previewInfo");
                                    // When preview info is empty, neither the ready nor the failed
                                    // path runs.
                                    if (!TextUtils.isEmpty(previewInfo)) {
                                        try {
                                            JSONObject previewJson = new JSONObject(previewInfo);
                                            String pkgName = previewJson.optString("pkgName");
                                            String appName = previewJson.optString("appName");
                                            String iconUrl = previewJson.optString("iconUrl");
                                            String orientation = previewJson.optString("orientation");
                                            onPackageReady(pkgName, appName, iconUrl, orientation);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    int installStatus = json.optInt("statusCode");
                                    int errorCode = json.optInt("errorCode");
                                    onPackageFailed(errorCode, installStatus);
                                }
                            } catch (Throwable throwable) {
                                LogUtils.logError("OffscreenRenderPresenter", "callback responseCode " + responseCode + " responseJson " + responseJson, throwable);
                            }
                        }
                    }

                    @Override
                    public void onPreviewInfo(String pkgName, PreviewInfo previewInfo) {
                        // The runtime is built before the listener hears of the preview.
                        initGameRuntime(pkgName, previewInfo);
                        listener.onPreviewInfo(pkgName, previewInfo.getName(), previewInfo.getIconUrl(), previewInfo.getDevOrientation());
                    }
                };
        helper.launchWithCallback(installCallback);
        return helper;
    }

    private void onPackageReady(String pkgName, String appName, String iconUrl, String orientation) {
        LogUtils.logInfo("OffscreenRenderPresenter", "onPackageReady");
        // The activity gets the orientation first, so getRequestedOrientation already reflects it
        // when the runtime is prepared.
        activity.setOrientation(orientation);
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.orientation = orientation;
        // The launch state is set before prepareGame. The listener is told after the game is
        // prepared, and the ad channel is stored last.
        GameRuntime.getInstance().setLaunchState(true);
        prepareGame();
        listener.onPackageReady(pkgName, appName, iconUrl, orientation);
        GameAppManager.getInstance().updateADChannelInfo(packageName, adChannel);
    }


    private void onPackageFailed(int errorCode, int installStatus) {
        LogUtils.logWtf("OffscreenRenderPresenter", "onPackageFailed errorCode:" + errorCode +
                ", installStatus:" + installStatus);
        // Error code 111 also shows a short toast.
        if (errorCode == 111) {
            Toast.makeText(activity, activity.getString(R.string.game_offscreen_mode_not_support), Toast.LENGTH_SHORT).show();
        }
        listener.onPackageFailed(errorCode, installStatus);
    }

    abstract void initGameRuntime(String packageName, PreviewInfo previewInfo);

    abstract void prepareGame();
}
