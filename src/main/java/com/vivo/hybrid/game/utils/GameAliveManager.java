/*
 * Tracks game processes per appId and shuts them down through broadcasts. Inside a game process,
 * notifyGameStart reports the start through a Hybrid request and registers a receiver for an
 * action formed from a fixed prefix plus the appId. That receiver kills its own process when a
 * matching appId and pid arrive, or when an offscreen request arrives while the runtime renders
 * offscreen. On the managing side, putGameEntry, stopGameProcess and killGameIfAlive consult the
 * aliveGames map and a single pending (pid, appId) record, then send those broadcasts. All
 * broadcasts are limited to the app's own package and require a permission.
 */
package com.vivo.hybrid.game.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理游戏进程的存活状态与进程 ID 维护。
 */
public class GameAliveManager {

    // 单例实例，确保全局唯一
    private static GameAliveManager instance;

    // 私有构造函数，防止外部实例化
    private GameAliveManager() {
    }

    /**
     * 获取 GameAliveManager 的单例实例。
     *
     * @return GameAliveManager 的唯一实例。
     */
    public static synchronized GameAliveManager getInstance() {
        // The instance is created lazily on first use; the synchronized method makes two threads
        // get the same one.
        if (instance == null) {
            instance = new GameAliveManager();
        }
        return instance;
    }

    // 存储存活的游戏进程信息的 ConcurrentHashMap，通过 appId 映射到 GameEntry
    private ConcurrentHashMap<String, GameEntry> aliveGames = new ConcurrentHashMap<>();

    /**
     * Holds only the latest setPendingGame call; each call replaces the previous record.
     */
    private PendingGameInfo pendingGame;
    public void setPendingGame(int pid, String appId){
        pendingGame = new PendingGameInfo(pid, appId);
    }

    private int getPendingPid(){
        if(pendingGame == null){
            // 0 stands for "no pending game". It is also what stopGameProcess returns when nothing
            // matches.
            return 0;
        }
        return pendingGame.pid;
    }

    private String getPendingAppId(){
        if(pendingGame == null){
            return null;
        }
        return pendingGame.appId;
    }
    
    /**
     * 通知游戏启动
     */
    public static void notifyGameStart(Context context, String appId, int pid, String pname, String runtimePkg){
        // Registering first unregisters any earlier receiver, so a process listens for one appId
        // at a time.
        KillGameReceiverManager.getInstance().registerKillReceiver(context, appId);
        // requestType 1 reports a start and 2 a stop. A stop sends no source package.
        sendAliveInfo(context, appId, pid, pname, 1, runtimePkg);
    }
    
    /**
     * 通知游戏结束
     */
    public static void notifyGameStop(Context context, String appId, int pid, String pname){
        KillGameReceiverManager.getInstance().unregisterKillReceiver(context);
        sendAliveInfo(context, appId, pid, pname, 2, null);
    }

    private static void sendAliveInfo(Context context, String appId, int pid, String pname, int requestType, String runtimePkg){
        // Without an appId no request is sent, although notifyGameStart has already registered the
        // receiver.
        if(TextUtils.isEmpty(appId)){
            return;
        }

        Request req = new Request("setGameAliveInfo");
        req.addParam("appId", appId);
        req.addParam("requestType", requestType);
        // 进程ID
        req.addParam("pid", pid);
        // 进程名
        req.addParam("pName", pname);
        req.addParam("sourcePkg", runtimePkg);
        
        // The result code and message are ignored.
        Hybrid.execute(context, req, new Hybrid.Callback() {
            @Override
            public void callback(int code, String msg) {
            
            }
        });
    }

    /**
     * The synchronized methods keep each get/remove/put sequence on the map from interleaving with
     * another.
     */
    public synchronized void putGameEntry(Context context, String appId, GameEntry entry) {
        if (!TextUtils.isEmpty(appId)) {
            GameEntry old = aliveGames.get(appId);
            if (old != null) {
                // 已有旧记录时，先通知旧进程退出
                KillGameReceiverManager.sendGameKillBroadcast(context, appId, old.pid);
                aliveGames.remove(appId);
            }
            aliveGames.put(appId, entry);
        }
    }

