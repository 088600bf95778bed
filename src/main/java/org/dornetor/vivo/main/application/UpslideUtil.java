/*
 * Works out once, on a ScheduleWorker task, whether the installed com.vivo.upslide package has a
 * string resource support_hybrid equal to "true", and caches the answer in a static flag.
 * isUpslideSupport only reads that flag, so it reports false until the posted task has run.
 */
package org.dornetor.vivo.main.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.vivo.hybrid.common.ScheduleWorker;

import org.dornetor.sdk.util.SdkLogger;

public class UpslideUtil {

    private static final String TAG = "UpslideUtil";

    /**
     * Volatile because the worker thread writes this flag and other threads read it.
     */
    private static volatile boolean upslideSupported;

    public static boolean isUpslideSupport() {
        return upslideSupported;
    }

    public static void initUpslideSupport(final Application application) {
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = application.createPackageContext(
                            "com.vivo.upslide", Context.CONTEXT_IGNORE_SECURITY);
                    Resources resources = context.getResources();
                    int resId = resources.getIdentifier(
                            "support_hybrid", "string", "com.vivo.upslide");
                    // 已配置且配置值为true时支持
                    if (resId > 0 && "true".equals(resources.getString(resId))) {
                        upslideSupported = true;
                    } else {
                        upslideSupported = false;
                    }
                } catch (Exception e) {
                    // com.vivo.upslide 不存在则捕获此异常
                    SdkLogger.error(TAG, "support_hybrid:" + e);
                    e.printStackTrace();
                }
                SdkLogger.info(TAG, "support_hybrid init:" + upslideSupported);
            }
        });
    }
}
