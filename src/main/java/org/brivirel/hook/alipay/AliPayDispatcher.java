package org.brivirel.hook.alipay;

public class AliPayDispatcher {
}
