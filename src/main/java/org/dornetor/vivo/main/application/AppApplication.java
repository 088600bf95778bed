package org.dornetor.vivo.main.application;

import org.brivirel.runtime.RuntimeApplication;

/**
 * application入口类
 */
public class AppApplication extends RuntimeApplication {
}
