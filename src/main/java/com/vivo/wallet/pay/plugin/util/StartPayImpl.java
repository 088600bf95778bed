/*
 * Starts a payment for a caller's activity in one of three ways: a native flow that opens a bridge
 * activity in a separate wallet app and binds that app's payment service, an in-process web
 * cashier page, or a plugin web page for discount requests. The native path stores the activity
 * weakly along with the request and pay type, then registers a remote callback once the service
 * connects. The wallet app answers through payEnd, whose parsed result goes to VivoPayTask before
 * the binding is released, while a binder death returns a fixed failure code instead. Failures
 * along the way are reported through reportCashierFailResult with small negative codes, which
 * needs the request and a live activity stored by toPayNative or toPayWeb.
 */
package com.vivo.wallet.pay.plugin.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vivo.wallet.pay.IVivoPay;
import com.vivo.wallet.pay.IVivoPayRemoteServiceCallback;
import com.vivo.wallet.pay.plugin.R;
import com.vivo.wallet.pay.plugin.VivoPayTask;
import com.vivo.wallet.pay.plugin.model.AbstractPayRequest;
import com.vivo.wallet.pay.plugin.model.IPayRequest;
import com.vivo.wallet.pay.plugin.model.IStartPay;
import com.vivo.wallet.pay.plugin.model.OpenPayRequest;
import com.vivo.wallet.pay.plugin.model.PayDiscountRequest;
import com.vivo.wallet.pay.plugin.model.PayRequestInfo;
import com.vivo.wallet.pay.plugin.model.PayResultCodeInfo;
import com.vivo.wallet.pay.plugin.model.PrePayRequest;
import com.vivo.wallet.pay.plugin.model.SignRequest;
import com.vivo.wallet.pay.plugin.model.VCoinRequest;
import com.vivo.wallet.pay.plugin.webview.PayWebActivity;
import com.vivo.wallet.pay.plugin.webview.PluginWebActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one payment at a time: each toPay call overwrites the activity reference and
 * request, so a second call before the first ends replaces the first one's state.
 */
