/*
 * Turns a server reply string into an ApkInfoBean: the JSON must carry retcode 0, and the record
 * is read from its data object.
 */
package com.vivo.hybrid.main.apk.info;

import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.JsonResultParser;

import org.brivirel.webviewapp.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkInfoParser extends JsonResultParser {

    @Override
    public Object parse(JSONObject data) throws JSONException {
        return parseApkInfo(data);
    }

    @Override
    public Object parseData(String data) throws CryptoException, JSONException {
        return parseApkInfoData(data);
    }

    public ApkInfoBean parseApkInfo(JSONObject jobj) throws JSONException {
        ApkInfoBean result = null;
        JSONObject dataJson = jobj.optJSONObject("data");
        // fromCache is false, so the URL gets the sdkVersion suffix; a missing data object yields
        // null.
        result = ApkInfoBean.fromJson(dataJson, false);
        return result;
    }

    public ApkInfoBean parseApkInfoData(String data) throws CryptoException, JSONException {
        Logger.debug("ApkInfoParser", "get result data:" + data);
        JSONObject jobj = new JSONObject(data);

        // A missing retcode defaults to -1; any non-zero code throws CryptoException with the raw
        // reply, which ApkDataLoader reports as -3.
        int returnCode = jobj.optInt("retcode", -1);
        if(returnCode == 0) {
            return parseApkInfo(jobj);
        } else {
            throw new CryptoException("get result failed, " + data);
        }
    }
}
