/*
 * Forwards a game logout event to a fixed remote endpoint. The five request values are copied into
 * a parameter map, appendImei adds its own parameters, and NetDataLoader sends the map. The parser
 * returns no data and both load callbacks are empty, so neither success nor failure reaches the
 * caller through callback.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.runtime.realname.data.DataLoader;
import com.vivo.hybrid.game.runtime.realname.data.UnionDataParser;
import com.vivo.hybrid.game.utils.net.CommonParamManager;
import com.vivo.hybrid.game.utils.net.NetDataLoader;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameLogoutResponse extends Response {

    public RealnameLogoutResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void realnameLogout(
            @RemoteParam(key = "openId", paramType = 1) String openId,
            @RemoteParam(key = "uuid", paramType = 1) String uuid,
            @RemoteParam(key = "gamePackage", paramType = 1) String gamePackage,
            @RemoteParam(key = "playDuration", paramType = 1) String playDuration,
            @RemoteParam(key = "accountType", paramType = 1) String accountType) {

        NetDataLoader<Void> dataLoader = new NetDataLoader<>(getContext());
        String url = "https://joint-account.example/account-event/qgame/game-logout";

        // The parameter keys match the request's own parameter names, one for one.
        HashMap<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put("uuid", uuid);
        params.put("gamePackage", gamePackage);
        params.put("playDuration", playDuration);
        params.put("accountType", accountType);
        CommonParamManager.appendImei(getContext(), params);
        // The response body is seen only by parse, which returns null because the result type is
        // Void.
        dataLoader.loadData(url, params, new UnionDataParser<Void>() {
            @Override
            public Void parse(JSONObject data) throws JSONException {
                return null;
            }
        }, new DataLoader.DataLoadedCallback<Void>() {
            @Override
            public void onSuccess(LoadResult<Void> loadResult) {

            }

            @Override
            public void onFailure(LoadResult<Void> loadResult) {

            }
        }, 1);

    }
}