public class StartPayImpl implements IStartPay {
    private static final String TAG = "StartPayImpl";
    /**
     * Set when the service connects and cleared on disconnect or binder death; it stays null until
     * onServiceConnected runs, which is why releaseResources checks it before unlinking.
     */
    private IVivoPay iVivoPay;
    /**
     * Assigned by toPayNative and toPayWeb but not by toPluginWeb; while it is null the identity
     * string is empty and no failure report is sent.
     */
    private IPayRequest mIPayRequest;
    /**
     * Held weakly so the caller's activity can be collected; every path except releaseResources
     * treats a missing activity as "nothing to do" rather than an error.
     */
    private WeakReference<Activity> mWeakReference;
    /**
     * Application context used for bindService, kept so unbinding still works after the activity
     * has been collected; it is set back to null once unbound.
     */
    private Context mAppContext;
    /**
     * Assigned only in toPayNative; reportCashierFailResult sends it with every report.
     */
    private int mPayType;
    /**
     * Handed to the remote service in onServiceConnected; the service invokes these methods over
     * the binder.
     */
    private final IVivoPayRemoteServiceCallback mVivoPayRemoteServiceCallback = new IVivoPayRemoteServiceCallback.Stub() {

        @Override
        public void payEnd(String result) throws RemoteException {
            // A parse error is only logged, so in that case no result reaches VivoPayTask, but the
            // finally block still releases the binding.
            try {
                PayResultCodeInfo response = new Gson().fromJson(result, PayResultCodeInfo.class);
                VivoPayTask.getInstance().returnResult(response);
            } catch (Exception e) {
                Log.e(TAG, "VivoPayTask Gson PayResultCodeInfo JsonSyntaxException error:" + e.getMessage());
            } finally {
                releaseResources();
                Log.i(TAG, "payEnd: releaseResources");
            }
        }

        @Override
        public String getAppPackageName() throws RemoteException {
            // Returns the caller's package name, or an empty string once the activity has been
            // collected.
            if (mWeakReference != null && mWeakReference.get() != null) {
                Activity activity = mWeakReference.get();
                return activity.getPackageName();
            }
            return "";
        }

        @Override
        public String getIdentityContent() throws RemoteException {
            // Same value the bridge activity receives as key_identity_key, so the remote side sees
            // one identity for both the launch and the callback.
            return getIdentityForCallback();
        }

        @Override
        public void startActivity(String className, String activityType) throws RemoteException {

        }


        @Override
        public boolean isHideLoadingScreen() throws RemoteException {
            return false;
        }

    };


    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected sucess");
            // With no interface there is nothing to register, so neither the callback nor the
            // death link is set up.
            iVivoPay = IVivoPay.Stub.asInterface(service);
            if (iVivoPay == null) {
                return;
            }
            try {
                // Callback registration comes first, then process-death registration with a fresh
                // Binder token and the caller's package, then linkToDeath so mDeathRecipient fires
                // if the service process dies.
                iVivoPay.registerCallback(mVivoPayRemoteServiceCallback);
                if (mWeakReference != null && mWeakReference.get() != null) {
                    Activity activity = mWeakReference.get();
                    iVivoPay.registerProcessDeath(new Binder(), activity.getPackageName());
                }
                iVivoPay.asBinder().linkToDeath(mDeathRecipient, 0);
                Log.i(TAG, "registerCallback sucess");
            } catch (RemoteException e) {
                Log.e(TAG, "onServiceConnected:" + e.getMessage());
                // -2 marks a failed registration; the service stays bound until releaseResources
                // runs.
                reportCashierFailResult(-2);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only drops the proxy; the failure result for a dead service process comes from
            // mDeathRecipient.
            iVivoPay = null;
        }
    };
    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "VivoPayTask into DeathRecipient binderDied");
            // Unlinks and clears the proxy first so the releaseResources call below skips a second
            // unlink on this dead binder.
            if (iVivoPay != null) {
                iVivoPay.asBinder().unlinkToDeath(mDeathRecipient, 0);
                iVivoPay = null;
            }
            // 20006 is the result code returned when the service dies; -1 is then reported and the
            // binding released.
            PayResultCodeInfo response = new PayResultCodeInfo(20006, "vivowallet service DeathRecipient", "");
            VivoPayTask.getInstance().returnResult(response);
            reportCashierFailResult(-1);
            releaseResources();
        }
    };


    /**
     * Finds services answering the SDK action, keeps the one in the package chosen by packageType
     * (1 selects the alternate package, any other value the default) and binds it explicitly
     * through the application context. No matching service reports -6; bindService returning false
     * reports -3.
     */
    private void bindService(int packageType) throws ErrorVivoWalletAppException {
        Log.i(TAG, "bindService: ");
        if (mWeakReference == null) {
            return;
        }
        Activity activity = mWeakReference.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent("com.vivo.wallet.pay.sdkservice");
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent, 0);
        if (resolveInfo == null) {
            Log.e(TAG, "resolveInfo is null");
            reportCashierFailResult(-6);
            return;
        }
        String pkgName = "com.vivo.wallet";
        if (packageType == 1) {
            pkgName = "com.vivo.pay";
        }
        ResolveInfo serviceInfo = null;
        // If the chosen package declares several matching services, the last one in the list wins
        // because the loop does not stop.
        for (ResolveInfo info : resolveInfo) {
            if (pkgName.equals(info.serviceInfo.packageName)) {
                serviceInfo = info;
            }
        }
        if (serviceInfo == null) {
            Log.e(TAG, "serviceInfo is null");
            reportCashierFailResult(-6);
            return;
        }
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);
        // Copying the implicit intent and setting the component makes it explicit, which Android
        // requires for bindService since Android 5.0.
        Intent i = new Intent(intent);
        i.setComponent(component);
        // Stored so releaseResources can unbind from the same context even after the activity is
        // gone.
        mAppContext = activity.getApplicationContext();
        boolean canRes = mAppContext.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!canRes) {
            reportCashierFailResult(-3);
        }

    }

    /**
     * True only when the pay way code is ALIPAY_CONTRACT, the checked package reports a version of
     * 0 or less, and payType is 7 or 4.
     */
    private boolean checkAlipayUnInstall(Activity activity, PrePayRequest prePayRequest, int payType) {
        return "ALIPAY_CONTRACT".equals(prePayRequest.getPayWayCode()) && SdkUtils.getInstalledAppVersion(activity, "com.eg.android.AlipayGphone") <= 0 && (payType == 7 || payType == 4);
    }

    /**
     * Only PrePayRequest is checked; any other request type passes. On a rejection a toast is
     * shown and result 20008 is returned to VivoPayTask before toPayWeb stores any state.
     */
    private boolean checkAppSupport(Activity activity, IPayRequest payRequest, int payType) {
        if (payRequest instanceof PrePayRequest) {
            PrePayRequest prePayRequest = (PrePayRequest) payRequest;
            if (checkAlipayUnInstall(activity, prePayRequest, payType)) {
                Log.i(TAG, "checkAppSupport alipay is not installed");
                Toast.makeText(activity, R.string.pay_plugin_uninstall_alipay, Toast.LENGTH_SHORT).show();
                VivoPayTask.getInstance().returnResult(new PayResultCodeInfo(20008, "unInstall alipay app", ""));
                return false;
            }
            if (checkWetChatUnInstall(activity, prePayRequest, payType)) {
                Log.i(TAG, "checkAppSupport wetchat is not installed");
                Toast.makeText(activity, R.string.pay_plugin_uninstall_wetchat, Toast.LENGTH_SHORT).show();
                VivoPayTask.getInstance().returnResult(new PayResultCodeInfo(20008, "unInstall wetchat app", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Same shape as checkAlipayUnInstall but for WECHAT_CONTRACT, and only when payType is 4.
     */
    private boolean checkWetChatUnInstall(Activity activity, PrePayRequest prePayRequest, int payType) {
        return "WECHAT_CONTRACT".equals(prePayRequest.getPayWayCode()) && SdkUtils.getInstalledAppVersion(activity, "com.tencent.mm") <= 0 && payType == 4;
    }

    /**
     * For package "com.example.app" and identity string "abc" this gives "com.example.app_abc"; it
     * is empty when the activity is collected or no request is stored.
     */
    private String getIdentityForCallback() {
        if (mWeakReference == null) {
            return "";
        }
        final Activity currentActivity = mWeakReference.get();
        if (currentActivity == null || mIPayRequest == null) {
            return "";
        }
        String packageName = currentActivity.getPackageName();
        return packageName + "_" + mIPayRequest.getIdentityString();
    }

    /**
     * Targets the bridge activity by explicit component in the package chosen as in bindService.
     * The request travels as Gson JSON under prepayparam, together with the identity string, the
     * fixed SDK version 2325, the pay type, the click time in milliseconds and the caller's
     * package.
     */
    private void startBridgeActivity(int packageType, IPayRequest payRequest, int payType) {
        if (mWeakReference == null) {
            return;
        }
        final Activity activity = mWeakReference.get();
        if (!SdkUtils.checkActivityValid(activity)) {
            Log.e(TAG, "method startBridgeActivity find activity is null");
            return;
        }
        String pkgName = "com.vivo.wallet";
        if (packageType == 1) {
            pkgName = "com.vivo.pay";
        }
        Intent intent = new Intent();
        intent.setAction("com.wallet.pay.sdkbrige");
        intent.setComponent(new ComponentName(pkgName, "com.vivo.wallet.pay.plugin.SdkPreActivityForLoginCheck"));


        // Only OpenPayRequest is flagged here; toPayWeb also flags SignRequest and PrePayRequest.
        if (payRequest instanceof OpenPayRequest) {
            intent.putExtra("isopenpay", true);
        }
        String requestStr = new Gson().toJson(payRequest);
        intent.putExtra("prepayparam", requestStr);
        intent.putExtra("key_identity_key", getIdentityForCallback());
        intent.putExtra("sdkversion", 2325);
        intent.putExtra("payType", payType);
        intent.putExtra("sdkclicktime", System.currentTimeMillis());
        intent.putExtra("thirdapppackagename", activity.getPackageName());
        try {
            // Any exception from the launch, such as ActivityNotFoundException when the target app
            // is absent, is caught and reported as -5.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            reportCashierFailResult(-5);
        }
        Log.i(TAG, "startBridgeActivity: ");
    }

    @Override
    public void releaseResources() {
        if (mWeakReference == null) {
            return;
        }
        Activity activity = mWeakReference.get();
        // Once the reference and the stored context are cleared below, later calls return here, so
        // payEnd and binderDied together unbind only once.
        if (activity == null && mAppContext == null) {
            return;
        }
        // A service that never connected has no death link, so unlinking is skipped.
        if (iVivoPay != null) {
            iVivoPay.asBinder().unlinkToDeath(mDeathRecipient, 0);
        }
        // Uses the activity's application context when bindService never stored one.
        Context appContext = mAppContext != null ? mAppContext : activity.getApplicationContext();
        mAppContext = null;
        appContext.unbindService(serviceConnection);
        // Clearing the reference makes later reports, identity lookups and the package-name
        // callback return early or empty.
        mWeakReference.clear();
    }

    /**
     * Needs a stored request and a valid activity, otherwise nothing is sent. Codes used in this
     * class: -1 service death, -2 registration failure, -3 bind refused, -4 bind exception, -5
     * launch failure, -6 no matching service.
     */
    public void reportCashierFailResult(int errorCode) {
        if (mWeakReference == null || mIPayRequest == null) {
            return;
        }
        final Activity activity = mWeakReference.get();
        if (!SdkUtils.checkActivityValid(activity)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("error_code", String.valueOf(errorCode));
        map.put("out_orderid", mIPayRequest.getOutOrderId());
        map.put("out_agreement_no", mIPayRequest.getOutAgreementNo());
        ReportUtils.reportCashierData(activity, mIPayRequest.getOpenId(), "00187|033", mPayType, mIPayRequest.getReportAppId(), map);
    }

    @Override
    public void toPayNative(final Activity activity, int packageType, IPayRequest iPayRequest, int payType) {
        // State is stored first because startBridgeActivity and bindService read the reference and
        // reportCashierFailResult reads the request.
        mWeakReference = new WeakReference<Activity>(activity);
        this.mIPayRequest = iPayRequest;
        this.mPayType = payType;
        final int outType = payType;
        // Pay type 5 keeps the request's own URL; any other type gets the cashier URL.
        if (outType != 5) {
            iPayRequest.setUrl(SdkUtils.getCashierUrl(activity));
        }
        // The launch catches its own failures, so binding is attempted even when the bridge
        // activity could not start.
        startBridgeActivity(packageType, iPayRequest, payType);
        try {
            this.bindService(packageType);
            Log.e(TAG, "bindService");
        } catch (ErrorVivoWalletAppException e) {
            Log.e(TAG, e.getMessage());
            String content = "bind service failed:" + e.getMessage();
            PayResultCodeInfo response = new PayResultCodeInfo(20005, content, "");
            VivoPayTask.getInstance().returnResult(response);
            reportCashierFailResult(-4);
            releaseResources();
        }
    }

    @Override
    public void toPayWeb(Activity activity, IPayRequest iPayRequest, int payType) {
        // The check runs before any state is stored, so a rejected request leaves earlier fields
        // untouched.
        if (!checkAppSupport(activity, iPayRequest, payType)) {
            Log.i(TAG, "toPayWeb checkAppSupport return");
            return;
        }
        mWeakReference = new WeakReference<Activity>(activity);
        this.mIPayRequest = iPayRequest;
        boolean isVCoinRequest = iPayRequest instanceof VCoinRequest;
        // VCoin requests keep their own URL
        if (!isVCoinRequest) {
            iPayRequest.setUrl(SdkUtils.getCashierUrl(activity));
        }
        Intent intent = new Intent(activity, PayWebActivity.class);
        // VCoin requests open the web activity as type 2 and return here; every other request
        // continues and opens it as type 1.
        if (isVCoinRequest) {
            intent.putExtra("key_pay_webactivity_type", 2);
            intent.putExtra("key_pay_request_info", (VCoinRequest) iPayRequest);
            intent.putExtra("key_pay_tye_info", payType);
            int screenShowType = iPayRequest.getWebShowType();
            intent.putExtra("screenShowType", screenShowType);
            // Show types 2, 3 and 4 start the page in a new task; any other value keeps it in the
            // caller's task.
            if (screenShowType == 2 || screenShowType == 3 || screenShowType == 4) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
            return;
        }
        if (iPayRequest instanceof PayRequestInfo) {
            intent.putExtra("key_pay_request_info", (PayRequestInfo) iPayRequest);
        } else if (iPayRequest instanceof OpenPayRequest) {
            intent.putExtra("key_pay_request_info", (OpenPayRequest) iPayRequest);
            intent.putExtra("isopenpay", true);
        } else if (iPayRequest instanceof SignRequest) {
            intent.putExtra("key_pay_request_info", (SignRequest) iPayRequest);
            intent.putExtra("isopenpay", true);
        } else if (iPayRequest instanceof PrePayRequest) {
            intent.putExtra("key_pay_request_info", (PrePayRequest) iPayRequest);
            intent.putExtra("isopenpay", true);
        }
        // The show type is read only for AbstractPayRequest, so other request types send no
        // screenShowType.
        if (iPayRequest instanceof AbstractPayRequest) {
            int screenShowType = ((AbstractPayRequest) iPayRequest).getWebShowType();
            Log.i(TAG, "web show Type:" + screenShowType);
            intent.putExtra("screenShowType", screenShowType);
            if (screenShowType == 2 || screenShowType == 3 || screenShowType == 4) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        intent.putExtra("key_pay_webactivity_type", 1);
        intent.putExtra("key_pay_tye_info", payType);
        activity.startActivity(intent);
        Log.d(TAG, "startWebActivity");
    }

    @Override
    public void toPluginWeb(Activity activity, boolean showClose, boolean showRight, IPayRequest iPayRequest) {
        // Only the activity is stored, not the request, and nothing is launched unless the request
        // is a PayDiscountRequest.
        mWeakReference = new WeakReference<Activity>(activity);
        Intent intent = new Intent(activity, PluginWebActivity.class);
        if (iPayRequest instanceof PayDiscountRequest) {
            intent.putExtra("key_pay_request_info", (PayDiscountRequest) iPayRequest);
            // showClose is passed as key_is_payment_show and showRight as key_is_discount_show.
            intent.putExtra("key_is_payment_show", showClose);
            intent.putExtra("key_is_discount_show", showRight);
            activity.startActivity(intent);
            Log.d(TAG, "startPluginWebActivity");
        }
    }
}
