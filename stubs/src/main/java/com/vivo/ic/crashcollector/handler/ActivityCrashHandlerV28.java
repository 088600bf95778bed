// Stand-in for com.vivo.ic.crashcollector.handler.ActivityCrashHandlerV28 of the vendor crash
// collector SDK (the handler for API level 28 and up).
package com.vivo.ic.crashcollector.handler;

public class ActivityCrashHandlerV28 extends ActivityCrashHandler {
}
