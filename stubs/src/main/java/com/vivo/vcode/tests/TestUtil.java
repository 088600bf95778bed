// Stand-in for com.vivo.vcode.tests.TestUtil of the vendor data-reporting SDK: the sensitive-log
// test mode is never on in a release.
package com.vivo.vcode.tests;

public class TestUtil {

    public static boolean isLogSensitiveTestMode() {
        return false;
    }
}
