package com.vivo.wallet.pay.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vivo.wallet.pay.plugin.model.IPayRequest;
import com.vivo.wallet.pay.plugin.model.IStartPay;
import com.vivo.wallet.pay.plugin.model.PrePayRequest;

/**
 * Chooses between the wallet app's (or pay app's) cashier and the H5 cashier for a request.
 * payType: 1 pay, 2 sign, 3 prePay, 4 preSign, 5 vCoinRecharge, 6 onlySign, 7 preOnlySign,
 * 8 signBeforePay.
 */
public class VivoPayHelper {
    private static final String TAG = "VivoPayHelper";

    /**
     * A pre-pay that is not sent to the H5 cashier needs a wallet or pay app that takes pre-pays.
     */
    public static void checkPrePayWalletSupport(Activity activity, IPayRequest payRequest)
            throws ErrorVivoWalletAppException {
        if (!(payRequest instanceof PrePayRequest) || payRequest.isJumpH5Cashier() || activity == null) {
            return;
        }
        if (!SdkUtils.isAppSupportPrePay(activity, true) && !SdkUtils.isAppSupportPrePay(activity, false)) {
            throw new ErrorVivoWalletAppException("wallet app does not support prePay");
        }
    }

    /**
     * The installed wallet (packageType 0) or else the pay app (packageType 1) takes the request
     * when it declares the pay type; otherwise the H5 cashier does.
     */
    public static void startPay(Activity activity, IPayRequest payRequest, IStartPay startPay, int payType) {
        boolean isVivoWallet = SdkUtils.getWalletVersionCode(activity) > 0;
        if ((isVivoWallet || SdkUtils.isNeedUsePayApk(activity))
                && isNativeSupport(activity, isVivoWallet, payType)) {
            Log.i(TAG, "start native pay " + payType);
            startPay.toPayNative(activity, isVivoWallet ? 0 : 1, payRequest, payType);
        } else {
            Log.i(TAG, "start web pay " + payType);
            startPay.toPayWeb(activity, payRequest, payType);
        }
    }

    private static boolean isNativeSupport(Context context, boolean isVivoWallet, int payType) {
        switch (payType) {
            case 2:
                return SdkUtils.isAppSupportSign(context, isVivoWallet);
            case 3:
            case 4:
                return SdkUtils.isAppSupportPrePay(context, isVivoWallet);
            case 5:
                return SdkUtils.isSupportNativeVcoin(context, isVivoWallet);
            case 6:
            case 7:
                return SdkUtils.isAppSupportSignOnly(context, isVivoWallet);
            case 8:
                return SdkUtils.isAppSupportSignBeforePay(context, isVivoWallet);
            default:
                return SdkUtils.isAppSupportOpenPay(context, isVivoWallet);
        }
    }
}
