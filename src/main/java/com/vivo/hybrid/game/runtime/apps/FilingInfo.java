/*
 * Holds the fields read from the "data" object of a JSON result: an organisation, a status flag, a
 * code, a URL and a network type. DetailDataParser builds it: parseData checks that the top-level
 * object has "data" and hands the whole object to parse. parse reads the fields from "data", turns
 * any value that came back as the text "null" into an empty string, and returns null when the
 * status key is absent or when the record fails the code check.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.text.TextUtils;

import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.JsonResultParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FilingInfo {
    private static final String KEY_ICP_ORG = "icpOrg";
    private static final String KEY_ICP_STATUS = "icpStatus";
    private static final String KEY_ICP_CODE = "icpCode";
    private static final String KEY_MI_IT_URL = "miitUrl";
    private static final String KEY_NETWORK_TYPE = "networkType";
    public static final String NULL = "null";

    private String icpOrg;
    private boolean icpStatus;
    private String icpCode;
    private String miitUrl;
    /**
     * Defaults to 1, the same fallback parse uses when networkType is missing.
     */
    private int networkType = 1;

    /**
     * Private, so only the nested parser creates instances; the setters then allow changes after
     * parsing.
     */
    private FilingInfo() {
    }

    public String getIcpOrg() {
        return icpOrg;
    }

    public void setIcpOrg(String icpOrg) {
        this.icpOrg = icpOrg;
    }

    public boolean isIcpStatus() {
        return icpStatus;
    }

    public void setIcpStatus(boolean icpStatus) {
        this.icpStatus = icpStatus;
    }

    public String getIcpCode() {
        return icpCode;
    }

    public void setIcpCode(String icpCode) {
        this.icpCode = icpCode;
    }

    public String getMiitUrl() {
        return miitUrl;
    }

    public void setMiitUrl(String miitUrl) {
        this.miitUrl = miitUrl;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public static class DetailDataParser extends JsonResultParser<FilingInfo> {
        @Override
        public FilingInfo parseData(String data) throws CryptoException, JSONException {
            JSONObject json = new JSONObject(data);
            // A missing "data" key is reported as CryptoException rather than JSONException, so
            // callers see a different error type for this case.
            if (!json.has("data")) {
                throw new CryptoException("result has no data!");
            }
            return parse(json);
        }

        @Override
        public FilingInfo parse(JSONObject jsonObject) throws JSONException {
            JSONObject data = jsonObject.getJSONObject("data");
            // Without a status key there is no object at all, rather than one holding default
            // values.
            if (!data.has(KEY_ICP_STATUS)) {
                return null;
            }

            FilingInfo info = new FilingInfo();
            info.icpStatus = data.getBoolean(KEY_ICP_STATUS);
            info.icpCode = data.optString(KEY_ICP_CODE, "");
            info.icpOrg = data.optString(KEY_ICP_ORG, "");
            info.miitUrl = data.optString(KEY_MI_IT_URL, "");
            info.networkType = data.optInt(KEY_NETWORK_TYPE, 1);

            // A JSON null read with optString comes back as the text "null", so these checks
            // reduce it to the same empty string as a missing key.
            if (TextUtils.equals(NULL, info.icpOrg)) {
                info.icpOrg = "";
            }
            if (TextUtils.equals(NULL, info.icpCode)) {
                info.icpCode = "";
            }
            if (TextUtils.equals(NULL, info.miitUrl)) {
                info.miitUrl = "";
            }
            // A filed entry without an ICP code is rejected unless the network type is 0
            if (info.networkType == 0 || !info.icpStatus || !TextUtils.isEmpty(info.icpCode)) {
                // For example, status true with code "" and networkType 1 gives null, while the
                // same record with networkType 0 is returned.
                return info;
            }
            return null;
        }
    }
}
