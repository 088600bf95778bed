/*
 * Holds one app's detail record parsed from a JSON response: AppDetailParser unwraps the
 * response's "value" object and hands it to fromJson, which fills a new instance field by field,
 * and the getters then expose that data read-only.
 */
package com.vivo.hybrid.main.company.detail;

import com.vivo.hybrid.common.data.JsonResultParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情 info
 */
class AppDetailInfo {

    private String packageName;
    private int id;
    private String title;
    private String iconUrl;
    private String desc;
    private String companyName;
    private String type;

    /**
     * Private, so fromJson is the only way to build an instance.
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

    public static class AppDetailParser extends JsonResultParser {

        @Override
        public Object parse(JSONObject jsonObject) throws JSONException {
            return parseDetail(jsonObject);
        }

        /**
         * getJSONObject throws JSONException when the response has no "value" object, so a missing
         * payload surfaces as a parse error rather than as a null result.
         */
        public AppDetailInfo parseDetail(JSONObject jsonObject) throws JSONException {
            return fromJson(jsonObject.getJSONObject("value"));
        }

    }


    public static AppDetailInfo fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        AppDetailInfo info = new AppDetailInfo();
        // getString throws JSONException when any of these five keys is missing, so a response
        // lacking one of them fails the whole parse.
        info.packageName = jsonObject.getString("package_name");
        info.title = jsonObject.getString("title_zh");
        info.iconUrl = jsonObject.getString("icon_url");
        info.desc = jsonObject.getString("desc");
        info.companyName = jsonObject.getString("companyName");
        // id and type are optional: a missing id becomes 0 and a missing type becomes an empty
        // string, which DetailView treats as having no type.
        info.id = jsonObject.optInt("id");
        info.type = jsonObject.optString("type");
        return info;
    }
}
