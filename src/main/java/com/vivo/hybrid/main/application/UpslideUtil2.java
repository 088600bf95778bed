/*
 * Reads once, on a worker thread, whether the upslide package declares hybrid support, and keeps
 * the answer in a static flag that RunningAppUtils checks.
 */
package com.vivo.hybrid.main.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.log.Logger;

public class UpslideUtil2 {

    /**
     * Stays false until the posted task sets it, and also when the lookup fails.
     */
    private static boolean supportHybrid;

    public static boolean isSupportHybrid() {
        return supportHybrid;
    }

    public static void init(Application application) {
        final Application app = application;
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Context upslideContext = app.createPackageContext("com.vivo.upslide",
                            Context.CONTEXT_IGNORE_SECURITY);
                    Resources resource = upslideContext.getResources();
                    int resId = resource.getIdentifier("support_hybrid", "string", "com.vivo.upslide");
                    // True only when a string resource named "support_hybrid" exists in that
                    // package and equals "true"; a missing package throws and is logged, leaving
                    // the flag false.
                    supportHybrid = resId > 0 && "true".equals(resource.getString(resId));
                } catch (Exception e) {
                    Logger.error("UpslideUtil", "support_hybrid:" + e);
                    e.printStackTrace();
                }
                Logger.info("UpslideUtil", "support_hybrid init:" + supportHybrid);
            }
        });
    }

}
