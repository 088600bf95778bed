package org.brivirel.vcard.features;

import android.content.Context;

import com.vivo.datashare.permission.AbsPermission;
import com.vivo.datashare.permission.sport.SportPermissionManager;
import com.vivo.datashare.sport.query.StepBean;
import com.vivo.datashare.sport.query.StepQueryManager;
import com.vivo.datashare.sport.query.StepsResultBean;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.ApplicationContext;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * service.health of a card: the steps the device's health data service counts for the card's
 * package (StepQueryManager, behind its sport permission, asked for when not granted), as the
 * platform's health feature reads them: hasStepsOfDay whether the service can tell them,
 * getTodaySteps {steps}, getLastWeekSteps {stepsList: [{date, steps}]}; an error of the service
 * answers 1000.
 */
public class HealthService extends FeatureExtension {
    private static final String TAG = "HealthService";
    private static final int PERMISSION_GRANTED = 1;
    private static final int CODE_USER_DENIED = 201;
    private static final int CODE_STEP_ERROR = 1000;

    @Override
    public String getName() {
        return "service.health";
    }

    @Override
    protected BridgeResponse invoke(final RequestContext request) throws Exception {
        ApplicationContext app = request.getApplicationContext();
        final Context context = app.getContext();
        final String pkg = app.getPackage();
        String appName = request.getAppInfo() == null ? pkg : request.getAppInfo().getName();
        String action = request.getAction();
        if ("hasStepsOfDay".equals(action)) {
            return answer(request, new BridgeResponse(
                    Boolean.valueOf(new StepQueryManager(context).isSupportVersion())));
        }
        if (!"getTodaySteps".equals(action) && !"getLastWeekSteps".equals(action)) {
            return BridgeResponse.NO_ACTION;
        }
        final SportPermissionManager permissionManager = new SportPermissionManager(context);
        if (permissionManager.checkPermission(context, 1, pkg, appName) == PERMISSION_GRANTED) {
            return answer(request, querySteps(context, pkg, action));
        }
        permissionManager.registerCallBack(new AbsPermission.PermissionRequestCallBack() {
            @Override
            public void onPermissionRequest(int errorCode, int permissionState, int permissionType) {
                permissionManager.unRegisterCallBack();
                BridgeResponse response;
                if (errorCode != 0) {
                    response = new BridgeResponse(CODE_STEP_ERROR, " get steps has error:" + errorCode);
                } else if (permissionState != PERMISSION_GRANTED) {
                    response = new BridgeResponse(CODE_USER_DENIED, "user denied");
                } else {
                    try {
                        response = querySteps(context, pkg, request.getAction());
                    } catch (Exception e) {
                        CardLogger.error(TAG, request.getAction() + " get error!", e);
                        response = BridgeResponse.ERROR;
                    }
                }
                request.getCallback().callback(response);
            }
        });
        permissionManager.requestPermission(context, 1, pkg, 1, appName);
        return BridgeResponse.NO_RESULT;
    }

    private static BridgeResponse querySteps(Context context, String pkg, String action) throws Exception {
        StepQueryManager stepQueryManager = new StepQueryManager(context);
        JSONObject data = new JSONObject();
        if ("getTodaySteps".equals(action)) {
            int todaySteps = stepQueryManager.queryTodayStep(pkg);
            // a negative count is an error code of the service
            if (todaySteps < 0) {
                return new BridgeResponse(CODE_STEP_ERROR, " get steps has error:" + todaySteps);
            }
            data.put("steps", todaySteps);
        } else {
            StepsResultBean result = stepQueryManager.getLastWeekSteps(pkg);
            if (result == null || result.retCode != 0) {
                return new BridgeResponse(CODE_STEP_ERROR,
                        " get steps has error:" + (result == null ? 1001 : result.retCode));
            }
            JSONArray stepsList = new JSONArray();
            for (StepBean stepBean : result.stepBeans) {
                JSONObject step = new JSONObject();
                step.put("date", stepBean.getDate());
                step.put("steps", stepBean.getStep());
                stepsList.put(step);
            }
            data.put("stepsList", stepsList);
        }
        return new BridgeResponse(data);
    }

    private static BridgeResponse answer(RequestContext request, BridgeResponse response) {
        request.getCallback().callback(response);
        return BridgeResponse.NO_RESULT;
    }
}
