/*
 * Wraps a messaging SDK for the hybrid app. A single, eagerly built instance initialises the SDK
 * with an app id and key that are chosen at class load from a system property, and it subscribes
 * once initialisation reports code 0. It also relays the results of support queries and of
 * subscribe or unsubscribe calls to the caller's ResultCallback. Every SDK callback is logged,
 * then forwarded with its code and message unchanged.
 */
package com.vivo.hybrid.msgcenter;

import android.app.Application;

import com.vivo.hybrid.log.Logger;
import com.vivo.vmcssdk.OperationCallback;
import com.vivo.vmcssdk.VmcsSdkDelegate;
import com.vivo.vmcssdk.VmcsSubscriptionManager;

public class VmcsHelper {
    /**
     * The defaults hold unless the property at class load is "test" (10040) or "preRelease" (30);
     * init reads this static field, so it sees the switched value.
     */
    public static int appId = 77;
    private static String appKey = "YOUR_VMCS_APP_KEY";
    /**
     * Set by onInitResult: true only after a callback with code 0, and reset to false on any other
     * code.
     */
    private boolean initialized = false;
    /**
     * Set when code 2004 arrives and not cleared by a later success.
     */
    private boolean notSupported = false;
    private static final VmcsHelper instance;

    static {
        // The field initialisers above run before this block, so the defaults are already set when
        // the property check may replace them; any other value, including the empty default, keeps
        // them.
        instance = new VmcsHelper();

        String env = com.vivo.hybrid.common.util.SystemPropertiesUtils.getProperty("persist.hybrid.msgcenter.network", "");
        if ("test".equals(env)) {
            Logger.debug("VMCSHelper", "VMCSHelper change url to test ");
            appId = 10040;
            appKey = "YOUR_VMCS_TEST_APP_KEY";
        } else if ("preRelease".equals(env)) {
            Logger.debug("VMCSHelper", "VMCSHelper change url to preRelease ");
            appId = 30;
            appKey = "YOUR_VMCS_PRE_RELEASE_APP_KEY";
        }
    }

    private VmcsHelper() {
    }

    public static VmcsHelper getInstance() {
        return instance;
    }

    public void init(Application application) {
        // Asynchronous: the outcome arrives later through onInitResult, so both flags stay false
        // until then.
        VmcsSdkDelegate.getInstance().init(application, appId, appKey, (code,msg) -> onInitResult(code,msg));
    }

    private void onInitResult(int code, String msg) {
        if (code == 0) {
            initialized = true;
            Logger.debug("VMCSHelper", "VMCS sdk init succeed. code: " + code + ", msg: " + msg);
            // Subscribes with type 5 and the current appId as a string, e.g. "77" in the default
            // environment; the result is only logged.
            VmcsSubscriptionManager.getInstance().subscribe(5, String.valueOf(appId),
                    new OperationCallback() {
                        @Override
                        public void onCallback(int retCode, String retMsg) {
                            Logger.info("VMCSHelper", "VMCS sdk subscriber hybrid :" + retCode + " , s : "+ retMsg);
                        }
                    });
        } else {
            initialized = false;
            if (code == 2004) {
                Logger.debug("VMCSHelper", "VMCS sdk not support, VMCS client version is old.");
                notSupported = true;
            }
            Logger.warn("VMCSHelper", "VMCS sdk init fail. code: " + code + ", msg: " + msg);
        }
    }

    public void querySupportNotify(ResultCallback callback) {
        VmcsSubscriptionManager.getInstance()
                .getSupportNotify((code, msg) -> handleSupportNotifyResult(callback, code, msg));
    }

    private static void handleSupportNotifyResult(ResultCallback callback, int code, String msg) {
        Logger.debug("VMCSHelper","isSupportFakeNotify: VMCS sdk callback code=" + code + ", msg=" + msg);
        callback.onCallback(code,msg);
    }

    /**
     * The flag selects subscribeFromHybrid or unSubscribeFromHybrid; all other arguments pass
     * through unchanged, and the result reaches callback through the matching handler.
     */
    public void subscribeOrUnsubscribe(boolean subscribe, int type, int subType, String userId, int pushState,
                                       String packageName, String token, int packageVersion, ResultCallback callback) {
        if(subscribe) {
            VmcsSubscriptionManager.getInstance().subscribeFromHybrid(type, subType, userId, pushState, packageName,
                    token, packageVersion, (resultCode, result) -> handleSubscribeResult(callback, resultCode, result));
        } else {
            VmcsSubscriptionManager.getInstance().unSubscribeFromHybrid(type, subType, userId, pushState, packageName,
                    token, packageVersion, (resultCode, result) -> handleUnsubscribeResult(callback, resultCode, result));
        }
    }

    private static void handleSubscribeResult(ResultCallback callback, int code, String msg) {
        Logger.debug("VMCSHelper","subscribe: VMCS sdk callback code=" + code + ", msg=" + msg);
        callback.onCallback(code,msg);
    }

    private static void handleUnsubscribeResult(ResultCallback callback, int code, String msg) {
        Logger.debug("VMCSHelper", "unSubscribe: VMCS sdk callback code=" + code + ", msg=" + msg);
        callback.onCallback(code,msg);
    }

    /**
     * Receives the SDK's code and message as delivered; callers interpret the codes.
     */
    public interface ResultCallback {
        void onCallback(int code, String msg);
    }

}
