/*
 * Writes one boolean game setting into the default MMKV store, accepting only the three keys that
 * GameSettingsGetResponse reads back. Any other key, null included, is rejected with -501 and
 * nothing is stored.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

public class GameSettingsSetResponse extends Response{


    public GameSettingsSetResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
    }

    @RemoteMethod
    public void gameSettingsSet(@RemoteParam(name = "key", type = 1) String key, @RemoteParam(name = "state", type = 3) boolean state) {
        MMKV kv = MMKVUtils.getDefaultMMKV();
        if (kv == null) {
            callback(-500, "mmkv init error");
            return;
        }
        // equals is called on the literals, so a null key fails all three tests and takes the -501
        // branch instead of throwing.
        if ("key_volume_set".equals(key) || "key_vibrate_set".equals(key)
                || "key_game_hanging_set".equals(key)) {
            // After this write the get call returns the stored value for this key instead of its
            // default of true.
            kv.encode(key, state);
            callback(0, "");
        } else {
            callback(-501, "undefined key");
        }
    }
}
