/*
 * Asks a remote endpoint whether a game, identified by package name, app id and source type, may
 * run, and hands one boolean to LegitimacyCallback. The request goes through an auto-retrying
 * loader. The parser passes the response object through unchanged, and the success handler reads
 * it. A network failure, a non-zero or missing code, a missing data object or a parse error all
 * resolve to true, so false is reported only when the server answers code 0 with legitimacy false.
 */
package com.vivo.hybrid.game.plugin.helper;

import android.content.Context;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackHostChecker {
    public static void checkLegitimacy(Context context, String pkgName, String appId, String sourceType, LegitimacyCallback callback){

            String url = "https://quickgame.example/api/quickgame/blackHost";
            Map<String, String> params = new HashMap<>();
            params.put("pkgName", pkgName);
            params.put("appId", appId);
            params.put("sourceType", sourceType);
            DataLoader2 dataLoader = new AutoRetryDataLoader<>(context);
            dataLoader.load(url, params, new JsonResultParser() {
                @Override
                public Object parse(JSONObject jsonObject) throws JSONException {
                    return unwrap(jsonObject);
                }

                public JSONObject unwrap(JSONObject json) throws JSONException {
                    return json;
                }
            }, new NetDataLoader.LoadCallback<JSONObject>() {
                @Override
                public void onSuccess(LoadResult<JSONObject> loadResult) {
                    JSONObject jsonResult = loadResult.getData();
                    // Starts as true and changes only on an explicit answer:
                    // {"code":0,"data":{"legitimacy":false}} gives false, while {"code":1} keeps
                    // true.
                    boolean legitimate =true;
                    try {
                        if(jsonResult.optInt("code",-1) ==0){
                            // getJSONObject throws when data is absent or not an object, and the
                            // catch below leaves the result true.
                            JSONObject data = jsonResult.getJSONObject("data");
                            if(data !=null){
                                legitimate = data.optBoolean("legitimacy",true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(callback!=null){
                        callback.onResult(legitimate);
                    }
                }

                @Override
                public void onFailure(LoadResult<JSONObject> loadResult) {
                    if(callback !=null){
                        // A failed request also counts as legitimate, so the caller proceeds as if
                        // allowed.
                        callback.onResult(true);
                    }
                }
            });

    }

    public interface LegitimacyCallback {
        /**
         * 游戏是被判定为合法
         */
        void onResult(boolean legitimate);
    }
}
