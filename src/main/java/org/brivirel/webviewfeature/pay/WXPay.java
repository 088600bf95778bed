package org.brivirel.webviewfeature.pay;

public class WXPay {
}
