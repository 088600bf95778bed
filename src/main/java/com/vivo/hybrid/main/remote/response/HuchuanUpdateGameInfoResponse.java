/*
 * Applies a batch of game records, sent as one JSON object, to the game app manager. The object
 * must hold a "gameList" array. An optional "pkgList" array names packages that should not get the
 * "com.vivo.hybrid" launch source. Each game item is built from its JSON and passed to
 * updateGameItemFromHuchuan; any package not in pkgList is then tagged with that launch source. An
 * exception stops the batch and answers -500, but items already processed stay updated.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新游戏信息
 */
public class HuchuanUpdateGameInfoResponse extends Response {

    public HuchuanUpdateGameInfoResponse(Context context, RemoteRequest request,
                                         ResponseCallback callback) {
        super(context, request, callback);
    }


    @RemoteMethod
    public void huchuanUpdateGameInfo(@RemoteParam(key = "gameInfos", paramType = 1) String gameInfos) {
        try {

            JSONObject gameJson = new JSONObject(gameInfos);
            // getJSONArray throws when "gameList" is missing, which ends in -500; "pkgList" uses
            // optJSONArray, so it may be absent.
            JSONArray jsonArray = gameJson.getJSONArray("gameList");
            List<String> pkgNameList = new ArrayList<>();
            JSONArray pkgList = gameJson.optJSONArray("pkgList");
            if (null != pkgList  && pkgList.length() > 0) {
                for (int position = 0; position < pkgList.length(); position++) {
                    pkgNameList.add(pkgList.getString(position));
                }
            }
            for (int position = 0; position < jsonArray.length(); position++) {
                // Each element is cast to JSONObject, so an element of any other type throws and
                // stops the batch.
                GameItem gameItem = GameItem.generateGameItem((JSONObject) jsonArray.get(position));
                GameAppManager.getInstance().updateGameItemFromHuchuan(gameItem);
                if (!pkgNameList.contains(gameItem.getPackageName())) {
                    GameAppManager.getInstance().addGameLaunchSource(gameItem.getPackageName(), "com.vivo.hybrid");
                }

            }
            callback(0, "");
        } catch (Exception exception) {
            LogUtils.logWtf(" huchuanUpdate ", " error " + exception.getMessage());
            callback(-500 ,"update exception");
        }

    }
}
