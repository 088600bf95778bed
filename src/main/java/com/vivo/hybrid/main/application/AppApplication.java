package com.vivo.hybrid.main.application;

import org.brivirel.runtime.RuntimeApplication;

/**
 * application入口类 of the quick app (Launcher) processes: the runtime application, whose
 * platform runtime (AppRuntime) sets the process up.
 */
public class AppApplication extends RuntimeApplication {
}
