package com.vivo.wallet.pay.plugin.model;

import android.app.Activity;

/**
 * The ways a request is started: the wallet app's cashier, the H5 cashier page, or the discount page.
 */
public interface IStartPay {
    void toPayNative(Activity activity, int packageType, IPayRequest iPayRequest, int payType);

    void toPayWeb(Activity activity, IPayRequest iPayRequest, int payType);

    void toPluginWeb(Activity activity, boolean showClose, boolean showRight, IPayRequest iPayRequest);

    void releaseResources();
}
