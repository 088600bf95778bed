/*
 * Holds one quick app from a search response: its id, score, name, icon and app links, package
 * name, version, short description and a list of related package names. fromJson fills every field
 * with opt reads, so a partial object yields defaults instead of an exception. toString prints
 * every field.
 */
package org.dornetor.vivo.main.company.search.model;

import com.vivo.hybrid.common.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickAppItem {
    /**
     * 快应用ID
     */
    private long rpkId;
    /**
     * 分数
     */
    private double score;
    /**
     * 快应用名称
     */
    private String rpkCnName;
    /**
     * 快应用图标链接
     */
    private String iconUrl;
    /**
     * 快应用链接
     */
    private String rpkUrl;
    /**
     * 快应用包名
     */
    private String pkgName;
    /**
     * 快应用版本
     */
    private String rpkVersion;
    /**
     * 快应用描述
     */
    private String simpleDesc;
    /**
     * APK信息
     */
    private List<String> apkPackageList;

    /**
     * Missing keys give 0 for rpkid, NaN for score (the default of optDouble) and empty strings
     * for the text fields.
     */
    public static QuickAppItem fromJson(JSONObject jsonObject)  {
        MiscUtils.requireNonNull(jsonObject);
        QuickAppItem item = new QuickAppItem();
        item.setRpkId(jsonObject.optLong("rpkid"));
        item.setScore(jsonObject.optDouble("score"));
        item.setRpkCnName(jsonObject.optString("rpkCnName"));
        item.setIconUrl(jsonObject.optString("iconUrl"));
        item.setRpkUrl(jsonObject.optString("rpkUrl"));
        item.setPkgName(jsonObject.optString("pkgName"));
        item.setRpkVersion(jsonObject.optString("rpkVersion"));
        item.setSimpleDesc(jsonObject.optString("simpleDesc"));
        // apkPackageList stays null when the array is absent or empty, so callers see null rather
        // than an empty list.
        JSONArray jsonArray = jsonObject.optJSONArray("apkPackageList");
        if (jsonArray != null && jsonArray.length() > 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optString(i));
                item.setApkPackageList(list);
            }
        }
        return item;
    }

    public void setRpkId(long rpkId) {
        this.rpkId = rpkId;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getRpkCnName() {
        return rpkCnName;
    }

    public void setRpkCnName(String rpkCnName) {
        this.rpkCnName = rpkCnName;
    }


    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setRpkUrl(String rpkUrl) {
        this.rpkUrl = rpkUrl;
    }

    public String getSimpleDesc() {
        return simpleDesc;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRpkVersion(String rpkVersion) {
        this.rpkVersion = rpkVersion;
    }

    public void setSimpleDesc(String simpleDesc) {
        this.simpleDesc = simpleDesc;
    }

    public void setApkPackageList(List<String> apkPackageList) {
        this.apkPackageList = apkPackageList;
    }

    /**
     * The output starts with QuickAppItemVO and uses m-prefixed labels that differ from the field
     * names; the package list prints through List.toString and shows null when unset.
     */
    @Override
    public String toString() {
        return "QuickAppItemVO{" +
                "mRpkId=" + rpkId +
                ", mScore=" + score +
                ", mRpkCnName='" + rpkCnName + '\'' +
                ", mIconUrl='" + iconUrl + '\'' +
                ", mRpkUrl='" + rpkUrl + '\'' +
                ", mPkgName='" + pkgName + '\'' +
                ", mRpkVersion='" + rpkVersion + '\'' +
                ", mSimpleDesc='" + simpleDesc + '\'' +
                ", mApkPackageList=" + apkPackageList +
                '}';
    }
}
