/*
 * Turns a server reply into an ApkInfoBean. The text is parsed as JSON and checked for retcode 0,
 * and its data object is handed to ApkInfoBean.fromJson.
 */
package org.dornetor.vivo.main.apk;

import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.JsonResultParser;

import org.brivirel.webviewapp.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkInfoParser extends JsonResultParser {

    public ApkInfoBean parseApkInfo(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.optJSONObject("data");
        ApkInfoBean info = ApkInfoBean.fromJson(data, false);
        return info;
    }

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseApkInfo(json);
    }

    public ApkInfoBean parseApkInfoData(String string) throws CryptoException, JSONException {
        Logger.debug("ApkInfoParser", "get result data:" + string);

        JSONObject resultObject = new JSONObject(string);
        // A missing retcode counts as -1. So {"retcode":0,"data":{...}} passes, while
        // {"retcode":2} or {} raises CryptoException, which ApkDataLoader reports as -3.
        int retCode = resultObject.optInt("retcode", -1);
        if (retCode != 0) {
            throw new CryptoException("get result failed, " + string);
        }
        return parseApkInfo(resultObject);
    }

    @Override
    public Object parseData(String string) throws CryptoException, JSONException {
        return parseApkInfoData(string);
    }
}
