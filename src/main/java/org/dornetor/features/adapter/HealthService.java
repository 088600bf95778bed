/*
 * Answers step-count requests through a device step SDK. Each request passes through a permission
 * check, an optional permission prompt, an optional dialog that opens an assistant settings
 * screen, and a retry when that screen returns. executeRequest is the hub: on failure it hands off
 * to handlePermissionState or handleQueryError, whose prompts and dialogs re-enter it with one
 * retry flag cleared. Shared fields carry state between these steps: pendingRequest is resumed
 * after settings, waitingForSettings gates the result handler, and requestInProgress rejects
 * overlapping requests until a branch answers.
 */
package org.dornetor.features.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.vivo.datashare.permission.AbsPermission;
import com.vivo.datashare.permission.sport.SportPermissionManager;
import com.vivo.datashare.sport.query.StepBean;
import com.vivo.datashare.sport.query.StepQueryManager;
import com.vivo.datashare.sport.query.StepsResultBean;
import com.vivo.hybrid.common.ui.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brivirel.cache.CacheStorage;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.LifecycleListener;
import org.brivirel.bridge.permission.ResultCallback;
import org.dornetor.features.vivo.adapter.R;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.permission.PermissionDialog;

public class HealthService extends org.brivirel.features.HealthService {
    /**
     * Request codes for activities launched by this class are offsets from the base returned by
     * getRequestBaseCode. onActivityResult tells the two settings flows apart by comparing against
     * these codes.
     */
    private static final int ACTIVITY_CODE_BASE = getRequestBaseCode();
    /**
     * Result code for the settings and more-settings screens. Returning from them retries with
     * isRetryOpenAssistant false, so a second query error is answered as USER_DENIED, while the
     * permission prompt stays allowed.
     */
    private static final int SETTINGS_REQUEST_CODE = ACTIVITY_CODE_BASE + 1;
    /**
     * Result code for the authorization management screen. Returning from it retries with the
     * permission prompt turned off, while the settings dialog is still allowed.
     */
    private static final int RETRY_REQUEST_CODE = ACTIVITY_CODE_BASE + 2;

    /**
     * Created lazily from the current activity by checkSupport or executeRequest, whichever runs
     * first, and reused afterwards.
     */
    private StepQueryManager stepQueryManager;
    /**
     * Created lazily by checkPermissionState or handlePermissionState. Its registered callback is
     * removed after each permission answer and when the activity is destroyed.
     */
    private SportPermissionManager permissionManager;
    /**
     * Registered with the native interface on the first request while it is null; later requests
     * reuse the same listener.
     */
    private LifecycleListener activityListener;
    /**
     * The last settings dialog shown, kept so onDestroy can dismiss it.
     */
    private Dialog dialog;
    /**
     * Set by both public entry points to the most recent accepted request, and resumed when a
     * settings screen returns.
     */
    private ApiRequest pendingRequest;
    // 跳转到手机助手设置页面后，返回时标识是否需要处理结果
    private boolean waitingForSettings = false;
    // 上一次请求是否还未完成
    private boolean requestInProgress = false;

    /**
     * Creates the step query manager if needed and returns whether the SDK reports a supported
     * version. The manager created here is reused by later queries.
     */
    @Override
    protected boolean checkSupport(ApiRequest request) {
        if (stepQueryManager == null) {
            stepQueryManager = new StepQueryManager(request.getNativeInterface().getActivity());
        }
        return stepQueryManager.isSupportVersion();
    }

    /**
     * While another request is unfinished, rejects the call with TOO_MANY_REQUESTS and leaves
     * requestInProgress untouched. Otherwise stores the request as pendingRequest and starts the
     * flow with both recovery paths enabled.
     */
    @Override
    protected void requestTodaySteps(final ApiRequest request) {
        if (requestInProgress) {
            SdkLogger.warn("VivoHealthService", "last request step not finish!");
            request.getCallback().callback(ApiResult.TOO_MANY_REQUESTS);
            return;
        }
        pendingRequest = request;
        executeRequest(pendingRequest, true, true);
    }

