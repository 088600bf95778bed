/*
 * Keeps the latest request for each auth-dialog event name and answers it when the recorded dialog
 * status matches. setAuthDialogStatus records a status and replays every registered request
 * through onAuthStatus: at once for the login show status, and after a one-second delay on a
 * worker thread for the others. handleEventRequest runs the same check for one newly registered
 * request. A show listener gets only the auth type, a close listener also gets isSuccess read from
 * the account or real-name state, and each delivered answer resets the status to 0, so later
 * replays send nothing.
 */
package com.vivo.hybrid.game.feature.manager;

import android.text.TextUtils;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.realname.RealNameInfo;
import com.vivo.hybrid.game.runtime.realname.RealNameManager;
import com.vivo.logging.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameOnAuthDialogHelper {
    private static final String TAG = "GameOnAuthDialogHelper";
    /**
     * Values of authType in the answer JSON.
     */
    public static final int AUTH_TYPE_LOGIN = 1;
    public static final int AUTH_TYPE_REALNAME = 2;
    public static final String PARAM_AUTH_TYPE = "authType";
    public static final String PARAM_IS_SUCCESS = "isSuccess";
    /**
     * Dialog status values kept in mAuthDialogStatus, where 0 means no pending status.
     */
    public static final int ON_LOGIN_DIALOG_SHOW = 1;
    public static final int ON_REALNAME_DIALOG_SHOW = 2;
    public static final int ON_LOGIN_DIALOG_CLOSE = 3;
    public static final int ON_REALNAME_DIALOG_CLOSE = 4;

    private static class SingletonHolder {
        private static GameOnAuthDialogHelper instance = new GameOnAuthDialogHelper();
    }

    /**
     * One request per action name; registering the same name again replaces the earlier request,
     * and entries stay until removeEventRequest deletes them.
     */
    private ConcurrentHashMap<String, Request> mActionMap = new ConcurrentHashMap<>();
    /**
     * Written by setAuthDialogStatus and reset to 0 by callback; the synchronized methods read and
     * change it together with the replays.
     */
    private volatile int mAuthDialogStatus = 0;

    private GameOnAuthDialogHelper() {
    }

    public static GameOnAuthDialogHelper getInstance() {
        return SingletonHolder.instance;
    }


    public void handleEventRequest(String action, Request request) {
        mActionMap.put(action, request);
        LogUtils.logInfo(TAG, "handleEventRequest mAuthDialogStatus:" + mAuthDialogStatus);
        // The map is updated before the check, so a status set earlier is answered for this
        // request right away.
        onAuthStatus(action, request);
    }

    private synchronized void onAuthStatus(String action, Request request) {
        // Only onAuthDialogShow and onAuthDialogClose entries produce answers; show listeners
        // react to statuses 1 and 2, close listeners to 3 and 4, and any other pairing leaves the
        // status unchanged.
        if (TextUtils.equals(action, GameOnAuthDialogFeature.EVENT_ON_AUTH_DIALOG_SHOW)) {
            if (mAuthDialogStatus == ON_LOGIN_DIALOG_SHOW) {
                callback(request, AUTH_TYPE_LOGIN, false , false);
            } else if (mAuthDialogStatus == ON_REALNAME_DIALOG_SHOW) {
                callback(request, AUTH_TYPE_REALNAME, false , false);
            }
        }
        if (TextUtils.equals(action, GameOnAuthDialogFeature.EVENT_ON_AUTH_DIALOG_CLOSE)) {
            if (mAuthDialogStatus == ON_LOGIN_DIALOG_CLOSE) {
                boolean isSuccess = GameAccountManager.checkLogin(GameRuntime.getInstance().getActivity());
                callback(request, AUTH_TYPE_LOGIN, isSuccess , true);
            } else if (mAuthDialogStatus == ON_REALNAME_DIALOG_CLOSE) {
                RealNameInfo realNameInfo = RealNameManager.getInstance().getRealNameInfo();
                boolean isRealName = RealNameManager.getInstance().isAddRealnameSuccess();
                // Real-name success counts when the manager reports a successful add, or else when
                // the stored info marks the user as adult or child.
                if (!isRealName && realNameInfo != null) {
                    isRealName = realNameInfo.isAdult() || realNameInfo.isChild();
                }
                callback(request, AUTH_TYPE_REALNAME, isRealName , true);
            }
        }
    }

    private void callback(Request request, int authType, boolean isSuccess , boolean isClose) {
        try {
            JSONObject data = new JSONObject();
            data.put(PARAM_AUTH_TYPE, authType);
            if (isClose == true) {
                data.put(PARAM_IS_SUCCESS, isSuccess);
            }
            request.getCallback().callback(new Response(data));
            // Reset only after the callback is sent; if building the JSON throws, the status stays
            // and a later replay can try again.
            mAuthDialogStatus = 0;
            LogUtils.logInfo(TAG, "OnAuthDialog callback authType:" + authType);
        } catch (JSONException e) {
            LogUtils.logError(TAG, "onCheckForUpdate fail", e);
        }
    }

    public synchronized void setAuthDialogStatus(int authStatus) {
        // Setting the same status again does nothing, so repeated calls do not replay the
        // requests.
        if (mAuthDialogStatus == authStatus) {
            return;
        }
        mAuthDialogStatus = authStatus;
        // Login show is replayed immediately on the caller's thread, still holding this lock.
        if (authStatus == ON_LOGIN_DIALOG_SHOW) {
            for (Map.Entry<String, Request> entry : mActionMap.entrySet()) {
                onAuthStatus(entry.getKey(), entry.getValue());
            }
            return;
        }
        // Other statuses, including 0, are replayed after 1000 ms, and the replay sees whatever
        // status is current when it runs, not necessarily authStatus.
        WorkerThread.runDelay(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Request> entry : mActionMap.entrySet()) {
                    String action = entry.getKey();
                    Request request = entry.getValue();
                    onAuthStatus(action, request);
                }
            }
        }, 1000L);
    }


    public void removeEventRequest(String action, Request request) {
        // An "off" action removes the request its "on" action registered.
        if (TextUtils.equals(action, GameOnAuthDialogFeature.EVENT_OFF_AUTH_DIALOG_SHOW)) {
            action = GameOnAuthDialogFeature.EVENT_ON_AUTH_DIALOG_SHOW;
        } else if (TextUtils.equals(action, GameOnAuthDialogFeature.EVENT_OFF_AUTH_DIALOG_CLOSE)) {
            action = GameOnAuthDialogFeature.EVENT_ON_AUTH_DIALOG_CLOSE;
        }
        mActionMap.remove(action);
    }
}
