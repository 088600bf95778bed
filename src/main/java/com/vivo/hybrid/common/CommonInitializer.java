package com.vivo.hybrid.common;

import android.app.Application;

/**
 * 公共模块初始化：记录应用，供公共模块通过 HybridContext 取用
 */
public class CommonInitializer {

    private CommonInitializer() {
    }

    public static void init(Application application) {
        HybridContext.setApplication(application);
    }
}