    /**
     * Uses the same gating and start as requestTodaySteps. executeRequest picks the query by the
     * request's action name, not by which entry point was called.
     */
    @Override
    protected void requestLastWeekSteps(ApiRequest request) {
        if (requestInProgress) {
            SdkLogger.warn("VivoHealthService", "last request step not finish!");
            request.getCallback().callback(ApiResult.TOO_MANY_REQUESTS);
            return;
        }
        pendingRequest = request;
        executeRequest(pendingRequest, true, true);
    }

    /**
     * @param request              open api请求
     * @param isRetryOpenAssistant 是否需要重新开启关联手机
     * @param isRetryPermissionUi  是否需要重新弹出权限授权框
     */
    private void executeRequest(final ApiRequest request, boolean isRetryOpenAssistant, boolean isRetryPermissionUi) {
        // Registering first means a result from any settings screen opened later in this flow is
        // routed back to executeRequest. Registration happens only while no listener exists.
        registerActivityListener(request);
        // 进行权限授予检查步骤检查权限授予状态
        requestInProgress = true;
        // Only state 1 queries steps directly. Any other state goes to permission handling, or is
        // answered as USER_DENIED on a retry that has already offered the prompt.
        int permissionState = checkPermissionState(request);

        // 1：已授权
        if (permissionState == 1) {
            //获取授权后直接调用SDK接口获取步数数据，成功后拼装接口返回结果并回调给调用方。
            if (stepQueryManager == null) {
                stepQueryManager = new StepQueryManager(request.getNativeInterface().getActivity());
            }
            // The action is read before the try block so the catch block can log it.
            String action = request.getAction();
            try {
                // The action name must match an ActionType constant exactly. hasStepsOfDay has no
                // branch here and falls through to the unsupported-action reply.
                if (ActionType.getTodaySteps.name().equals(request.getAction())) {
                    /** 获取当天步数 */
                    final int todayStep = stepQueryManager.queryTodayStep(request.getApplicationContext().getPackage());
                    // A negative count is treated as an SDK error code. On the first attempt it
                    // goes to handleQueryError; once isRetryOpenAssistant is false it is answered
                    // as USER_DENIED instead.
                    if (todayStep >= 0) {
                        JSONObject result = new JSONObject();
                        result.put("steps", todayStep);
                        ApiResult apiResult = new ApiResult(result);
                        request.getCallback().callback(apiResult);
                        // Clearing requestInProgress after the callback lets the next request
                        // through. Each branch that finishes the flow with an answer does the
                        // same.
                        requestInProgress = false;
                    } else {
                        SdkLogger.error("VivoHealthService", "get today step has error code: " + todayStep);
                        if (isRetryOpenAssistant) {
                            handleQueryError(request, todayStep);
                        } else {
                            request.getCallback().callback(ApiResult.USER_DENIED);
                            requestInProgress = false;
                        }
                    }
                } else if (ActionType.getLastWeekSteps.name().equals(request.getAction())) {
                    /** 获取前一周步数 */
                    StepsResultBean resultBean = stepQueryManager.getLastWeekSteps(request.getApplicationContext().getPackage());
                    // A null bean is answered as a generic ERROR, without the settings recovery
                    // that a nonzero retCode gets.
                    if (resultBean == null) {
                        SdkLogger.error("VivoHealthService", "resultBean is null!");
                        request.getCallback().callback(ApiResult.ERROR);
                        requestInProgress = false;
                        return;
                    }
                    // The code treats retCode 0 as success. Each StepBean becomes an object with
                    // date and steps, collected under stepsList in the order the SDK returned
                    // them.
                    if (resultBean.retCode == 0) {
                        JSONObject result = new JSONObject();
                        JSONArray stepsList = new JSONArray();
                        for (StepBean stepBean : resultBean.stepBeans) {
                            JSONObject resultItem = new JSONObject();
                            resultItem.put("date", stepBean.getDate());
                            resultItem.put("steps", stepBean.getStep());
                            stepsList.put(resultItem);
                        }
                        result.put("stepsList", stepsList);
                        ApiResult apiResult = new ApiResult(result);
                        request.getCallback().callback(apiResult);
                        requestInProgress = false;
                    } else {
                        SdkLogger.error("VivoHealthService", "get last week steps has error code: " + resultBean.retCode);
                        // Mirrors the today-steps error path, using retCode as the error code.
                        if (isRetryOpenAssistant) {
                            handleQueryError(request, resultBean.retCode);
                        } else {
                            request.getCallback().callback(ApiResult.USER_DENIED);
                            requestInProgress = false;
                        }
                    }
                } else {
                    // Unknown action names are answered with code 802, and the action name is
                    // included in the message.
                    String message = "unsupport action:" + action;
                    SdkLogger.error("VivoHealthService", message);
                    ApiResult apiResult = new ApiResult(802, message);
                    request.getCallback().callback(apiResult);
                    requestInProgress = false;
                }
                // The null-bean branch returns before this line, so that outcome is not reported.
                reportStatistics(request);
            } catch (Exception e) {
                SdkLogger.error("VivoHealthService", action + " get error!", e);
                request.getCallback().callback(ApiResult.ERROR);
                requestInProgress = false;
            }
        } else {
            // When this request has already been through the permission prompt, a permission that
            // is still missing is answered as a denial rather than prompting again.
            if (isRetryPermissionUi) {
                handlePermissionState(request, permissionState, isRetryOpenAssistant);
            } else {
                request.getCallback().callback(ApiResult.USER_DENIED);
                requestInProgress = false;
            }
        }
    }

