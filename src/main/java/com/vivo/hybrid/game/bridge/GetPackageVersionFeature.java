/*
 * Reports a package's version code. params must be a JSON object with a package field, and the
 * result is sent as a JSON object with a version field, e.g. {"version":12}.
 */
package com.vivo.hybrid.game.bridge;

import android.content.Context;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPackageVersionFeature extends BaseGameHybridFeature {
    private static final String TAG = "GetPackageVersionFeature";

    public GetPackageVersionFeature(Context context, HybridGameFeatureCallback callback) {
        super(context, callback);
    }

    @Override
    public void invoke(String params) {
        if (z.a(params)){
            callback(HybridCallGameBridge.ERR_PARAM_ILLEGAL,"params is empty");
            return;
        }
        String packageName = null;
        try {
            // getString throws when the field is missing or params is not JSON; the exception is
            // only printed, and packageName stays null going into the check below.
            packageName = new JSONObject(params).getString("package");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (z.a(packageName)){
            callback(HybridCallGameBridge.ERR_EXECUTE,"json exception");
            return;
        }
        int versionCode = PackageUtils2.getVersionCode(mContext, packageName);
        try {
            JSONObject versionCodeJson = new JSONObject();
            versionCodeJson.put("version", versionCode);
            callback(HybridCallGameBridge.SUCCESS,versionCodeJson.toString());
            // Returns on success, so only a failure while building the JSON falls through to
            // ERR_EXECUTE with an empty message.
            return;
        } catch (JSONException e) {
            LogUtils.logError(TAG, "return json err", e);
        }
        callback(HybridCallGameBridge.ERR_EXECUTE,"");
    }
}
