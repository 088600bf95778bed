/*
 * Answers account actions from cards through the account manager obtained for the current
 * activity: login state, profile fields and starting the login flow. Results go back as JSON
 * through the request callback. login answers at once when already logged in; otherwise it
 * registers an AccountChangeListener and starts the login flow, and the listener later answers the
 * same request and unregisters itself. toAccountPage starts the same login flow without a
 * listener, so it sends a callback only on failure.
 */
package org.brivirel.vcard.features.privately.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnAccountsChangeListener;
import com.vivo.hybrid.log.Logger;

import java.lang.ref.WeakReference;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHandler {
    private static String TAG = "AccountHandler";

    /**
     * Sends {"isLogin": true or false}; code 200 with a message is sent only if the JSON put
     * throws.
     */
    public static void isLogin(final RequestContext request) {
        Activity activity = request.getNativeInterface().getActivity();
        BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);
        boolean isLogin = accountManager.isLogin();
        JSONObject data = new JSONObject();
        try {
            data.put("isLogin", isLogin);
            request.getCallback().callback(new BridgeResponse(data));
        } catch (JSONException e) {
            Logger.error(TAG, "put isLogin value failed.", e);
            request.getCallback().callback(
                    new BridgeResponse(200,
                            "json exception!"));
        }

    }

    public static void login(RequestContext request) {

        Activity activity = request.getNativeInterface().getActivity();
        BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);
        // Already logged in: answers immediately and never opens the login flow.
        if (accountManager.isLogin()) {
            JSONObject data = new JSONObject();
            try {
                data.put("isLogin", true);
                request.getCallback().callback(new BridgeResponse(data));
                Logger.info(TAG, "login callback success. login :true");
            } catch (Exception e) {
                Logger.error(TAG, "login failed.", e);
                request.getCallback().callback(
                        new BridgeResponse(0,
                                "login success but json error"));
            }

        } else {
            // Registered before the flow starts; this request's only answer then comes from the
            // listener, not from this method.
            accountManager.registeOnAccountsChangeListeners(new AccountChangeListener(request, activity));
            String packageName = activity.getPackageName();
            // Uses the same package, memo and code arguments as toAccountPage.
            accountManager.accountLogin(packageName,
                    "hybrid_system_feature", "1", activity);
        }

    }

    /**
     * Copies each non-null profile value into the response and leaves null ones out, so a user
     * with no stored values gets an empty object.
     */
    public static void getProfile(RequestContext request) {
        Activity activity = request.getNativeInterface().getActivity();
        BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);
        JSONObject data = new JSONObject();
        try {
            String vivoToken = accountManager.getvivoToken();
            String userName = accountManager.getUserName();
            String openId = accountManager.getOpenid();
            String uuid = accountManager.getUuid();
            String email = accountManager.getEmail();
            String phone = accountManager.getPhonenum();

            if (vivoToken != null) {
                data.put("vivoToken", vivoToken);
            }
            if (uuid != null) {
                data.put("", uuid);
            }
            if (openId != null) {
                data.put("openId", openId);
            }
            if (userName != null) {
                data.put("userName", userName);
            }
            if (email != null) {
                data.put("email", email);
            }
            if (phone != null) {
                data.put("telephone", phone);
            }

            request.getCallback().callback(new BridgeResponse(data));
        } catch (JSONException e) {
            Logger.error(TAG, "getProfile.", e);
            request.getCallback().callback(
                    new BridgeResponse(200,
                            "json exception!"));
        }
    }

    /**
     * Any exception while starting the flow is reported with code 200; on success nothing is sent
     * back.
     */
    public static void toAccountPage(RequestContext request) {
        try {
            Activity activity = request.getNativeInterface().getActivity();
            BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);
            String packageName = activity.getPackageName();
            String memo = "hybrid_system_feature";
            String code = "1";
            accountManager.accountLogin(packageName, memo, code, activity);
        } catch (Exception e) {

            Logger.error(TAG, "toVivoAccount failed.", e);
            request.getCallback().callback(
                    new BridgeResponse(200,
                            "toVivoAccount failed!"));
        }
    }

    /**
     * Holds the request and activity through weak references, so a pending listener does not keep
     * them reachable on its own.
     */
    private static class AccountChangeListener implements OnAccountsChangeListener {

        WeakReference<RequestContext> requestRef;
        WeakReference<Activity> activityRef;

        public AccountChangeListener(RequestContext request, Activity activity) {
            requestRef = new WeakReference<>(request);
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void onAccountsChanged(String msg) {
            RequestContext request = requestRef.get();
            Activity activity = activityRef.get();
            // Drops the event when the message is empty or the request, its callback or the
            // activity is gone or finishing; in that case the listener stays registered.
            if (TextUtils.isEmpty(msg)
                    || request == null
                    || request.getCallback() == null
                    || activity == null
                    || activity.isFinishing()) {
                Logger.warn(TAG, "onAccountsChanged callback failed message null");
                return;
            }

            JSONObject jsonObject;
            String fromContext;
            try {
                jsonObject = new JSONObject(msg);
                // Only events whose fromcontext equals this activity's toString are answered, so
                // events naming another context are ignored and the listener keeps waiting.
                fromContext = (String) jsonObject.get("fromcontext");
                if (TextUtils.isEmpty(fromContext) ||
                        !fromContext.equals(activity.toString())) {
                    Logger.info(TAG, "fromcontext error.");
                    return;
                }
            } catch (JSONException e) {
                Logger.error(TAG, "verification failed.", e);
                return;
            }

            BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);
            JSONObject data = new JSONObject();
            // The login state is read again from the account manager rather than from the message.
            boolean isLogin = accountManager.isLogin();
            if (isLogin) {
                try {
                    data.put("isLogin", true);
                    request.getCallback().callback(new BridgeResponse(data));
                    Logger.info(TAG, "onAccountsChanged callback success. login :true");
                } catch (Exception e) {
                    Logger.error(TAG, "onAccountsChanged failed.", e);
                    request.getCallback().callback(
                            new BridgeResponse(0,
                                    "login success but json error"));
                }
            } else {
                try {
                    data.put("isLogin", false);
                    request.getCallback().callback(new BridgeResponse(data));
                    Logger.info(TAG, "onAccountsChanged callback success. login :false");
                } catch (Exception e) {
                    Logger.error(TAG, "onAccountsChanged failed.", e);
                    // Failure codes differ: 0 when a logged-in result cannot be sent, 200 when a
                    // logged-out result cannot.
                    request.getCallback().callback(
                            new BridgeResponse(200,
                                    "login fail"));
                }
            }

            // Unregisters only after an event reached one of the two answer branches, so each
            // listener answers its request once.
            accountManager.unRegistOnAccountsChangeListeners(this);
        }
    }
}
