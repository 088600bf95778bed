package org.brivirel.features.service.wxpay.adapter;

public class WXPayAdapter {
}
