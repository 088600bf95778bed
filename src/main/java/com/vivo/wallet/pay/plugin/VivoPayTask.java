/*
 * Entry point for wallet payment, signing, recharge and discount queries, which also routes their
 * results back to callers. Every public pay variant funnels into the four-argument pay with a
 * fixed type code. That method validates the request, reports it, stores the caller's callback,
 * and starts the flow through StartPayImpl, either via the H5 cashier or through the request's own
 * start path. Results come back through returnResult or returnPayDiscountInfo, which invoke the
 * one stored callback and then clear it. Only one pending callback of each kind is held, on a
 * single instance created lazily by a holder class.
 */
package com.vivo.wallet.pay.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.wallet.pay.plugin.model.IPayRequest;
import com.vivo.wallet.pay.plugin.model.PayDiscountInfo;
import com.vivo.wallet.pay.plugin.model.PayDiscountRequest;
import com.vivo.wallet.pay.plugin.model.PayResultCodeInfo;
import com.vivo.wallet.pay.plugin.model.VCoinRequest;
import com.vivo.wallet.pay.plugin.util.ClickUtils;
import com.vivo.wallet.pay.plugin.util.ErrorVivoWalletAppException;
import com.vivo.wallet.pay.plugin.util.LoadWebInfoHelper;
import com.vivo.wallet.pay.plugin.util.ReportUtils;
import com.vivo.wallet.pay.plugin.util.SdkUtils;
import com.vivo.wallet.pay.plugin.util.StartPayImpl;
import com.vivo.wallet.pay.plugin.util.VivoPayHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包支付相关对外接口类
 */

public class VivoPayTask {
    public static final String TAG = "VivoPayTask";
    /**
     * One StartPayImpl is shared by every request made through the singleton.
     */
    private final StartPayImpl payImpl = new StartPayImpl();
    /**
     * Holds only the latest pay callback. A new pay call that gets past validation replaces any
     * earlier callback that has not been answered yet.
     */
    private VivoPayResult pendingResult;
    private VivoPayDiscountResult pendingDiscountResult;

    private VivoPayTask() {

    }

    /**
     * 获取钱包支付sdk的实例
     * @return 钱包支付sdk的实例
     */
    public static VivoPayTask getInstance() {
        // The holder class is initialized on first access, so the instance is created lazily and
        // only once, under JVM class-initialization locking.
        return VivoPayHolder.INSTANCE;
    }

    /**
     * 获取H5CashInfo
     *
     * @param activity 当前activity
     */
    public void getH5CashierInfo(Context activity) {
        LoadWebInfoHelper.getInstance().startLoadH5CashierInfo(activity);
    }

    /**
     * 钱包支付接口
     *
     * @param activity       当前activity
     * @param payRequestInfo 支付请求信息
     * @param vivoPayResult  支付回调结果
     * @throws ErrorVivoWalletAppException 请求支付异常Exception
     */
    public void pay(Activity activity, IPayRequest payRequestInfo, VivoPayResult vivoPayResult)
            throws ErrorVivoWalletAppException {
        // Type codes passed to pay: 1 here, 8 for signBeforePay, 7 for preOnlySign, 2 for sign, 6
        // for onlySign, 3 for prePay, 4 for preSign and 5 for vCoinRecharge.
        pay(activity, payRequestInfo, vivoPayResult, 1);
    }

    /**
     * 签约发起支付
     *
     * @param activity       当前activity
     * @param payRequestInfo 支付请求信息
     * @param vivoPayResult  支付回调结果
     * @throws ErrorVivoWalletAppException 请求支付异常Exception
     */
    public void signBeforePay(Activity activity, IPayRequest payRequestInfo, VivoPayResult vivoPayResult)
            throws ErrorVivoWalletAppException {
        pay(activity, payRequestInfo, vivoPayResult, 8);
    }

    /**
     * 预签约
     *
     * @param activity       当前activity
     * @param payRequestInfo 支付请求信息
     * @param vivoPayResult  支付回调结果
     * @throws ErrorVivoWalletAppException 请求支付异常Exception
     */
    public void preOnlySign(Activity activity, IPayRequest payRequestInfo, VivoPayResult vivoPayResult)
            throws ErrorVivoWalletAppException {
        pay(activity, payRequestInfo, vivoPayResult, 7);
    }

