// Stand-in for com.vivo.ic.crashcollector.handler.ActivityCrashHandlerV21 of the vendor crash
// collector SDK (the handler for API level 21 and up).
package com.vivo.ic.crashcollector.handler;

public class ActivityCrashHandlerV21 extends ActivityCrashHandler {
}
