package org.brivirel.features.service.wxpay;

public class WXPayEntryActivity {
}
