// Stand-in for com.vivo.ic.crashcollector.handler.ActivityCrashHandlerV15 of the vendor crash
// collector SDK (the handler for API level 15 and up).
package com.vivo.ic.crashcollector.handler;

public class ActivityCrashHandlerV15 extends ActivityCrashHandler {
}
