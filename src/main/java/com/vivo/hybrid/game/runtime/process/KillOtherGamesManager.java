/*
 * Keeps other running games in a HashMap keyed by id and ends them either through the hybrid
 * service or locally. requestKillOtherGames packs a game's details into a killOtherGames Request
 * and passes it to Hybrid.execute with no callback. addKillOtherGame records a KillOtherGameInfo,
 * and a later killotherGames call kills the process and task of each recorded entry whose type
 * matches, then drops it from the map. The map is reached through the singleton, and only
 * getInstance is synchronized.
 */
package com.vivo.hybrid.game.runtime.process;

import android.content.Context;

import com.vivo.hybrid.game.utils.ProcessUtils2;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 游戏退出逻辑管理类
 * 通过 Hybrid.execute 发送 killOtherGames 请求来处理其他游戏的进程以及任务栈
 */
public class KillOtherGamesManager {
    private static final String TAG = "KillOtherGamesManager";

    private static volatile KillOtherGamesManager sInstance;
    public static final int ADD_GAME_TYPE = 0;
    public static final int KILL_BOX_GAME_TYPE = 1;
    /**
     * 每个游戏的info信息都保存在下面map中， key是游戏id
     */
    private Map<Integer, KillOtherGameInfo> mKillOtherGameInfoMap;


    /**
     * Creates the instance lazily; because the method is synchronized, concurrent first calls get
     * the same object.
     */
    public static synchronized KillOtherGamesManager getInstance() {
        if (sInstance == null) {
            sInstance = new KillOtherGamesManager();
        }
        return sInstance;
    }

    private KillOtherGamesManager() {
        mKillOtherGameInfoMap = new HashMap<>();
    }

    /**
     * 发送 killOtherGames 请求
     */
    public void requestKillOtherGames(Context context, int id, String pkgName, int processId, String taskName, int notKillThis, int operatorType) {
        Request request = new Request("killOtherGames");
        request.addParam("id", id);
        request.addParam("pkgName", pkgName);
        request.addParam("processId", processId);
        request.addParam("taskName", taskName);
        // notKillThis is sent under the key type, the same value addKillOtherGame stores as the
        // entry's type.
        request.addParam("type", notKillThis);
        request.addParam("killType", operatorType);
        Hybrid.execute(context, request, null);
    }

    /**
     * 保存游戏信息
     */
    public void addKillOtherGame(int id, String pkgName, int processId, String taskName, int notKillThis) {
        if(null == mKillOtherGameInfoMap){
            mKillOtherGameInfoMap = new HashMap<>();
        }
        // Because the map is keyed by id, adding the same id again replaces the earlier entry; two
        // calls with id 5 leave one entry holding the second call's data.
        mKillOtherGameInfoMap.put(id, new KillOtherGameInfo(id, pkgName, processId, taskName, notKillThis));
    }

    /**
     * 杀掉类型与 notKillThis 相同的游戏进程和任务栈，并从 mKillOtherGameInfoMap 中删除
     */
    public void killotherGames(Context context, int notKillThis) {
        // Returns at once when no game has been recorded.
        if(null == mKillOtherGameInfoMap || mKillOtherGameInfoMap.size() == 0){
            return;
        }

        Iterator<Map.Entry<Integer, KillOtherGameInfo>> iterator = mKillOtherGameInfoMap.entrySet().iterator();

        while (iterator.hasNext()) {
            KillOtherGameInfo killOtherGameInfo = iterator.next().getValue();
            // Entries of other types stay in the map; with notKillThis 1, only entries added with
            // type 1 are killed and removed.
            if (notKillThis == killOtherGameInfo.getType()) {
                LogUtils.logInfo(TAG, "killotherGames game:" + killOtherGameInfo.getPkgName() + " id: " + killOtherGameInfo.getId());
                ProcessUtils2.killProcess(killOtherGameInfo.getProcessId());
                ProcessUtils2.killTaskByClassName(context, killOtherGameInfo.getTaskName());
                iterator.remove(); //避免报：java.util.ConcurrentModificationException
            }
        }
    }

}