    /**
     * Removing an appId that is not present does nothing.
     */
    public synchronized void removeGameEntry(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            GameEntry old = aliveGames.get(appId);
            if (old == null) {
                return;
            }
            aliveGames.remove(appId);
        }
    }

    /**
     * Returns 0 or 1 from the ":Gameos0" or ":Gameos1" suffix of a tracked process name, so
     * "pkg:Gameos1" gives 1. Any other suffix, or an empty appId, gives 0. With no tracked entry,
     * the pending pid is returned and the broadcast goes to the pending appId, whatever appId was
     * passed.
     */
    public synchronized int stopGameProcess(Context context, String appId) {
        if (!TextUtils.isEmpty(appId)) {
            GameEntry old = aliveGames.get(appId);
            if (old != null) {
                // The offscreen broadcast goes out before the return value is chosen, so it is
                // sent even when the result is 0.
                KillGameReceiverManager.sendOffscreenBroadcast(context, appId, true);
                if(old.processName.endsWith(":Gameos0")){
                    return 0;
                }else if(old.processName.endsWith(":Gameos1")){
                    return 1;
                }

            }else{
                String pendingAppId = getPendingAppId();
                int pendingPid = getPendingPid();
                if(!TextUtils.isEmpty(pendingAppId)){
                    KillGameReceiverManager.sendOffscreenBroadcast(context, pendingAppId, true);
                    return pendingPid;
                }
            }
        }
        return 0;
    }

    public synchronized void killGameIfAlive(Context context, String appId) {
        if (!TextUtils.isEmpty(appId)) {
            GameEntry old = aliveGames.get(appId);
            if (old != null) {
                KillGameReceiverManager.sendOffscreenBroadcast(context, appId, true);
            }else{
                String pendingAppId = getPendingAppId();
                // The pending appId only needs to end with the given appId: a pending "x.game"
                // matches both "game" and "x.game".
                if(!TextUtils.isEmpty(pendingAppId) && pendingAppId.endsWith(appId)){
                    KillGameReceiverManager.sendOffscreenBroadcast(context, pendingAppId, true);
                }
            }
        }
    }

    /**
     * appId must not be null, because ConcurrentHashMap rejects null keys.
     */
    public boolean hasGameEntry(String appId){
        return aliveGames.containsKey(appId);
    }

    /**
     * stopGameProcess reads processName for its suffix, and putGameEntry sends pid in the kill
     * broadcast when the entry is replaced.
     */
    public static class GameEntry{
        String packageName;
        int pid;
        String processName;

        public GameEntry(String packageName, int pid, String processName){
            this.packageName = packageName;
            this.pid = pid;
            this.processName = processName;
        }
    }

    /**
     * 记录待处理游戏的 pid 与 appId
     */
    public static class PendingGameInfo {
        int pid;
        String appId;
        PendingGameInfo(int pid, String appId){
            this.pid = pid;
            this.appId = appId;
        }
    }

    /**
     * Keeps at most one registered receiver per process, in the receiver field.
     */
    public static class KillGameReceiverManager {

        private static KillGameReceiverManager instance;

        public static synchronized KillGameReceiverManager getInstance() {
            if (instance == null) {
                instance = new KillGameReceiverManager();
            }
            return instance;
        }

        private BroadcastReceiver receiver;

        void registerKillReceiver(Context context, final String appId) {
            LogUtils.logInfo("GameAliveManager", "registerKillGameReceiver : " + appId);
            // Dropping the earlier receiver first means that registering for a new appId does not
            // leave the old action still able to kill this process.
            unregisterKillReceiver(context);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String tAppId = intent.getStringExtra("appId");
                    // The offscreen broadcast carries no pid, so it arrives as -1. It can then end
                    // the process only through the offscreen-mode branch, never through the pid
                    // match.
                    int tPid = intent.getIntExtra("pid", -1);
                    boolean isStartOffscreenGameString = intent.getBooleanExtra("isStartOffscreenGame", false);

                    LogUtils.logInfo("GameAliveManager", "registerKillGameReceiver onReceive appId: " + appId + " tAppId: " + tAppId
                            + " tPid:" + tPid + ", rPid:"+android.os.Process.myPid());
                    // This branch ignores appId and pid, so any offscreen request on this action
                    // ends a process that is rendering offscreen.
                    if(isStartOffscreenGameString && GameRuntime.getInstance().isOffscreenRenderMode()){
                        unregisterKillReceiver(context);
                        ProcessUtils.killProcess(android.os.Process.myPid());
                    }else if (appId.equals(tAppId) && tPid == android.os.Process.myPid()) {
                        unregisterKillReceiver(context);
                        ProcessUtils.killProcess(android.os.Process.myPid());
                    }
                }
            };
            IntentFilter filter = new IntentFilter("android.intent.action.GameAliveInfo"+appId);
            // Only senders holding this permission can deliver to the receiver.
            context.registerReceiver(receiver, filter, "com.vivo.hybrid.permission.RECEIVE_BROADCAST", null);
        }

        /**
         * Anything thrown while unregistering, such as for a receiver not registered with this
         * context, is swallowed. The field is cleared only after a successful call.
         */
        void unregisterKillReceiver(Context context) {
            try{
                if (receiver != null) {
                    LogUtils.logInfo("GameAliveManager", "unRegisterKillGameReceiver");
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            }catch (Throwable th){
                //ignore
            }
        }

        static void sendGameKillBroadcast(Context context, String appId, int pid){
            Intent killGameIntent = new Intent("android.intent.action.GameAliveInfo"+appId);
            killGameIntent.putExtra("appId", appId);
            // 目标进程ID
            killGameIntent.putExtra("pid", pid);
            // Delivery is limited to this app's own package, and receivers must hold the
            // permission.
            killGameIntent.setPackage(context.getPackageName());
            context.sendBroadcast(killGameIntent, "com.vivo.hybrid.permission.RECEIVE_BROADCAST");
        }

        static void sendOffscreenBroadcast(Context context, String appId, boolean isStartOffscreenGame){
            Intent killGameIntent = new Intent("android.intent.action.GameAliveInfo"+appId);
            killGameIntent.putExtra("appId", appId);
            // No pid is added, so receivers can act on this only through the offscreen check.
            killGameIntent.putExtra("isStartOffscreenGame", isStartOffscreenGame);
            killGameIntent.setPackage(context.getPackageName());
            context.sendBroadcast(killGameIntent, "com.vivo.hybrid.permission.RECEIVE_BROADCAST");
        }
    }
}
