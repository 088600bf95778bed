/*
 * Static helpers for app cache tasks. clearAppCache removes the package's task through
 * CacheTaskManager and then broadcasts the given status. The broadcast carries status, type and
 * package name and is addressed to a single receiving package. reportPreCacheResult logs and
 * forwards a result to PreCacheReporter. The class extends Response only through a protected
 * constructor that passes nulls.
 */
package org.dornetor.vivo.main.response;

import android.content.Context;
import android.content.Intent;

import com.vivo.hybrid.main.remote.response.Response;
import com.vivo.hybrid.main.storage.CacheTask;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.manager.CacheService;
import org.dornetor.vivo.main.manager.CacheTaskManager;
import org.dornetor.vivo.main.manager.PreCacheReporter;

public class CacheAppResponse2 extends Response {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    public static class ResponseClassNames {
        /**
         * The class names are exposed as strings, so callers can refer to them by name.
         */
        public static final String hybridMainClassName = CacheTask.class.getName();
        public static final String cacheServiceClassName = CacheService.class.getName();
    }

    public static void clearAppCache(Context context, String pkg, int cacheType, int status) {
        CacheTaskManager.removeTask(context, pkg);
        sendCacheStatusBroadcast(context, pkg, cacheType, status);
        Map<String,com.vivo.hybrid.main.storage.CacheTask> map = CacheTaskManager.getTasks(context);
        if(map != null){
        map.size();}
    }

    public static void sendCacheStatusBroadcast(Context context, String pkg, int cacheType, int status) {
        SdkLogger.debug("CacheAppResponse", "Send cache result, status:" + status);
        Intent intent = new Intent();
        intent.setAction("com.vivo.hybrid.action.BROADCAST_CACHE_STATUS");
        // setPackage limits delivery to receivers inside that one package.
        intent.setPackage("com.vivo.assistant");
        intent.putExtra("status", status);
        intent.putExtra("type", cacheType);
        intent.putExtra("packageName", pkg);
        context.sendBroadcast(intent);
    }

    protected CacheAppResponse2() {
        super(null, null, null);
    }

    public static void reportPreCacheResult(Context context, String pkg, int cacheType) {
        // The log labels cacheType as "status", and it is this same value that is passed to the
        // reporter.
        SdkLogger.info("CacheAppResponse", "HYBRID_PRECACHE rpkPreCacheResult: packageName = " + pkg + ", status = " + cacheType);
        PreCacheReporter.reportResult(context, pkg, cacheType);
    }
}