    /**
     * 签约
     *
     * @param activity       当前activity
     * @param payRequestInfo 支付请求信息
     * @param vivoPayResult  支付回调结果
     * @throws ErrorVivoWalletAppException 请求支付异常Exception
     */
    public void sign(Activity activity, IPayRequest payRequestInfo, VivoPayResult vivoPayResult)
            throws ErrorVivoWalletAppException {
        pay(activity, payRequestInfo, vivoPayResult, 2);
    }

    /**
     * 仅签约
     *
     * @param activity       当前activity
     * @param payRequestInfo 支付请求信息
     * @param vivoPayResult  支付回调结果
     * @throws ErrorVivoWalletAppException 请求支付异常Exception
     */
    public void onlySign(Activity activity, IPayRequest payRequestInfo, VivoPayResult vivoPayResult)
            throws ErrorVivoWalletAppException {
        pay(activity, payRequestInfo, vivoPayResult, 6);
    }

    /**
     * 预支付
     *
     * @param activity       当前activity
     * @param payRequestInfo 支付请求信息
     * @param vivoPayResult  支付回调结果
     * @throws ErrorVivoWalletAppException 请求支付异常Exception
     */
    public void prePay(Activity activity, IPayRequest payRequestInfo, VivoPayResult vivoPayResult)
            throws ErrorVivoWalletAppException {
        // Runs ahead of pay, so it sees the request before pay's null check and fast-click filter.
        VivoPayHelper.checkPrePayWalletSupport(activity, payRequestInfo);
        pay(activity, payRequestInfo, vivoPayResult, 3);
    }

    /**
     * 预签约
     *
     * @param activity       当前activity
     * @param payRequestInfo 支付请求信息
     * @param vivoPayResult  支付回调结果
     * @throws ErrorVivoWalletAppException 请求支付异常Exception
     */
    public void preSign(Activity activity, IPayRequest payRequestInfo, VivoPayResult vivoPayResult)
            throws ErrorVivoWalletAppException {
        pay(activity, payRequestInfo, vivoPayResult, 4);
    }

    /**
     * V币充值
     *
     * @param activity       当前activity
     * @param payRequestInfo 支付请求信息
     * @param vivoPayResult  支付回调结果
     * @throws ErrorVivoWalletAppException 请求支付异常Exception
     */
    public void vCoinRecharge(Activity activity, VCoinRequest payRequestInfo, VivoPayResult vivoPayResult)
            throws ErrorVivoWalletAppException {
        pay(activity, payRequestInfo, vivoPayResult, 5);
    }

    public void pay(Activity activity, IPayRequest payRequestInfo, VivoPayResult vivoPayResult, int type)
            throws ErrorVivoWalletAppException {
        // A null request throws. When ClickUtils.isFastClick is true or the activity is invalid,
        // the method returns silently and never invokes the callback.
        if (payRequestInfo == null) {
            throw new ErrorVivoWalletAppException("payRequestInfo can not be null,please init pay request info");
        } else if (ClickUtils.isFastClick()) {
            Log.i(TAG, "pay click fast!:" + type);
            return;
        } else if (!SdkUtils.checkActivityValid(activity)) {
            Log.i(TAG, "activity is finishing or destroy");
            return;
        }
        LoadWebInfoHelper.getInstance().startLoadConfigInfoWhenPay(activity);
        Map<String, String> map = new HashMap<>();
        map.put("out_orderid", payRequestInfo.getOutOrderId());
        map.put("out_agreement_no", payRequestInfo.getOutAgreementNo());
        // The report is sent before validation, so a request that then fails checkParamValid is
        // still reported.
        ReportUtils.reportCashierData(activity, payRequestInfo.getOpenId(), "00186|033",
                type, payRequestInfo.getReportAppId(), map);
        try {
            payRequestInfo.checkParamValid();
        } catch (ErrorVivoWalletAppException errorPayRequestInfoParams) {
            // The failure is reported with -7 and the exception is rethrown. pendingResult is left
            // unchanged, so no callback is stored for a rejected request.
            payImpl.reportCashierFailResult(-7);
            throw errorPayRequestInfoParams;
        }
        Log.i(TAG, "start pay payRequestInfo");
        // Stored before the flow starts so that a result delivered through returnResult reaches
        // this caller.
        pendingResult = vivoPayResult;
        // When isJumpH5Cashier is true, the web cashier is used. Otherwise the request object
        // decides how to start through payImpl.
        if (payRequestInfo.isJumpH5Cashier()) {
            payImpl.toPayWeb(activity, payRequestInfo, type);
        } else {
            payRequestInfo.tryToStartPay(activity, payImpl, type);
        }
    }

