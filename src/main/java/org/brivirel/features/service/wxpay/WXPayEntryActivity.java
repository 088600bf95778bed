package org.brivirel.features.service.wxpay;

/**
 * The web-view apps' WeChat pay entry (WXPayEntryActivities numbers it per launcher slot): the
 * platform's pay entry, which passes the pay result on to the paying app and its launcher slot.
 */
public class WXPayEntryActivity extends com.vivo.hybrid.wxapi.WXPayEntryActivity {
}
