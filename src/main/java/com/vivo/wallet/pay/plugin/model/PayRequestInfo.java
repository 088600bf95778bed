package com.vivo.wallet.pay.plugin.model;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.wallet.pay.plugin.util.ErrorVivoWalletAppException;
import com.vivo.wallet.pay.plugin.util.VivoPayHelper;

import java.io.Serializable;

/**
 * A merchant's signed order for the cashier (Serializable: the cashier page reads it so).
 * extInfo holds further "key=value&..." pairs such as expiredTime and tradeType.
 */
public class PayRequestInfo implements IPayRequest, Serializable {
    private static final long serialVersionUID = 1L;

    private String openId;
    private String userToken;
    private String reportAppId;
    private String url;
    private int webShowType = 1;
    private boolean jumpH5Cashier;
    private String appId;
    private String signData;
    private String signType;
    private String notifyUrl;
    private String extInfo;
    private String commodityType;
    private String outTradeOrderNo;
    private String productDesc;
    private String amount;
    private String productId;
    private String source;
    private String enablePayCoupon;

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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(String commodityType) {
        this.commodityType = commodityType;
    }

    public String getOutTradeOrderNo() {
        return outTradeOrderNo;
    }

    public void setOutTradeOrderNo(String outTradeOrderNo) {
        this.outTradeOrderNo = outTradeOrderNo;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEnablePayCoupon() {
        return enablePayCoupon;
    }

    public void setEnablePayCoupon(String enablePayCoupon) {
        this.enablePayCoupon = enablePayCoupon;
    }

    @Override
    public String getOutOrderId() {
        return outTradeOrderNo;
    }

    @Override
    public String getOutAgreementNo() {
        return "";
    }

    @Override
    public String getIdentityString() {
        return outTradeOrderNo;
    }

    @Override
    public void checkParamValid() throws ErrorVivoWalletAppException {
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(signData)
                || TextUtils.isEmpty(outTradeOrderNo) || TextUtils.isEmpty(amount)) {
            throw new ErrorVivoWalletAppException("openId, appId, signData, outTradeOrderNo and amount can not be empty");
        }
    }

    @Override
    public void tryToStartPay(Activity activity, IStartPay startPay, int payType) {
        VivoPayHelper.startPay(activity, this, startPay, payType);
    }
}