    /**
     * 查询支付优惠信息接口
     *
     * @param activity        当前activity
     * @param isProductDetail 是否是商品详情页
     * @param isCacheIfAny    如果有缓存是否直接使用缓存
     * @param payDiscountRequest           查询支付优惠信息
     * @param payDiscountResult 查询结果回调
     */
    public void requestPayDiscountInfo(Activity activity, boolean isProductDetail, boolean isCacheIfAny, PayDiscountRequest payDiscountRequest, VivoPayDiscountResult payDiscountResult)
            throws ErrorVivoWalletAppException {
        // The throttle applies only when isProductDetail is false and isCacheIfAny is true. In
        // every other combination, a fast repeat still goes through.
        if (ClickUtils.isFastClick() && !isProductDetail && isCacheIfAny) {
            //商品详情页，有缓存时，不做频繁点击处理
            Log.i(TAG, "request fast!:");
            return;
        }
        if (!SdkUtils.checkActivityValid(activity)) {
            Log.i(TAG, "activity is finishing or destroy");
            return;
        }

        // A missing package name or version code is filled in from the activity before validation,
        // so checkParamValid sees the filled values.
        if (TextUtils.isEmpty(payDiscountRequest.getPkgName())
                || TextUtils.isEmpty(payDiscountRequest.getAppVerCode())) {
            payDiscountRequest.initPackageInfo(activity);
        }
        if (!isCacheIfAny && !isProductDetail) {
            //每次都需要查询支付优惠信息的时候，才也需要传递包名
            if (payDiscountRequest.getRequestList() != null && payDiscountRequest.getRequestList().size() > 1) {
                for (PayDiscountRequest rq : payDiscountRequest.getRequestList()) {
                    rq.setPkgName(payDiscountRequest.getPkgName());
                    rq.setAppVerCode(payDiscountRequest.getAppVerCode());
                }
            }
        }
        // Unlike pay, a validation failure here throws without any failure report, and the earlier
        // discount callback stays in place.
        payDiscountRequest.checkParamValid();

        Log.i(TAG, "start requestPayDiscountInfo");
        // Only one discount callback is kept, so a second request made before the answer arrives
        // replaces the first.
        pendingDiscountResult = payDiscountResult;
        payImpl.toPluginWeb(activity, isProductDetail, isCacheIfAny, payDiscountRequest);
    }

    /**
     * Invokes the stored discount callback at most once and then clears it. A call with nothing
     * pending does nothing.
     */
    public void returnPayDiscountInfo(PayDiscountInfo payDiscountInfo) {
        if (pendingDiscountResult != null) {
            pendingDiscountResult.getPayDiscountInfo(payDiscountInfo);
        }
        pendingDiscountResult = null;
    }

    /**
     * Follows the same one-shot rule as returnPayDiscountInfo, applied to the pay callback.
     */
    public void returnResult(PayResultCodeInfo payResultCodeInfo) {
        if (pendingResult != null) {
            pendingResult.getPayResultInfo(payResultCodeInfo);
        }
        pendingResult = null;
    }

    private static class VivoPayHolder {
        private static final VivoPayTask INSTANCE = new VivoPayTask();
    }

    /**
     * 支付结果回调接口
     */
    public interface VivoPayResult {
        void getPayResultInfo(PayResultCodeInfo payResultCodeInfo);

    }

    public interface VivoPayDiscountResult {
        void getPayDiscountInfo(PayDiscountInfo payDiscountInfo);
    }
}
