// Stand-in for com.vivo.ic.crashcollector.handler.ActivityCrashHandlerV24 of the vendor crash
// collector SDK (the handler for API level 24 and up).
package com.vivo.ic.crashcollector.handler;

public class ActivityCrashHandlerV24 extends ActivityCrashHandler {
}
