/*
 * Holds the update-check and update-download states reported to it and passes them on to the game.
 * The latest request for onCheckForUpdate, onUpdateReady and onUpdateFailed is kept per action and
 * answered whenever a matching state is present. A request arriving after the state was set is
 * answered on registration, and a state set after registration is answered through the setters, so
 * either order delivers the answer. setHasUpdateState also calls the script function
 * _onUpdateReady with a string result.
 */
package com.vivo.hybrid.game.feature.manager;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.logging.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUpdateHelper {
    private static final String TAG = "GameUpdateHelper";
    private static final String GAME_HAS_NEW_VERSION = "1";
    private static final String GAME_HAS_NO_NEW_VERSION = "0";
    private static final String GAME_UPDATE_CHECK_FAILED = "2";
    private static final int GAME_UPDATE_DEFAULT = 0;


    private static class SingletonHolder {
        private static GameUpdateHelper instance = new GameUpdateHelper();
    }

    /**
     * 0 means no check result yet; other values come from setHasUpdateState.
     */
    private AtomicInteger mHasUpdateState = new AtomicInteger(GAME_UPDATE_DEFAULT);

    /**
     * 0 means no download result yet; 32 and 33 are the values checkUpdateDownload answers.
     */
    private AtomicInteger mUpdateDownloadState = new AtomicInteger(GAME_UPDATE_DEFAULT);

    private ConcurrentHashMap<String, Request> mActionMap = new ConcurrentHashMap<>();

    private GameUpdateHelper() {
    }

    public static GameUpdateHelper getInstance() {
        return SingletonHolder.instance;
    }


    public void onUpdateRequest(String action, Request request) {
        // Stored for every action, but only these three names trigger a check.
        mActionMap.put(action, request);
        if ("onCheckForUpdate".equals(action)) {
            checkHasUpdate();
        } else if ("onUpdateReady".equals(action) || "onUpdateFailed".equals(action)) {
            checkUpdateDownload();
        }
    }

    public void checkHasUpdate() {
        // Without a check result nothing is sent, and the request waits in the map for
        // setHasUpdateState.
        if (mHasUpdateState.get() == GAME_UPDATE_DEFAULT) {
            return;
        }
        if (!mActionMap.containsKey("onCheckForUpdate")) {
            return;
        }
        // 22 表示有新版本
        boolean result = mHasUpdateState.get() == 22;
        LogUtils.logInfo(TAG, "checkHasUpdate hasUpdate:" + result);
        try {
            JSONObject data = new JSONObject();
            data.put("hasUpdate", result);
            mActionMap.get("onCheckForUpdate").getCallback().callback(new Response(data));
        } catch (JSONException e) {
            LogUtils.logError(TAG, "onCheckForUpdate fail", e);
        }
    }

    public void checkUpdateDownload() {
        if (mUpdateDownloadState.get() == GAME_UPDATE_DEFAULT) {
            return;
        }
        LogUtils.logInfo(TAG, "checkUpdateDownload mUpdateDownloadState:" + mUpdateDownloadState);
        // 32 表示更新已就绪，33 表示更新失败
        if (mUpdateDownloadState.get() == 32 && mActionMap.containsKey("onUpdateReady")) {
            // Each state answers only its own listener, with a plain SUCCESS; any other non-zero
            // state sends nothing.
            mActionMap.get("onUpdateReady").getCallback().callback(Response.SUCCESS);
        } else if (mUpdateDownloadState.get() == 33 && mActionMap.containsKey("onUpdateFailed")) {
            mActionMap.get("onUpdateFailed").getCallback().callback(Response.SUCCESS);
        }
    }

    private void onUpdateReady() {
        String result;
        // Example: 22 gives "1", 23 gives "0", and 0 or any other value gives "2".
        if (mHasUpdateState.get() == 22) {
            result = GAME_HAS_NEW_VERSION;
        } else if (mHasUpdateState.get() == 23) {
            result = GAME_HAS_NO_NEW_VERSION;
        } else {
            result = GAME_UPDATE_CHECK_FAILED;
        }
        GameRuntime.getInstance().executeJavascriptFunction("_onUpdateReady", false, result);
    }

    public void setHasUpdateState(int hasUpdate) {
        // The state is stored before both notifications so each reads the new value; the script is
        // called even when no request is registered.
        mHasUpdateState.set(hasUpdate);
        checkHasUpdate();
        onUpdateReady();
    }

    public int getHasUpdateState() {
        return mHasUpdateState.get();
    }

    public int getUpdateDownloadState() {
        return mUpdateDownloadState.get();
    }


    public void setUpdateDownloadState(int updateDownload) {
        mUpdateDownloadState.set(updateDownload);
        checkUpdateDownload();
    }


}
