/*
 * Keeps one numbered sub-service slot started and bound so that its process stays alive, then
 * tears it down later. startSubService waits 2 s and picks a slot through Launcher.select. It then
 * starts and binds the matching AliveSubService subclass and arms a timeout message on the
 * main-looper handler. When that timeout fires for the still-current slot, the service is unbound
 * and its :Game process is killed. checkSubAlive frees a slot for a caller: if the keep-alive
 * service uses that slot, it is unbound and startSubService runs again; the slot's :Launcher
 * process is killed either way. launcherId, bindStatus, connection and preloadPending are shared
 * by all these paths.
 */
package com.vivo.hybrid.game.alive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.utils.ProcessUtils2;
import com.vivo.logging.LogUtils;

import java.util.Map;

/**
 * 子进程保活Service的管理类
 */
public class AliveSubManager {
    /**
     * Slot of the sub-service currently in use, or -1 when there is none; it names the service
     * class and the :Game and :Launcher processes.
     */
    private int launcherId = -1;  //当前调用的还活着的subServiceId
    /**
     * Moves from UNBOUND to BINDING when a bind is issued and to BOUND on connect; a disconnect,
     * unbind, failed bind or kill puts it back to UNBOUND, and only UNBOUND lets startSubService
     * go on.
     */
    private int bindStatus = STATUS_UNBOUND;
    private ServiceConnection connection;
    private Context context;
    /**
     * True from scheduling the delayed preload until it runs, so repeated startSubService calls
     * within those 2 s schedule only one bind.
     */
    private boolean preloadPending = false;
    private static final int STATUS_UNBOUND = 0;//未bind和service连接
    private static final int STATUS_BINDING = 1; //已发起bind，连接尚未建立
    private static final int STATUS_BOUND = 2; //已和service连接

    /**
     * Runs on the main looper, so the timeout and every delayed runnable below execute on the main
     * thread; message what 1 is the keep-alive timeout and carries the slot it was armed for.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.logInfo("GameAliveSubManager", "handleMessage " + msg.what);
            if (msg.what == 1) {
                int gotLauncherId = (Integer) msg.obj;
                // A timeout armed for another slot is ignored, e.g. one armed for slot 1 that
                // arrives after the service moved to slot 3.
                if (gotLauncherId != launcherId) {
                    LogUtils.logInfo("GameAliveSubManager", "mLauncherId: " + launcherId + " msg.obj:" + msg.obj);
                    return;
                }
                killSubProcess();
            }
        }
    };

    private AliveSubManager(Context context) {
        this.context = context;
    }

    public void startSubService() {
        if (!HybridUtils.isPrivacyAgreedCompat(context)){
            return;
        }
        boolean enablePreload = GameConfig.getInstance().getBoolean("preloadApplication", true);
        LogUtils.logWarning("GameAliveSubManager", "startSubService, enablePreload is " + enablePreload);
        // Clears a slot whose :Game process has died, so a stale bindStatus does not block this
        // call.
        resetIfProcessDead();
        if (!enablePreload || preloadPending || bindStatus != STATUS_UNBOUND) {
            LogUtils.logWarning("GameAliveSubManager", "startSubService fail, mBindStatus is " + bindStatus);
            return;
        }
        preloadPending = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadPending = false;
                Intent intent = createSubIntent();
                if (intent == null) {
                    return;
                }
                //由于存在delay，这里再次判断bindStatus
                if (bindStatus != STATUS_UNBOUND) {
                    return;
                }
                // Drops a timeout still queued from earlier, since the slot chosen now may have
                // the same id and would be killed by it.
                handler.removeMessages(1);
                bindStatus = STATUS_BINDING;
                // Releases the previous binding before connection is replaced, so the old
                // ServiceConnection is not left registered.
                if (connection != null) {
                    try {
                        context.unbindService(connection);
                    } catch (Exception e) {
                        LogUtils.logError("GameAliveSubManager", " unbind old connection failed! mLauncherId:" + launcherId);
                    }
                }
                connection = new SubServiceConnection();
                try {
                    //启动远程绑定服务
                    context.startService(intent);
                    // BIND_ALLOW_OOM_MANAGEMENT lets the system manage the bound service's process
                    // memory like a normal background process.
                    context.bindService(intent, connection, Context.BIND_ALLOW_OOM_MANAGEMENT);
                    sendTimeoutMsg();
                    LogUtils.logInfo("GameAliveSubManager", " bindService:"+launcherId);
                } catch (Exception e) {
                    // A failed start or bind goes back to UNBOUND so a later startSubService can
                    // retry; launcherId keeps the newly selected slot.
                    bindStatus = STATUS_UNBOUND;
                    LogUtils.logError("GameAliveSubManager", " startSubService failed! mLauncherId:"+launcherId);
                }
            }
        }, 2000);
    }

    /**
     * Looks up the name :Game<slot>; e.g. with package name p and slot 2 it looks up p:Game2. A
     * null or empty process map leaves the state as it is.
     */
    private void resetIfProcessDead() {
        Map<String, Integer> allProcessPid = ProcessUtils.getAppProcesses(context);
        if (allProcessPid == null || allProcessPid.isEmpty() || launcherId == -1) {
            return;
        }

        Integer currentSubPid = allProcessPid.get(getGameProcessName(context, launcherId));
        if (currentSubPid == null) {
            this.bindStatus = STATUS_UNBOUND;
            this.launcherId = -1;
        }
    }

