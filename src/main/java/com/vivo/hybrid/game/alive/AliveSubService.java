/*
 * Service run in each keep-alive slot: a start marks the alive sub-service key active in
 * LauncherManager, and destroying the service marks it inactive.
 */
package com.vivo.hybrid.game.alive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.logging.LogUtils;

/**
 * 保活子进程使用的Service
 */
public class AliveSubService extends Service {
    /**
     * There is one subclass per slot, 0 to 4, because AliveSubManager addresses the service by the
     * class name AliveSubService$AliveSubService<slot>.
     */
    public static class AliveSubService0 extends AliveSubService {};
    public static class AliveSubService1 extends AliveSubService {};
    public static class AliveSubService2 extends AliveSubService {};
    public static class AliveSubService3 extends AliveSubService {};
    public static class AliveSubService4 extends AliveSubService {};

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logWarning("AliveSubService", "onStartCommand！");
        LauncherManager.active(this,"com.vivo.hybrid.game.alive_sub_service",1);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service on
        // its own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logWarning("AliveSubService", "onDestroy！");
        LauncherManager.inactive(this, "com.vivo.hybrid.game.alive_sub_service");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
