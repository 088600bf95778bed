/*
 * Runs this app's upgrade check through the upgrade library for a remote caller. The constructor
 * records whether privacy was agreed and, only in that case, posts a task to ScheduleWorker that
 * initializes the upgrade helper with an identifier provider and a dialog style.
 * checkHybridUpgrade posts its query to the same worker. Without privacy agreement the request is
 * answered at once with code 0 and a null message. A launch-triggered check answers as soon as its
 * query is started. A user-triggered check answers from the query result or from the dialog button
 * pressed, and it reports dialog display and button clicks through GameReportHelper.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.NightMode;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查升级接口
 */
@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class CheckHybridUpgradeResponse extends Response {
    private static final String TAG = "CheckHybridUpgradeResponse";
    private static final String UPDATE_EVENT_PARAM_0 = "0";
    private static final String UPDATE_EVENT_PARAM_1 = "1";
    public static final int ERROR_INFO_NULL = 200;
    public static final int ERROR_USER_REJECT = 201;
    public static final int ERROR_COMMON = 202;
    public static final int ERROR_UPDATE_FAILED = 204;
    public static final String SYSTEM_PROPERTIES_SN = "ro.vendor.vivo.serialno";

    /**
     * Static, so it is shared by every instance. It is set to an instance whose user-triggered
     * query came back with stat 400, and that instance is answered with ERROR_USER_REJECT when any
     * later user-check dialog is closed with button 4, 5 or 8. It is never cleared here.
     */
    private static Response sResponse;
    /**
     * Read once, so a privacy agreement made after construction is not seen by this instance.
     */
    private boolean mIsHybridPrivacyAgreed;

    public CheckHybridUpgradeResponse(final Context context, RemoteRequest request,
                                      ResponseCallback callback) {
        super(context, request, callback);
        mIsHybridPrivacyAgreed = HybridUtils.isPrivacyAgreedCompat(context);
        if (!mIsHybridPrivacyAgreed) {
            return;
        }
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                // The cast requires the given context to be an Application; any other Context type
                // throws ClassCastException inside the posted task.
                UpgrageModleHelper.getInstance().initialize((Application) context, new Identifier() {
                    @Override
                    public String getVaid() {
                        // Each identifier getter checks privacy again each time it is called and
                        // returns "" when privacy is not agreed. The IMEI and serial are only
                        // returned below Android Q (API 29), and getGuid always returns null.
                        if (HybridUtils.isPrivacyAgreedCompat(context)) {
                            return DeviceInfo.getVaid(context);
                        }
                        return "";
                    }

                    @Override
                    public String getImei() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && HybridUtils.isPrivacyAgreedCompat(context)) {
                            return DeviceInfo.getImei(context);
                        }
                        return "";
                    }

                    @Override
                    public String getSn() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && HybridUtils.isPrivacyAgreedCompat(context)) {
                            return DeviceInfo.getSystemProperty(SYSTEM_PROPERTIES_SN, "");
                        }
                        return "";
                    }

                    @Override
                    public String getGuid() {
                        return null;
                    }
                });
                UpgrageModleHelper.getInstance().getBuilder().setVivoStyleDialog(true)
                        .setNightMode(NightMode.CUSTOM_NIGHT_MODE);
            }
        });
    }

    @RemoteMethod
    public void checkHybridUpgrade(@RemoteParam(key = "byUser",
            paramType = 3) final boolean byUser,
                                   @RemoteParam(key = "updateSource",
                                           paramType = 1) final String updateSource) {
        if (!mIsHybridPrivacyAgreed) {
            // Goes through the private callback(String), so the caller gets code 0 with a null
            // message.
            callback(null);
            return;
        }
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                if (byUser) {
                    checkByUser(updateSource);
                } else {
                    // The launch check is only started here, and the caller is answered right away
                    // without waiting for any query result.
                    checkByLaunch(updateSource);
                    callback(null);
                }
            }
        });
    }

    /**
     * 非用户触发检查更新.
     */
    private void checkByLaunch(final String updateSource) {
        // Passes a null configure object, whereas the user path passes one. Button 0 is reported
        // as an update click and button 5 as a non-update click; the listener returns true for
        // every button.
        UpgrageModleHelper.getInstance().doQueryProgress(null,
                new OnUpgradeQueryListener() {
                    @Override
                    public void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo) {
                        UpgrageModleHelper.getInstance().doDownloadProgress(appUpdateInfo,
                                new OnUpgradeButtonOnClickListener() {
                                    @Override
                                    public boolean onUpgradeButtonOnClick(int dialogType,
                                                                          int btnId, View clickView,
                                                                          View.OnClickListener defaultListener,
                                                                          Map<Integer, View.OnClickListener> listenerMap) {
                                        if (btnId == 0) {
                                            reportUpdateClick(false, updateSource, true);
                                        } else if (btnId == 5) {
                                            reportUpdateClick(false, updateSource, false);
                                        }
                                        return true;
                                    }
                                });
                    }
                },
                new OnExitApplicationCallback() {
                    @Override
                    public void onExitApplication() {
                    }
                });
    }

    /**
     * 用户触发检查更新.
     */
    private void checkByUser(final String updateSource) {
        LogUtils.logInfo(TAG, "checkByUser updateSource:" + updateSource);
        // The caller's answer comes from this query's result or from the dialog's button listener.
        UpgrageModleHelper.getInstance().doQueryProgress(
                        UpgradeConfigure.getConfigure(67108864),
                new OnUpgradeQueryListener() {
                    @Override
                    public void onUpgradeQueryResult(final AppUpdateInfo info) {
                        UpgrageModleHelper.getInstance().doDownloadProgress(info,
                                new OnUpgradeButtonOnClickListener() {
                                    @Override
                                    public boolean onUpgradeButtonOnClick(int dialogType,
                                                                          int btnId, View clickView,
                                                                          View.OnClickListener defaultListener,
                                                                          Map<Integer, View.OnClickListener> listenerMap) {
                                        LogUtils.logInfo(TAG, "onUpgradeButtonOnClick level:" + dialogType + " btnId:" + btnId);
                                        // Button 0 is reported as an update click and sends no
                                        // answer. Button 2 answers with stat, versionCode and
                                        // needUpdate as JSON, or with ERROR_INFO_NULL when info is
                                        // null. Buttons 4, 5 and 8 report a non-update click and
                                        // answer ERROR_USER_REJECT to both this instance and
                                        // sResponse. Any other button answers ERROR_COMMON.
                                        if (btnId == 0) {
                                            reportUpdateClick(true, updateSource, true);
                                        } else if (btnId == 2) {
                                            if (info != null) {
                                                JSONObject infoJson = new JSONObject();
                                                try {
                                                    infoJson.put("stat", info.stat);
                                                    infoJson.put("versionCode", info.vercode);
                                                    infoJson.put("needUpdate", info.needUpdate);
                                                } catch (Exception e) {
                                                    LogUtils.logError(TAG, "onUpgradeQueryResult infoJson failed!", e);
                                                }
                                                callback(infoJson.toString());
                                            } else {
                                                callback(ERROR_INFO_NULL, null);
                                            }
                                        } else if (btnId == 5 || btnId == 4
                                                || btnId == 8) {
                                            reportUpdateClick(true, updateSource, false);
                                            callback(ERROR_USER_REJECT, null);
                                            if (sResponse != null) {
                                                sResponse.callback(ERROR_USER_REJECT, null);
                                            }
                                        } else {
                                            callback(ERROR_COMMON, null);
                                        }
                                        return true;
                                    }
                                });
                        // Checked after info is handed to doDownloadProgress, so the button
                        // listener is registered even when info is null.
                        if (info == null) {
                            callback(null);
                            return;
                        } else {
                            LogUtils.logInfo(TAG, "info:" + info);
                            // When a dialog will show, nothing is answered here; the answer comes
                            // from the button listener.
                            if (info.needUpdate && info.willShowDialog) {
                                reportUpdateShow(true, updateSource);
                            } else if (info.stat == 400) {
                                // No answer is sent yet. The instance is saved so that a later
                                // reject button on a user-check dialog answers it.
                                sResponse = CheckHybridUpgradeResponse.this;
                            } else {
                                JSONObject infoJson = new JSONObject();
                                try {
                                    infoJson.put("stat", info.stat);
                                    infoJson.put("versionCode", info.vercode);
                                    infoJson.put("needUpdate", info.needUpdate);
                                    // For example, stat 200 with vercode 10 and needUpdate false
                                    // answers 204 with
                                    // {"stat":200,"versionCode":10,"needUpdate":false}.
                                    callback(ERROR_UPDATE_FAILED, infoJson.toString());
                                } catch (Exception e) {
                                    LogUtils.logError(TAG, "onUpgradeQueryResult infoJson failed!", e);
                                }
                            }
                        }
                    }
                },
                new OnExitApplicationCallback() {
                    @Override
                    public void onExitApplication() {
                        LogUtils.logInfo(TAG, "onExitApplication...");
                    }
                });
    }

    /**
     * update_type is "0" for a user-triggered check and "1" otherwise. A null or empty source is
     * sent as "". The shown code only calls this with byUser true.
     */
    private void reportUpdateShow(boolean byUser, final String updateSource) {
        Map<String, String> map = new HashMap<>();
        map.put("update_type", byUser ? UPDATE_EVENT_PARAM_0 : UPDATE_EVENT_PARAM_1);
        map.put("update_source", TextUtils.isEmpty(updateSource) ? "" : updateSource);
        GameReportHelper.reportSingle(getContext(), "00598|068", map, false);
    }

    //btn_name:1 代表确定更新，0 代表其他按钮
    private void reportUpdateClick(boolean byUser, final String updateSource, boolean isUpdate) {
        Map<String, String> map = new HashMap<>();
        map.put("update_type", byUser ? UPDATE_EVENT_PARAM_0 : UPDATE_EVENT_PARAM_1);
        map.put("update_source", TextUtils.isEmpty(updateSource) ? "" : updateSource);
        // isUpdate true sends "1"; the update_type and update_source rules are the same as for the
        // show event.
        map.put("btn_name", isUpdate ? UPDATE_EVENT_PARAM_1 : UPDATE_EVENT_PARAM_0);
        GameReportHelper.reportSingle(getContext(), "00599|068", map, false);
    }

    /**
     * Always sends code 0, and runs on ExecutorThread. The error-code callbacks in the button
     * listener are instead sent on whichever thread runs that listener.
     */
    private void callback(final String info) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                callback(0, info);
            }
        });
    }
}