    private Intent createSubIntent() {
        LogUtils.logInfo("GameAliveSubManager", " createSubIntent sub process last mLauncherId:" + launcherId);
        // Kills the :Launcher process of the slot used last time before a new slot is chosen.
        if (launcherId != -1) {
            killLauncherPid(launcherId);
        }

        Launcher.LauncherInfo info = Launcher.select(context, "com.vivo.hybrid.game.alive_sub_service");
        if (info == null) {
            LogUtils.logInfo("GameAliveSubManager", "bindSubProcess info is null, impossible");
            return null;
        }

        // launcherId changes here, before any bind, so later logs and timeouts refer to the new
        // slot even if binding fails.
        launcherId = info.id;
        Intent intent = new Intent();
        // The nested class follows the slot, e.g. slot 3 gives AliveSubService$AliveSubService3,
        // so every selectable slot needs a matching subclass.
        String serviceStr = "com.vivo.hybrid.game.alive.AliveSubService$AliveSubService" + launcherId;
        intent.setClassName(context, serviceStr);
        return intent;
    }

    /**
     * 若当前保活Service的launcherId与所选launcherId一致，则解绑并重新拉起保活Service；随后查杀所选launcherId对应的Launcher进程
     */
    public void checkSubAlive(int selectLaunchId) {
        LogUtils.logInfo("GameAliveSubManager", "checkSubAlive current subServiceId :" + launcherId + " select launchId:" + selectLaunchId);
        // Only when the requested slot holds the keep-alive service is its timeout cancelled and
        // the service unbound, then restarted after 3 s.
        if (launcherId != -1) {
            if (launcherId == selectLaunchId) {
                handler.removeMessages(1);
                unbindSubService(true);
            }
        }
        killLauncherPid(selectLaunchId);
    }

    public int getLauncherId() {
        return launcherId;
    }

    private void sendTimeoutMsg() {
        // Passing null removes every pending message and posted Runnable on this handler, not only
        // earlier timeouts.
        handler.removeCallbacksAndMessages(null);
        // In milliseconds; the default 600000 is 10 minutes.
        int defTime = GameConfig.getInstance().getInt("aliveDelayTime", 600000);
        LogUtils.logInfo("GameAliveSubManager", " sendTimeoutMsg sub process mLauncherId:" + launcherId);
        Message msg = handler.obtainMessage(1);
        // The slot rides on the message so that handleMessage can drop it if the slot has changed
        // by then.
        msg.obj = launcherId;
        handler.sendMessageDelayed(msg, defTime);
    }

