/*
 * Adapts the step-counter feature to a sport data service and an assistant app. getTodaySteps and
 * getLastWeekSteps store the request as pendingRequest and enter requestSteps. requestSteps checks
 * the sport permission and then queries and answers, asks for the permission, or shows a dialog
 * that opens an assistant settings screen with startActivityForResult. When that screen returns,
 * the activity-result listener calls requestSteps again for pendingRequest. The shared
 * requestInProgress flag turns away new calls with TOO_MANY_REQUEST until a path answers and
 * clears it, or the activity is destroyed.
 */
package org.brivirel.features.adapter;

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
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.permission.PermissionProvider;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class HealthService extends org.brivirel.features.HealthService {

    /**
     * Request codes are offsets from the base, so the listener can tell a settings screen
     * (SETTINGS, also used for the more-settings screen) from the authorization screen.
     */
    private static final int REQUEST_CODE_BASE = getRequestBaseCode();

    private static final int REQUEST_CODE_SETTINGS = REQUEST_CODE_BASE + 1;
    private static final int REQUEST_CODE_AUTHORIZATION = REQUEST_CODE_BASE + 2;

    /**
     * Both managers are created lazily from the activity of the first request that needs them and
     * are then reused.
     */
    private StepQueryManager stepQueryManager;
    private SportPermissionManager sportPermissionManager;
    private ActivityResultListener activityResultListener;

    private Dialog dialog;

    /**
     * Set only after a settings activity was started; while it is true the listener reacts to one
     * result and clears it, even when that result's code matches neither constant.
     */
    private boolean waitingForSettings = false;
    private boolean requestInProgress = false;
    /**
     * The request the listener resumes after a settings screen; each accepted entry call
     * overwrites it.
     */
    private Request2 pendingRequest;

    @Override
    protected boolean hasStepsOfDay(Request2 request) {
        if (stepQueryManager == null) {
            stepQueryManager = new StepQueryManager(request.getNativeInterface().getActivity());
        }
        return stepQueryManager.isSupportVersion();
    }

    @Override
    protected void getTodaySteps(Request2 request) {
        // Only one step request runs at a time; the new one is answered at once, and
        // pendingRequest keeps the running one.
        if (requestInProgress) {
            Logger.warn("VivoHealthService", "last request step not finish!");
            request.getCallback().callback(Response2.TOO_MANY_REQUEST);
            return;
        }
        pendingRequest = request;
        requestSteps(request, true, true);
    }

    @Override
    protected void getLastWeekSteps(Request2 request) {
        if (requestInProgress) {
            Logger.warn("VivoHealthService", "last request step not finish!");
            request.getCallback().callback(Response2.TOO_MANY_REQUEST);
            return;
        }
        pendingRequest = request;
        // Both entry points start with step-error dialogs and permission requests allowed; later
        // re-entries narrow this.
        requestSteps(request, true, true);
    }

    /**
     * handleStepError chooses between showing a settings dialog and answering USER_DENIED when the
     * query fails; checkPermission chooses between asking for the permission and answering
     * USER_DENIED when it is not granted. The listener is registered once, before any path that
     * may start a settings screen.
     */
    private void requestSteps(final Request2 request, boolean handleStepError, boolean checkPermission) {
        registerActivityResultListener(request);
        requestInProgress = true;

        int permissionState = checkSportPermission(request);
        // Only state 1 lets the query run; other states go to handlePermissionState or are denied
        // below.
        if (permissionState == 1) {

            if (stepQueryManager == null) {
                stepQueryManager = new StepQueryManager(request.getNativeInterface().getActivity());
            }

            String action = request.getAction();
            try {
                if ("getTodaySteps".equals(request.getAction())) {

                    int todaySteps = stepQueryManager.queryTodayStep(request.getApplicationContext().getPackage());
                    // Negative counts are error codes from the query manager; for example, -3
                    // leads to the more-settings dialog.
                    if (todaySteps >= 0) {
                        JSONObject data = new JSONObject();
                        data.put("steps", todaySteps);
                        Response2 response = new Response2(data);
                        request.getCallback().callback(response);
                        requestInProgress = false;
                    } else {
                        Logger.error("VivoHealthService", "get today step has error code: " + todaySteps);
                        if (handleStepError) {
                            handleStepError(request, todaySteps);
                        } else {
                            request.getCallback().callback(Response2.USER_DENIED);
                            requestInProgress = false;
                        }
                    }
                } else if ("getLastWeekSteps".equals(request.getAction())) {
                    StepsResultBean stepsResultBean =
                            stepQueryManager.getLastWeekSteps(request.getApplicationContext().getPackage());
                    // retCode 0 is the only success; the result lists one date and step count for
                    // each day bean.
                    if (stepsResultBean != null && stepsResultBean.retCode == 0) {
                        JSONObject data = new JSONObject();
                        JSONArray stepsList = new JSONArray();
                        for (StepBean stepBean : stepsResultBean.stepBeans) {
                            JSONObject stepObject = new JSONObject();
                            stepObject.put("date", stepBean.getDate());
                            stepObject.put("steps", stepBean.getStep());
                            stepsList.put(stepObject);
                        }
                        data.put("stepsList", stepsList);
                        Response2 response = new Response2(data);
                        request.getCallback().callback(response);
                        requestInProgress = false;
                    } else {
                        // A null result goes through handleStepError as code 1001, which is none
                        // of its special codes, so it is answered with error 1000.
                        if (stepsResultBean == null) {
                            stepsResultBean = new StepsResultBean();
                            //构造一个未知错误
                            stepsResultBean.retCode = 1001;
                        }
                        Logger.error("VivoHealthService", "get last week steps has error code: " + stepsResultBean.retCode);

                        if (handleStepError) {
                            handleStepError(request, stepsResultBean.retCode);
                        } else {
                            request.getCallback().callback(Response2.USER_DENIED);
                            requestInProgress = false;
                        }
                    }
                } else {
                    String errorMsg = "unsupport action:" + action;
                    Logger.error("VivoHealthService", errorMsg);
                    // Any other action name is answered with code 802 and never reaches the step
                    // manager.
                    request.getCallback().callback(new Response2(802, errorMsg));
                    requestInProgress = false;
                }
                reportStatistics(request);
            } catch (Exception e) {
                Logger.warn("VivoHealthService", action + " get error!", e);
                request.getCallback().callback(Response2.ERROR);
                requestInProgress = false;
            }
        } else {
            // A false checkPermission means the permission flow already ran for this request, so
            // the request is denied instead of asking again.
            if (checkPermission) {
                handlePermissionState(request, permissionState, handleStepError);
            } else {
                request.getCallback().callback(Response2.USER_DENIED);
                requestInProgress = false;
            }
        }
    }

    private int checkSportPermission(final Request2 request) {
        if (sportPermissionManager == null) {
            sportPermissionManager = new SportPermissionManager(request.getNativeInterface().getActivity());
        }
        return sportPermissionManager.checkPermission(request.getNativeInterface().getActivity(), 1,
                request.getApplicationContext().getPackage(), request.getApplicationContext().getName());
    }

    private void handlePermissionState(final Request2 request, int permissionState, final boolean handleStepError) {
        if (sportPermissionManager == null) {
            sportPermissionManager = new SportPermissionManager(request.getNativeInterface().getActivity());
        }
        if (permissionState == 0) {
            // State 0 asks for the permission: the callback is registered before the request is
            // sent, and it unregisters itself after one answer.
            sportPermissionManager.registerCallBack(new AbsPermission.PermissionRequestCallBack() {
                @Override
                public void onPermissionRequest(int errorCode, int permissionState, int permissionType) {
                    if (errorCode == 0) {
                        if (permissionState == 1) {
                            // Re-enters with checkPermission false, so a state that is still not
                            // granted is denied rather than asked for again.
                            requestSteps(request, true, false);
                        } else {
                            request.getCallback().callback(Response2.USER_DENIED);
                            requestInProgress = false;
                        }
                    } else {
                        Logger.error("VivoHealthService", " request permission has error code:" + errorCode);
                        if (handleStepError) {
                            handleStepError(request, errorCode);
                        } else {
                            request.getCallback().callback(Response2.USER_DENIED);
                            requestInProgress = false;
                        }
                    }
                    sportPermissionManager.unRegisterCallBack();
                }
            });
            sportPermissionManager.requestPermission(request.getNativeInterface().getActivity(),
                    1, request.getApplicationContext().getPackage(), 1, request.getApplicationContext().getName());
        } else if (permissionState == 2) {
            int errorCode = 1003;
            showAssistantSettingsDialog(request, errorCode);
        } else {
            Logger.error("VivoHealthService", "illegal permission state:" + permissionState);
            request.getCallback().callback(new Response2(1000, " illegal permission state:" + permissionState));
            requestInProgress = false;
        }
    }

    private void handleStepError(Request2 request, int errorCode) {
        // Maps query error codes to dialogs: -3 to the more-settings screen, -4 to -7 to the
        // general settings screen, and any other code to an error 1000 response. For example, -5
        // gives dialog type 1001, SettingsActivity and REQUEST_CODE_SETTINGS; on return
        // requestSteps runs with handleStepError false, so a second error answers USER_DENIED.
        if (errorCode == -3) {
            int callbackDailogType = 1002;
            showAssistantSettingsDialog(request, callbackDailogType);
        } else if (errorCode != -4
                && errorCode != -5
                && errorCode != -6
                && errorCode != -7) {
            Logger.error("VivoHealthService", "action :" + request.getAction() + " get steps has error code :" + errorCode);
            request.getCallback().callback(new Response2(1000, " get steps has error:" + errorCode));
            requestInProgress = false;
        } else {
            int callbackDailogType = 1001;
            showAssistantSettingsDialog(request, callbackDailogType);
        }
    }

    private void registerActivityResultListener(final Request2 request) {
        // Created only once; later calls keep the first listener, including the request it
        // captured for removal in onDestroy.
        if (activityResultListener == null) {
            activityResultListener = new ActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (waitingForSettings) {
                        waitingForSettings = false;
                        //自动检测一下，如果授权了，则直接返回结果
                        if (REQUEST_CODE_SETTINGS == requestCode) {
                            // After a settings screen, step errors no longer open dialogs; after
                            // the authorization screen, a permission that is still missing is no
                            // longer requested.
                            requestSteps(pendingRequest, false, true);
                        } else if (REQUEST_CODE_AUTHORIZATION == requestCode) {
                            requestSteps(pendingRequest, true, false);
                        }
                    }
                }

                @Override
                public void onDestroy() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (sportPermissionManager != null) {
                        sportPermissionManager.unRegisterCallBack();
                    }
                    requestInProgress = false;
                    request.getNativeInterface().removeActivityResultListener(this);
                }
            };
            request.getNativeInterface().addActivityResultListener(activityResultListener);
        }
    }

    private void showAssistantSettingsDialog(final Request2 request, final int callbackDailogType) {
        final Activity activity = request.getNativeInterface().getActivity();
        if (activity.isFinishing()) {
            return;
        }
        String dialogMessage;
        // Type 1003 selects the authorization text, 1002 the more-settings text, and any other
        // type the general settings text; each is formatted with the app name.
        int dialogContentId = org.brivirel.features.vivo.adapter.R.string.open_vivo_assistant_setting;
        if (callbackDailogType == 1003) {
            dialogContentId = org.brivirel.features.vivo.adapter.R.string.open_vivo_assistant_authorization_setting;
        } else if (callbackDailogType == 1002) {
            dialogContentId = org.brivirel.features.vivo.adapter.R.string.open_vivo_assistant_more_setting;
        }
        final String appName = request.getApplicationContext().getName();
        dialogMessage = activity.getString(dialogContentId, appName);
        final PermissionProvider permissionProvider =
                (PermissionProvider) ProviderManager.getDefault().getProvider("permission");
        // The dialog is built and shown on the UI thread, because this method can be reached from
        // the permission callback as well as from the query path.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = permissionProvider.createPermissionDialog(activity,
                        "hap.permission.STEP_COUNTER", appName, dialogMessage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button opens settings; any other button
                                // answers USER_DENIED and ends the request.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    openAssistantSettings(request, callbackDailogType);
                                } else {
                                    request.getCallback().callback(Response2.USER_DENIED);
                                    requestInProgress = false;
                                }
                            }
                        }, false);
                dialog.show();
            }
        });
    }

    private void openAssistantSettings(Request2 request, int dialogType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            int requestCode = REQUEST_CODE_SETTINGS;
            // Type 1003 opens the authorization screen with its own request code; 1002 and all
            // other types share REQUEST_CODE_SETTINGS.
            if (dialogType == 1003) {
                intent.setClassName("com.vivo.assistant", "com.vivo.assistant.securitypermiss.AuthorizationManagementActivity");
                requestCode = REQUEST_CODE_AUTHORIZATION;
            } else if (dialogType == 1002) {
                intent.setClassName("com.vivo.assistant", "com.vivo.assistant.ui.MoreSettingsActivity");
            } else {
                intent.setClassName("com.vivo.assistant", "com.vivo.assistant.ui.SettingsActivity");
            }

            request.getNativeInterface().startActivityForResult(intent, requestCode);
            // Set after the launch, so it stays false when starting the activity throws, for
            // example when the assistant app is missing.
            waitingForSettings = true;
        } catch (Exception e) {
            Logger.warn("VivoHealthService", "start vivo assistant settings activity failed!", e);
            waitingForSettings = false;
            request.getCallback().callback(Response2.ERROR);
            requestInProgress = false;
        }
    }

    /**
     * The ordinal is sent as interface_id (hasStepsOfDay 0, getTodaySteps 1, getLastWeekSteps 2),
     * so reordering the constants changes the reported ids; valueOf needs the action name to match
     * a constant exactly.
     */
    enum InterfaceId {
        hasStepsOfDay,
        getTodaySteps,
        getLastWeekSteps
    }

    public void reportStatistics(Request2 request) {
        Context context = request.getApplicationContext().getContext();
        Map<String, String> extras = new HashMap<>();
        String pkg = request.getApplicationContext().getPackage();
        AppInfo appInfo = org.brivirel.cache.CacheManager2.getInstance(context).getCache(pkg).getAppInfo();
        // The rpk version is only reported when the cached app info is present.
        if (appInfo != null) {
            int ver = appInfo.getVersionCode();
            extras.put("rpk_version", String.valueOf(ver));
        }
        int id = InterfaceId.valueOf(request.getAction()).ordinal();
        extras.put("package", pkg);
        extras.put("interface_id", String.valueOf(id));
        StatisticsReporter.reportEvent(context, "00070|022", extras, true);
    }
}
