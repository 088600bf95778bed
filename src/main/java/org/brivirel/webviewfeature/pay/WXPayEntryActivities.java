/*
 * Declares five empty subclasses of WXPayEntryActivity, each a distinct class that keeps the
 * parent's behavior unchanged and adds nothing of its own.
 */
package org.brivirel.webviewfeature.pay;

import org.brivirel.features.service.wxpay.WXPayEntryActivity;

public class WXPayEntryActivities {
    public static class WXPayEntryActivity0 extends WXPayEntryActivity {}
    public static class WXPayEntryActivity1 extends WXPayEntryActivity {}
    public static class WXPayEntryActivity2 extends WXPayEntryActivity {}
    public static class WXPayEntryActivity3 extends WXPayEntryActivity {}
    public static class WXPayEntryActivity4 extends WXPayEntryActivity {}
}
