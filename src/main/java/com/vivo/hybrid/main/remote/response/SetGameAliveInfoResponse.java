/*
 * Tracks which game process belongs to which appId, at a remote caller's request. requestType 1
 * stores a GameEntry with the appId, pid and process name, and records the launch source package.
 * requestType 2 removes the entry. Other values do nothing, and no branch sends a reply through
 * callback.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.utils.GameAliveManager;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

/**
 * 记录游戏进程和packageName的对应关系
 */
public class SetGameAliveInfoResponse extends Response {

    public SetGameAliveInfoResponse(Context context, RemoteRequest request,
            ResponseCallback client) {
        super(context, request, client);
    }

    @RemoteMethod
    public void setGameAliveInfo(@RemoteParam(key = "appId", paramType = 1)
                                final String appId,
                        @RemoteParam(key = "requestType", paramType = 2)
                                final int requestType,
                        @RemoteParam(key = "pid", paramType = 2)
                                final int processId,
                        @RemoteParam(key = "pName", paramType = 1)
                                final String processName,
                        @RemoteParam(key = "sourcePkg", paramType = 1)
                                final String sourcePkg) {
        // Type 1 marks the game as started; the caller's sourcePkg is recorded as its launch
        // source.
        if (requestType == 1) {
            // 游戏上线
            GameAliveManager.GameEntry entry = new GameAliveManager.GameEntry(appId, processId, processName);
            // The entry is stored under appId, so a later start for the same appId goes through
            // putGameEntry with the newer pid.
            GameAliveManager.getInstance().putGameEntry(getContext(), appId, entry);
            GameAppManager.getInstance().addGameLaunchSource(appId, sourcePkg);
        } else if (requestType == 2) {
            // 游戏主动下线，删除标记
            GameAliveManager.getInstance().removeGameEntry(appId);
        }
    }
}
