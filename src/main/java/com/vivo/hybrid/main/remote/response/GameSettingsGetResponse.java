/*
 * Reads three boolean game settings from the default MMKV store and returns them to the caller as
 * one JSON object. A key that was never written reads as true, so a fresh store reports
 * {"key_volume_set":true,"key_vibrate_set":true,"key_game_hanging_set":true}.
 * GameSettingsSetResponse writes these same three keys.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class GameSettingsGetResponse extends Response{

    private static final String TAG = "GameSettingsGetResponse";

    public GameSettingsGetResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
    }

    @RemoteMethod
    public void gameSettingsGet() {
        MMKV kv = MMKVUtils.getDefaultMMKV();
        // Without a store nothing can be read, so the caller gets -500 rather than the default
        // values.
        if (kv == null) {
            callback(-500, "mmkv init error");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("key_volume_set", kv.decodeBool("key_volume_set", true));
            json.put("key_vibrate_set", kv.decodeBool("key_vibrate_set", true));
            json.put("key_game_hanging_set", kv.decodeBool("key_game_hanging_set", true));
            callback(0, json.toString());
        } catch (Exception e) {
            // Any failure while reading or building the JSON is logged and reported as -500 with a
            // fixed message.
            LogUtils.logError(TAG, "get all game settings error", e);
            callback(-500, "get all game settings error");
        }
    }
}
