/*
 * Forwards game-process bookkeeping to KillOtherGamesManager. A killType of 0 registers a game by
 * its id, package, process id, task name and type. Any other killType asks the manager to kill
 * other games, passing that killType on. Neither branch sends a callback to the caller.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.runtime.process.KillOtherGamesManager;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

public class KillOtherGamesResponse extends Response {

    private String TAG = "LoadNextGameResponse";

    public KillOtherGamesResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void killOtherGames(@RemoteParam(key = "id", paramType = 2) int id,
                               @RemoteParam(key = "pkgName", paramType = 1) String pkgName,
                               @RemoteParam(key = "processId", paramType = 2) int processId,
                               @RemoteParam(key = "taskName", paramType = 1) String taskName,
                               @RemoteParam(key = "type", paramType = 2) int type,
                               @RemoteParam(key = "killType", paramType = 2) int killType) {
        // Zero means register only; every other value, including negatives, goes to the kill path.
        if (killType == 0) {
            KillOtherGamesManager.getInstance().addKillOtherGame(id, pkgName, processId, taskName, type);
        } else {
            KillOtherGamesManager.getInstance().killotherGames(getContext(), killType);
        }
    }
}
