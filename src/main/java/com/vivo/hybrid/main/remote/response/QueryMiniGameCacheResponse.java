/*
 * Parses a JSON array of game package names and replies with the stored size of each installed
 * game. The reply holds one single-key object per game, for example [{"a.b":{"size":1024}}].
 * Unknown or uninstalled packages are left out without any error.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.util.List;

/**
 * 查询已安装快游戏的缓存大小
 */
public class QueryMiniGameCacheResponse extends Response {

    public QueryMiniGameCacheResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void queryMiniGameCache(@RemoteParam(key = "pkgNames", paramType = 1) String pkgNames) {
        JSONArray jsonArray = new JSONArray();

        // The z.a check on the raw text decides the -500 reply before any parsing is done.
        if (z.a(pkgNames)) {
            callback(-500, "get game list error");
            return;
        }
        // Text that parses to null is answered with -500.
        List pkgs = JSONObject.parseArray(pkgNames, String.class);
        if (pkgs == null) {
            callback(-500, "jsonArray parse error");
            return;
        }
        for (int i = 0; i < pkgs.size(); i++) {
            String pkgName = (String) pkgs.get(i);
            // Names for which z.a returns true are skipped silently, like unknown packages.
            if (z.a(pkgName))
                continue;
            GameItem gameItem = GameAppManager.getInstance().getGameItem(pkgName);
            if (gameItem == null || !gameItem.isInstalled())
                continue;

            long size = gameItem.getSize();

            JSONObject js = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("size", size);
            js.put(pkgName, jsonObject);
            jsonArray.add(js);
        }
        // Sent with code 0 even when every name was skipped, which gives an empty array.
        callback(0, jsonArray.toString());
    }
}