    /**
     * Creates the permission manager on first use. It then asks for this app's permission state,
     * identifying the app by package and display name.
     */
    private int checkPermissionState(ApiRequest request) {
        if (permissionManager == null) {
            permissionManager = new SportPermissionManager(request.getNativeInterface().getActivity());
        }
        return permissionManager.checkPermission(request.getNativeInterface().getActivity(), 1,
                request.getApplicationContext().getPackage(), request.getApplicationContext().getName());
    }


    /**
     * Routes a non-granted state. State 0 starts an in-app permission request, state 2 shows the
     * authorization dialog (type 1003), and any other value ends the flow with code 1000.
     */
    private void handlePermissionState(final ApiRequest request, int permissionState, final boolean isRetryOpenAssistant) {
        if (permissionManager == null) {
            permissionManager = new SportPermissionManager(request.getNativeInterface().getActivity());
        }
        if (permissionState == 0) {// 需要Rpk向终端申请权限
            // request permission
            permissionManager.registerCallBack(new AbsPermission.PermissionRequestCallBack() {
                @Override
                public void onPermissionRequest(int code, int result, int requestType) {
                    // A granted answer re-runs the flow with the permission prompt disabled, so a
                    // second non-granted state becomes USER_DENIED instead of looping. A failed
                    // request falls back once to handleQueryError, passing the failure code as if
                    // it were a query error.
                    if (code == 0) {// 权限申请成功
                        if (result == 1) {
                            executeRequest(request, true, false);
                        } else {// 拒绝权限
                            request.getCallback().callback(ApiResult.USER_DENIED);
                            requestInProgress = false;
                        }
                    } else { // 权限申请失败
                        SdkLogger.error("VivoHealthService", " request permission has error code:" + code);
                        if (isRetryOpenAssistant) {
                            handleQueryError(request, code);
                        } else {
                            request.getCallback().callback(ApiResult.USER_DENIED);
                            requestInProgress = false;
                        }
                    }
                    // Unregisters after every outcome, including after a nested executeRequest
                    // returns.
                    permissionManager.unRegisterCallBack();
                }
            });
            permissionManager.requestPermission(request.getNativeInterface().getActivity(),
                    1,
                    request.getApplicationContext().getPackage(), 1,
                    request.getApplicationContext().getName());
        } else if (permissionState == 2) {
            // State 2 skips the in-app prompt and offers the authorization management screen
            // instead.
            showSettingsDialog(request, 1003);
        } else { // 其他状态
            String msg = "illegal permission state:" + permissionState;
            SdkLogger.error("VivoHealthService", msg);
            request.getCallback().callback(new ApiResult(1000, " illegal permission state:" + permissionState));
            requestInProgress = false;
        }
    }


