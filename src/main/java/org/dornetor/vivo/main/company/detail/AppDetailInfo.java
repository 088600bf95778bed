/*
 * Holds one rpk's detail fields read from a JSON response. The nested parser takes the "value"
 * object out of the response and hands it to fromJson, which fills a fresh instance through the
 * private constructor. Instances are built only there, and outside code reads them through getters
 * alone.
 */
package org.dornetor.vivo.main.company.detail;

import com.vivo.hybrid.common.data.JsonResultParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Info object for a rpk detail
 */
class AppDetailInfo {
    private String packageName;
    private int id;
    private String title;
    private String desc;
    private String companyName;
    private String type;
    private String iconUrl;

    /**
     * Private, so an instance can only come from fromJson.
     */
    private AppDetailInfo() {

    }

    public String getPackageName() {
        return packageName;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getType() {
        return type;
    }

    /**
     * The five keys read with getString are required, and a missing one throws JSONException. id
     * and type use the opt variants, so a missing id gives 0 and a missing type gives an empty
     * string. A null object yields null rather than an instance.
     */
    public static AppDetailInfo fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        AppDetailInfo detailInfo = new AppDetailInfo();
        detailInfo.packageName = jsonObject.getString("package_name");
        detailInfo.title = jsonObject.getString("title_zh");
        detailInfo.iconUrl = jsonObject.getString("icon_url");
        detailInfo.desc = jsonObject.getString("desc");
        detailInfo.companyName = jsonObject.getString("companyName");
        detailInfo.id = jsonObject.optInt("id");
        detailInfo.type = jsonObject.optString("type");
        return detailInfo;
    }

    /**
     * Json data parser for detail
     */
    public static class AppDetailParser extends JsonResultParser {

        /**
         * Delegates to parseDetail, so the framework's untyped parse entry and the typed call
         * share one path.
         */
        @Override
        public Object parse(JSONObject jsonObject) throws JSONException {
            return parseDetail(jsonObject);
        }

        public AppDetailInfo parseDetail(JSONObject jsonObject) throws JSONException {
            // getJSONObject throws JSONException if the response has no "value" object; when it is
            // present, fromJson maps its fields.
            return AppDetailInfo.fromJson(jsonObject.getJSONObject("value"));
        }
    }
}
