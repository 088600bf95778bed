package com.vivo.wallet.pay.plugin.model;

import android.app.Activity;

import com.vivo.wallet.pay.plugin.util.ErrorVivoWalletAppException;

/**
 * A request that VivoPayTask hands to the wallet: checked, reported and started through itself.
 */
public interface IPayRequest {
    String getOutOrderId();

    String getOutAgreementNo();

    String getOpenId();

    String getReportAppId();

    String getIdentityString();

    int getWebShowType();

    boolean isJumpH5Cashier();

    void setUrl(String url);

    void checkParamValid() throws ErrorVivoWalletAppException;

    void tryToStartPay(Activity activity, IStartPay startPay, int payType);
}