    /**
     * Maps SDK error codes to a dialog: -3 selects the more-settings dialog (1002), and -4 through
     * -7 select the settings dialog (1001). Any other code ends the flow with code 1000 and the
     * raw code in the message. For example, a todayStep of -5 shows dialog 1001 and leaves
     * requestInProgress set until the dialog or the settings screen answers.
     */
    private void handleQueryError(ApiRequest request, int errorCode) {
        if (errorCode == -3) {// 引导打开手机助手更多设置页面
            showSettingsDialog(request, 1002);
        } else if (errorCode == -4 || errorCode == -5 || errorCode == -6 || errorCode == -7) {// 引导打开手机助手设置页面
            showSettingsDialog(request, 1001);
        } else {
            SdkLogger.error("VivoHealthService", "action :" + request.getAction() + " get steps has error code :" + errorCode);
            request.getCallback().callback(new ApiResult(1000, " get steps has error:" + errorCode));
            requestInProgress = false;
        }
    }

    /**
     * 监听Activity结果，用来监听关联手机跳转的动作
     */
    private void registerActivityListener(final ApiRequest request) {
        if (activityListener == null) { // 第一，跳转到 关联手机应用，第二返回结果
            activityListener = new LifecycleListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Only results that arrive after openAssistantSettings launched a screen are
                    // acted on. The flag is cleared before retrying, so a later unrelated result
                    // is ignored.
                    if (waitingForSettings) {
                        waitingForSettings = false;
                        // The retry runs against pendingRequest, not the request captured when the
                        // listener was built, because one listener serves every later request.
                        if (SETTINGS_REQUEST_CODE == requestCode) {
                            executeRequest(pendingRequest, false, true);
                        } else if (RETRY_REQUEST_CODE == requestCode) {
                            executeRequest(pendingRequest, true, false);
                        }
                    }
                }

                // When the activity is destroyed, closes any open dialog, drops the permission
                // callback, clears requestInProgress and removes itself, using the request
                // captured when the listener was created.
                @Override
                public void onDestroy() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (permissionManager != null) {
                        permissionManager.unRegisterCallBack();
                    }
                    requestInProgress = false;
                    request.getNativeInterface().removeLifecycleListener(this);
                }
            };
            request.getNativeInterface().addLifecycleListener(activityListener);
        }
    }

    /**
     * 弹出手机助手相关权限的Dialog
     *
     * @param dialogType 1001 跳转手机助手设置页面
     *                   1002 跳转手机助手更多设置页面
     *                   1003 跳转授权管理页面
     */
    private void showSettingsDialog(ApiRequest request, int dialogType) {
        final Activity activity = request.getNativeInterface().getActivity();
        // Returns without a callback, leaving requestInProgress as it was.
        if (activity.isFinishing()) { // activity is finishing, don't go further
            return;
        }
        String message;
        // Each dialog type uses its own string resource, formatted with the app's display name.
        // Type 1001 and any unrecognized type share the general settings text.
        if (dialogType == 1003) {
            message = activity.getString(R.string.dornetor_open_vivo_assistant_authorization_setting, request.getApplicationContext().getName());
        } else if (dialogType == 1002) {
            message = activity.getString(R.string.dornetor_open_vivo_assistant_more_setting, request.getApplicationContext().getName());
        } else {
            message = activity.getString(R.string.dornetor_open_vivo_assistant_setting, request.getApplicationContext().getName());
        }

        final String putMessage = message;
        final int putDialogType = dialogType;
        // The dialog factory is the provider registered under the name permission, cast to
        // ResultCallback.
        final ResultCallback provider = (ResultCallback) ProviderManager.getDefault()
                .getProvider("permission");
        // Creating and showing the dialog is posted to the activity's UI thread, where Android
        // dialog work must run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Storing the dialog in the field lets onDestroy dismiss it later. The positive
                // button launches the matching settings screen, and any other button ends the flow
                // as USER_DENIED.
                dialog = provider.createDialog(activity, putMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openAssistantSettings(request, putDialogType);
                        } else {
                            request.getCallback().callback(ApiResult.USER_DENIED);
                            requestInProgress = false;
                        }
                    }
                }, false);

                // Custom yes and no labels are set only when the provider returns a
                // PermissionDialog. Otherwise the dialog keeps its own labels and a warning is
                // logged.
                if (dialog instanceof PermissionDialog) {
                    PermissionDialog permissionDialog = (PermissionDialog) dialog;
                    permissionDialog.setButtonText(DialogInterface.BUTTON_POSITIVE,
                            activity.getString(R.string.dornetor_health_service_dialog_btn_text_yes));
                    permissionDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE,
                            activity.getString(R.string.dornetor_health_service_dialog_btn_text_no));
                } else {
                    SdkLogger.warn("VivoHealthService", "dialog is not a right permission dialog class");
                }
                dialog.show();
            }
        });
    }

    /**
     * Opens a screen of the assistant app for a result. Type 1003 opens authorization management
     * under RETRY_REQUEST_CODE; type 1002 opens more settings and any other type opens the main
     * settings page, both under SETTINGS_REQUEST_CODE.
     */
    private void openAssistantSettings(ApiRequest request, int dialogType) {
        try {
            Intent assistantSettings = new Intent(Intent.ACTION_VIEW);
            int requestType = SETTINGS_REQUEST_CODE;
            if (dialogType == 1003) {// 授权页面
                assistantSettings.setClassName("com.vivo.assistant",
                        "com.vivo.assistant.securitypermiss.AuthorizationManagementActivity");
                requestType = RETRY_REQUEST_CODE;
            } else if (dialogType == 1002) { // 更多设置页面
                assistantSettings.setClassName("com.vivo.assistant", "com.vivo.assistant.ui.MoreSettingsActivity");
            } else  // 手机助手设置页面
            {
                assistantSettings.setClassName("com.vivo.assistant", "com.vivo.assistant.ui.SettingsActivity");
            }
            request.getNativeInterface().startActivityForResult(assistantSettings, requestType);
            // The flag is set only after the launch call returns, so a launch that throws leaves
            // the result handler inactive.
            waitingForSettings = true;
        } catch (Exception e) {
            SdkLogger.error("VivoHealthService", "start vivo assistant settings activity failed!", e);
            waitingForSettings = false;
            request.getCallback().callback(ApiResult.ERROR);
            requestInProgress = false;
        }
    }

    /**
     * Reports which action was called, as its ActionType ordinal, together with the package and
     * the cached app version when it is available. For example, getLastWeekSteps reports
     * interface_id 2, so reordering the enum changes these ids.
     */
    public void reportStatistics(ApiRequest request) {
        Context context = request.getApplicationContext().getContext();
        Map<String, String> params = new HashMap<String, String>();
        String packageName = request.getApplicationContext().getPackage();
        AppInfo app = CacheStorage.getInstance(context).getCache(packageName).getAppInfo();
        if (app != null) {
            params.put("rpk_version", String.valueOf(app.getVersionCode()));
        }
        ActionType action = ActionType.valueOf(request.getAction());
        int locationActionId = action.ordinal();
        params.put("package", packageName);
        params.put("interface_id", String.valueOf(locationActionId));
        StatisticsReporter.report(context, "00070|022", params, true);
    }

    /**
     * Action names accepted from requests. Both name() comparisons and valueOf depend on the exact
     * constant spelling, and the ordinal is reported as an id.
     */
    enum ActionType {
        hasStepsOfDay,
        getTodaySteps,
        getLastWeekSteps
    }
}