    /**
     * With isNeedStart the work waits 3 s and then restarts the keep-alive; otherwise it is posted
     * with no delay, which still runs only after the current main-thread work.
     */
    private void unbindSubService(boolean isNeedStart) {
        if (connection == null || launcherId == -1) {
            LogUtils.logInfo("GameAliveSubManager", "unBindSubService fail not SERVICE_STATUS_BOUND");
            return;
        }
        // Captured because launcherId can change before the runnable runs; killSubProcess, for
        // one, resets it to -1 right after calling this.
        final int curLaucherId = launcherId;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeMessages(1);
                try {
                    if (connection != null)  {
                        Intent intent = new Intent();
                        String serviceStr = "com.vivo.hybrid.game.alive.AliveSubService$AliveSubService" + curLaucherId;
                        intent.setClassName(context, serviceStr);
                        context.stopService(intent);
                        context.unbindService(connection);

                        connection = null;
                        bindStatus = STATUS_UNBOUND;
                        LogUtils.logInfo("GameAliveSubManager", "unBindSubService success :" + curLaucherId);
                    }
                    // The restart goes through startSubService, so its privacy, config and 2 s
                    // delay rules apply again.
                    if (isNeedStart) {
                        startSubService();
                    }
                } catch (Exception e) {
                    // If stopping or unbinding throws, connection is cleared and no restart is
                    // attempted.
                    LogUtils.logError("GameAliveSubManager", " unbindService failed! mLauncherId:" +curLaucherId);
                    connection = null;
                }
            }
        }, isNeedStart ? 3000 : 0);
    }

    /**
     * Runs when the timeout fires for the current slot: the unbind is queued, then the :Game
     * process is killed at once and the slot cleared; if no such process is found, launcherId and
     * bindStatus stay as they are.
     */
    private void killSubProcess() {
        LogUtils.logWarning("GameAliveSubManager", " killSubProcess sub process mLauncherId:" + launcherId);
        unbindSubService(false);
        //杀死子进程
        Map<String, Integer> allProcessPid = ProcessUtils.getAppProcesses(context);
        if (allProcessPid == null || allProcessPid.isEmpty() || launcherId == -1) {
            return;
        }

        Integer pid = allProcessPid.get(getGameProcessName(context, launcherId));
        if (pid != null) {
            ProcessUtils2.killProcess(pid.intValue());
            bindStatus = STATUS_UNBOUND;
            launcherId = -1;
        } else {
            LogUtils.logWarning("GameAliveSubManager", " sub process PID is null");
        }
    }

    /**
     * Process names are the package name plus :Game or :Launcher and the slot number.
     */
    private String getGameProcessName(Context context, Integer launchId) {
        return context.getPackageName() + ":Game" + launchId;
    }

    private String getLauncherProcessName(Context context, Integer launchId) {
        return context.getPackageName() + ":Launcher" + launchId;
    }

    /**
     * Finishes the slot's launcher task before killing its process; does nothing when the
     * :Launcher<slot> process is not running.
     */
    private void killLauncherPid(int selectLaunchId) {
        LogUtils.logInfo("GameAliveSubManager", "checkLauncherPid launcherId:" + selectLaunchId);
        Map<String, Integer> allPro = ProcessUtils.getAppProcesses(context);
        if (allPro == null || allPro.isEmpty()) {
            return;
        }
        String launcherProcName = getLauncherProcessName(context, selectLaunchId);
        Integer launcherPid = allPro.get(launcherProcName);
        if (launcherPid != null) {
            LogUtils.logError("GameAliveSubManager", "createSubIntent kill LauncherPid!");
            ProcessUtils2.killTaskAndFinishLauncher(context, selectLaunchId);
            ProcessUtils2.killProcess(launcherPid);
        }
    }

    /**
     * Only updates bindStatus; the binder passed in is not kept.
     */
    class SubServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.logInfo("GameAliveSubManager", "建立连接成功！");
            bindStatus = STATUS_BOUND;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.logInfo("GameAliveSubManager", "RemoteService服务被干掉了~~~~断开连接！");
            bindStatus = STATUS_UNBOUND;
        }
    }

    /**
     * Holder idiom: the instance and its context are created on the first getInstance call, and
     * class initialization ensures this happens once.
     */
    public static AliveSubManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final AliveSubManager INSTANCE = new AliveSubManager(RuntimeApplicationDelegate.getInstance().getContext());
    }
}
