/*
 * Answers a remote query for a launcher type for a given source package, source type and start-up
 * value. checkOfsLauncherType starts a network refresh, then reads the type from the default
 * shared preferences. The refresh's onSuccess writes the server's value under a hashed key, and
 * getOfsLauncherType reads that same key. The writer and the reader build the key the same way, so
 * a change to one must be made in the other. A missing entry yields DEFAULT_LAUNCHER_TYPE.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.StringUtils;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class CheckOfsLauncherTypeResponse extends Response {

    private static final String TAG = "CheckOfsLauncherTypeResponse";
    private static final String HYBRID_PKG_NAME = "com.vivo.hybrid";
    /**
     * Endpoint that loadOfsLauncherControlInfo queries, sending sourcePkg, sourceType and startUp
     * as request parameters.
     */
    private static final String URL_OFS_LAUNCHER_CONTROL =
            "https://games.example/api/config/crossProcess";
    /**
     * Used whenever no type is known: for the hybrid package itself, for a cache miss, and when
     * the server's data object has no "result" field.
     */
    static final int DEFAULT_LAUNCHER_TYPE = 1;

    public CheckOfsLauncherTypeResponse(Context context, RemoteRequest request,
                                        ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * Replies through callback with code 0 and a JSON object such as {"launcherType":1}, whether
     * or not the network refresh succeeds.
     */
    @RemoteMethod
    public void checkOfsLauncherType(
            @RemoteParam(key = "sourcePkg", paramType = 1) final String sourcePkg,
            @RemoteParam(key = "sourceType", paramType = 1) final String sourceType,
            @RemoteParam(key = "startUp", paramType = 2) final int startUp) {

        int type = DEFAULT_LAUNCHER_TYPE;
        // The lookup is skipped only when sourcePkg is exactly HYBRID_PKG_NAME. In that case the
        // default type is returned.
        if (!HYBRID_PKG_NAME.equals(sourcePkg)) {
            // Only starts the refresh. Its result reaches the cache through onSuccess, and this
            // method does not wait for that callback.
            loadOfsLauncherControlInfo(getContext(), sourcePkg, sourceType, startUp);
            // Reads whatever the cache holds when this line runs, which may be a value stored by
            // an earlier call with the same three arguments.
            type = getOfsLauncherType(getContext(), sourcePkg, sourceType, startUp);
        }

        JSONObject result = new JSONObject();
        try {
            // The key is a plain string and the value is an int, so the catch below does not
            // change the reply; the reply still carries the type.
            result.put("launcherType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback(0, result.toString());
    }

    static void loadOfsLauncherControlInfo(final Context context, final String sourcePkg,
                                           final String sourceType, final int startUp) {
        // The loader is created per call and is not kept, so each query issues its own request.
        NetDataLoader loader =
                new AutoRetryDataLoader<>(context, 0);
        Map<String, String> params = new HashMap<>();
        params.put("sourcePkg", sourcePkg);
        params.put("sourceType", sourceType);
        // Concatenation with an empty string turns the int into text, so startUp 2 is sent as "2".
        params.put("startUp", startUp + "");

        loader.load(URL_OFS_LAUNCHER_CONTROL, params, new JsonResultParser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject resultJsonObj) throws JSONException {
                LogUtils.logInfo(TAG, "parse resultJsonObj:" + resultJsonObj.toString());
                return resultJsonObj;
            }
        }, new DataLoader2.LoadCallback<JSONObject>() {
            @Override
            public void onSuccess(LoadResult<JSONObject> result) {
                JSONObject jsonObject = result.getData();
                int launcherType = DEFAULT_LAUNCHER_TYPE;
                try {
                    // getJSONObject throws when "data" is absent or is not an object. The catch
                    // then skips saving, so the old cached value stays.
                    JSONObject data = jsonObject.getJSONObject("data");
                    // optInt falls back to the default when "result" is missing or not numeric,
                    // and that default is then saved like any other value.
                    launcherType = data.optInt("result", DEFAULT_LAUNCHER_TYPE);
                    saveOfsLauncherType(
                            context, sourcePkg, sourceType, startUp, launcherType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed load writes nothing, so later reads keep the last saved type or the
            // default.
            @Override
            public void onFailure(LoadResult<JSONObject> result) {
            }
        });
    }

    /**
     * Both save and read go through the default preferences file, which is shared with any other
     * code that uses it.
     */
    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void saveOfsLauncherType(Context context, String sourcePkg, String sourceType,
                                            int startUp, int launcherType) {
        // Key input is the three values joined with no separator. For example, "com.a" + "push" +
        // 1 gives "com.apush1", which is hashed and stored under "ofs_" plus the digest.
        String content = StringUtils.md5Summary(sourcePkg + sourceType + startUp);
        // An empty digest means no write, so no entry is made under the bare "ofs_" prefix.
        if (!TextUtils.isEmpty(content)) {
            get(context)
                    .edit()
                    .putInt("ofs_" + content, launcherType)
                    .apply();
        }
    }

    /**
     * Must build the key exactly as saveOfsLauncherType does, or lookups miss and return
     * DEFAULT_LAUNCHER_TYPE.
     */
    static int getOfsLauncherType(Context context, String sourcePkg, String sourceType,
                                  int startUp) {
        String content = StringUtils.md5Summary(sourcePkg + sourceType + startUp);
        return get(context).getInt("ofs_" + content, DEFAULT_LAUNCHER_TYPE);
    }
}
