package org.brivirel.features.service.wxpay.adapter;

/**
 * The WeChat pay feature (service.wxpay) as the platform's quick-app adapter
 * (com.vivo.hybrid.adapter.wxpay.WXPay) extends it: the web-view apps' WXPay, whose H5 and app
 * pay checks (c, d) and app pay (payInWeChatApp) the adapter narrows with its server switches and
 * blacklist.
 */
public class WXPayAdapter extends org.brivirel.webviewfeature.pay.WXPay {
}
