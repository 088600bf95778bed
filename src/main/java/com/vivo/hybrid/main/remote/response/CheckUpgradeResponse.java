/*
 * Runs an app upgrade check through the upgrade library for a remote caller, on the user's request
 * or on launch. The constructor initializes the library on ScheduleWorker, but only when the quick
 * app switch is on and the privacy agreement is accepted. checkUpgrade applies the same two gates,
 * then queries and shows the download step. It reports dialog shows and button clicks as analytics
 * events. Replies go through the private callback(String), which always sends code 0 from a
 * background executor; a null body means there is no upgrade info to return.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.main.QuickAppSwitch;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.upgrade.IdentifierFactory;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.common.interfaces.NightMode;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class CheckUpgradeResponse extends Response {
    private static final String TAG = "CheckUpgradeResponse";
    private static final String UPDATE_EVENT_PARAM_0 = "0";
    private static final String UPDATE_EVENT_PARAM_1 = "1";
    /**
     * Set only in the constructor after the switch check passes, so it stays false when the switch
     * is off.
     */
    private boolean mIsHybridPrivacyAgreed;

    /**
     * context is cast to Application inside the posted task, so a non-Application context fails
     * there with ClassCastException.
     */
    public CheckUpgradeResponse(final Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        if (!QuickAppSwitch.getInstance(context).isEnabled()) {
            return;
        }
        // 初始化仅在协议之后进行
        mIsHybridPrivacyAgreed = HybridUtils.isPrivacyAgreedCompat(context);
        if (!mIsHybridPrivacyAgreed) {
            return;
        }
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                // app更新初始化配置
                UpgrageModleHelper.getInstance()
                        .initialize((Application) context, IdentifierFactory.createIdentifier(context));
                UpgrageModleHelper.getInstance().getBuilder()
                        .setVivoStyleDialog(true)
                        .setNightMode(NightMode.CUSTOM_NIGHT_MODE);
            }
        });
    }

    @RemoteMethod
    public void checkUpgrade(
            @RemoteParam(key = "byUser", paramType = 3) final boolean byUser,
            @RemoteParam(key = "updateSource", paramType = 1) final String updateSource) {
        // Returns without any reply when the switch is off.
        if (!QuickAppSwitch.getInstance(getContext()).isEnabled()) {
            LogUtils.logInfo(TAG, "quickAppSwitch is false, dont checkUpgrade");
            return;
        }
        // 未同意协议，直接返回空
        if (!mIsHybridPrivacyAgreed) {
            // No library call is made before agreement; the caller gets code 0 with a null body.
            callback(null);
            return;
        }
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                // The byUser flag decides both the query mode and when the reply is sent. A user
                // check replies with the query result once the query answers; a launch check
                // replies with null right after starting its query.
                if (byUser) {
                    checkByUser(updateSource);
                } else {
                    checkByLaunch(updateSource);
                    // 非用户检测更新，返回空
                    callback(null);
                }
            }
        });
    }

    /**
     * Passes a null configure to doQueryProgress and never reports a dialog show, only clicks,
     * which are tagged update_type "1".
     */
    private void checkByLaunch(final String updateSource) {
        UpgrageModleHelper.getInstance().doQueryProgress(null, new OnUpgradeQueryListener() {
            @Override
            public void onUpgradeQueryResult(final AppUpdateInfo updateInfo) {
                UpgrageModleHelper.getInstance().doDownloadProgress(updateInfo, new OnUpgradeButtonOnClickListener() {
                    @Override
                    public boolean onUpgradeButtonOnClick(int status, int method, View view, View.OnClickListener subOnClickListener,
                                                          Map<Integer, View.OnClickListener> onClickListeners) {
                        // Method 0 is reported with btn_name "1" and method 5 with btn_name "0";
                        // any other method value is not reported. Returning true is passed back to
                        // the library on every click.
                        if (method == 0) {
                            reportUpdateClick(false, updateSource, true);
                        } else if (method == 5) {
                            reportUpdateClick(false, updateSource, false);
                        }
                        return true;
                    }
                });
            }
        }, new OnExitApplicationCallback() {
            @Override
            public void onExitApplication() {
            }
        });
    }

    private void checkByUser(final String updateSource) {
        // Differs from the launch path by this configure object and by replying with the query
        // result.
        UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(67108864), new OnUpgradeQueryListener() {
            @Override
            public void onUpgradeQueryResult(final AppUpdateInfo updateInfo) {
                UpgrageModleHelper.getInstance().doDownloadProgress(updateInfo, new OnUpgradeButtonOnClickListener() {
                    @Override
                    public boolean onUpgradeButtonOnClick(int status, int method, View view, View.OnClickListener subOnClickListener,
                                                          Map<Integer, View.OnClickListener> onClickListeners) {
                        if (method == 0) {
                            reportUpdateClick(true, updateSource, true);
                        } else if (method == 5) {
                            reportUpdateClick(true, updateSource, false);
                        }
                        return true;
                    }
                });

                // doDownloadProgress above has already been called with the same, possibly null,
                // updateInfo before this check.
                if (updateInfo == null) {
                    callback(null);
                    return;
                }
                JSONObject infoJson = new JSONObject();
                try {
                    // Reply body carries stat, versionCode and needUpdate. A put failure is logged
                    // and the reply still goes out with whatever fields were added.
                    infoJson.put("stat", updateInfo.stat);
                    infoJson.put("versionCode", updateInfo.vercode);
                    infoJson.put("needUpdate", updateInfo.needUpdate);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "onUpgradeQueryResult infoJson failed!", e);
                }
                callback(infoJson.toString());
                // A show event is sent only when an update is needed and the library says it will
                // show its dialog.
                if (updateInfo.needUpdate && updateInfo.willShowDialog) {
                    reportUpdateShow(true, updateSource);
                }
            }
        }, new OnExitApplicationCallback() {
            @Override
            public void onExitApplication() {
            }
        });
    }

    private void reportUpdateShow(boolean byUser, String updateSource) {
        Map<String, String> paramsMap = new HashMap<>();
        // update_type is "0" for a user check and "1" for a launch check; a null or empty
        // updateSource is sent as "".
        paramsMap.put("update_type", byUser ? UPDATE_EVENT_PARAM_0 : UPDATE_EVENT_PARAM_1);
        paramsMap.put("update_source", TextUtils.isEmpty(updateSource) ? "" : updateSource);
        GameReportHelper.reportSingle(getContext(), "00598|068", paramsMap, false);
    }

    private void reportUpdateClick(boolean byUser, String updateSource, boolean defaultEvent) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("update_type", byUser ? UPDATE_EVENT_PARAM_0 : UPDATE_EVENT_PARAM_1);
        paramsMap.put("update_source", TextUtils.isEmpty(updateSource) ? "" : updateSource);
        // btn_name "1" marks the method-0 button and "0" the method-5 button, as mapped in the
        // click listeners.
        paramsMap.put("btn_name", defaultEvent ? "1" : "0");

        GameReportHelper.reportSingle(getContext(), "00599|068", paramsMap, false);
    }

    /**
     * Every reply in this class goes out through this method, so the status code is always 0 and
     * only the body differs, including null.
     */
    private void callback(final String infoJson) {
        org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                callback(0, infoJson);
            }
        });
    }
}
