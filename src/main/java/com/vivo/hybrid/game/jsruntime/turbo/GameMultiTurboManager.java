/*
 * Sends game state to VturboManager and starts its long turbo mode. init must run first: it stores
 * the context that updateGameInfoLaunch uses and records whether VturboManager granted access,
 * which startLongTurbo requires. Game info goes out as small JSON objects: the launch set once per
 * instance, and single key-value pairs on demand.
 */
package com.vivo.hybrid.game.jsruntime.turbo;

import android.content.Context;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.logging.LogUtils;
import com.vivo.turbo.VturboManager;

import org.json.JSONObject;

public class GameMultiTurboManager {
    private static final String TAG = "GameMultiTurboManager";
    private static GameMultiTurboManager sInstance;
    private Context context;
    private boolean multiTurboOpen = true;
    private boolean permissionChecked;
    private boolean gameInfoLaunched;

    private GameMultiTurboManager() {
    }

    /**
     * Created lazily; the method is synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized GameMultiTurboManager getDefault() {
        if (sInstance == null) {
            sInstance = new GameMultiTurboManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        this.context = context;
        // A thrown exception leaves permissionChecked false, so long turbo stays off.
        try {
            permissionChecked = VturboManager.getInstance().checkPermission("994d3c84831e55805dbe2a01cfa276a3926d479de2122990b8d7273dc290c8b7");
            LogUtils.logWarning(TAG, "VturboManager checkPermission:" + permissionChecked);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initTurbo failed", e);
        }
    }

    public void updateGameInfoLaunch(int orientation) {
        // gameInfoLaunched is set only after a successful send, so a call that throws is retried
        // on the next call.
        if (gameInfoLaunched) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("1", PackageUtils2.getAppVersionName(context));
            jsonObj.put("2", "1");
            jsonObj.put("5",0);
            jsonObj.put("6",0);
            // An orientation of 0 leaves this key out.
            if (orientation != 0){
                jsonObj.put("14", orientation);
            }
            String json = jsonObj.toString();
            VturboManager.getInstance().updateGameInfo(json);
            gameInfoLaunched = true;
        } catch (Exception e) {
            LogUtils.logError(TAG, "updateGameInfoLaunch failed", e);
        }
    }

    /**
     * Sends one key-value pair on every call, with no check for repeats.
     */
    public void updateGameInfo(String key, String value) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(key, value);
            String json = jsonObj.toString();
            VturboManager.getInstance().updateGameInfo(json);
        } catch (Exception e) {
            LogUtils.logError(TAG, "updateGameInfoLaunch failed", e);
        }
    }

    public boolean isPermissionGranted() {
        return permissionChecked;
    }

    /**
     * Runs on ExecutorThread. Each call rereads multi_turbo_open (default true) and stores it,
     * then does nothing if the switch is off or init found no permission.
     */
    public void startLongTurbo(final int flag) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    multiTurboOpen = GameConfig.getInstance().getBoolean("multi_turbo_open", true);
                    if (!multiTurboOpen || !permissionChecked) {
                        return;
                    }
                    VturboManager.getInstance().gameLongTurbo(flag);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "gameLongTurbo failed", e);
                }
            }
        });
    }
}
