// Stand-in for com.vivo.ic.crashcollector.utils.OnCrashCallBack of the vendor crash collector SDK:
// asked for extra report text when a crash happens.
package com.vivo.ic.crashcollector.utils;

public interface OnCrashCallBack {
    String onCrashCallBack(String crashType, String crashStack, Thread thread);
}
