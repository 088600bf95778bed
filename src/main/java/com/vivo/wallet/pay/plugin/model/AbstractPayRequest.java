package com.vivo.wallet.pay.plugin.model;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.wallet.pay.plugin.util.ErrorVivoWalletAppException;
import com.vivo.wallet.pay.plugin.util.VivoPayHelper;

/**
 * What every open-platform request carries: the account, the order, the page and how it is shown
 * (webShowType 1 portrait, 2 landscape, 3 and 4 in a new task, 4 keeping the orientation).
 */
public abstract class AbstractPayRequest implements IPayRequest {
    protected String openId;
    protected String userToken;
    protected String reportAppId;
    protected String url;
    protected String outOrderId;
    protected String outAgreementNo;
    protected int webShowType = 1;
    protected boolean jumpH5Cashier;

    @Override
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String getReportAppId() {
        return reportAppId;
    }

    public void setReportAppId(String reportAppId) {
        this.reportAppId = reportAppId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    @Override
    public String getOutAgreementNo() {
        return outAgreementNo;
    }

    public void setOutAgreementNo(String outAgreementNo) {
        this.outAgreementNo = outAgreementNo;
    }

    @Override
    public int getWebShowType() {
        return webShowType;
    }

    public void setWebShowType(int webShowType) {
        this.webShowType = webShowType;
    }

    @Override
    public boolean isJumpH5Cashier() {
        return jumpH5Cashier;
    }

    public void setJumpH5Cashier(boolean jumpH5Cashier) {
        this.jumpH5Cashier = jumpH5Cashier;
    }

    @Override
    public String getIdentityString() {
        return TextUtils.isEmpty(outOrderId) ? outAgreementNo : outOrderId;
    }

    @Override
    public void checkParamValid() throws ErrorVivoWalletAppException {
        if (TextUtils.isEmpty(openId)) {
            throw new ErrorVivoWalletAppException("openId can not be empty");
        }
    }

    @Override
    public void tryToStartPay(Activity activity, IStartPay startPay, int payType) {
        VivoPayHelper.startPay(activity, this, startPay, payType);
    }
}
