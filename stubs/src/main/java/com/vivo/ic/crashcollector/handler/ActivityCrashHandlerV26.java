// Stand-in for com.vivo.ic.crashcollector.handler.ActivityCrashHandlerV26 of the vendor crash
// collector SDK (the handler for API level 26 and up).
package com.vivo.ic.crashcollector.handler;

public class ActivityCrashHandlerV26 extends ActivityCrashHandler {
}
