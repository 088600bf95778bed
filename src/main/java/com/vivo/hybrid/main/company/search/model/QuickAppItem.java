/*
 * Models one quick app entry in a search result list. fromJson reads each field with the lenient
 * opt getters, so missing keys give defaults instead of exceptions, and it copies apkPackageList
 * into a Java list only when that array has entries. Several fields have setters but no getters
 * and appear only in toString.
 */
package com.vivo.hybrid.main.company.search.model;

import com.vivo.hybrid.common.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快应用列表项数据
 */
public class QuickAppItem {

    /**
     * Filled from the lowercase "rpkid" key in fromJson.
     */
    private long rpkId;
    private double score;// 评分
    private String cnName; //中文名
    private String iconUrl; // 显示的图标
    private String rpkUrl;
    private String pkgName;
    private String rpkVersion;
    private String simpleDesc;// 应用简短的功能描述
    private List<String> apkPackageList;

    /**
     * 解析快应用列表项
     */
    public static QuickAppItem fromJson(JSONObject jsonObject) {
        MiscUtils.requireNonNull(jsonObject);
        QuickAppItem item = new QuickAppItem();
        // Missing keys default to 0 for rpkid, NaN for score and an empty string for each text
        // field.
        item.setRpkId(jsonObject.optLong("rpkid"));
        item.setScore(jsonObject.optDouble("score"));
        item.setCnName(jsonObject.optString("rpkCnName"));
        item.setIconUrl(jsonObject.optString("iconUrl"));
        item.setRpkUrl(jsonObject.optString("rpkUrl"));
        item.setPkgName(jsonObject.optString("pkgName"));
        item.setRpkVersion(jsonObject.optString("rpkVersion"));
        item.setSimpleDesc(jsonObject.optString("simpleDesc"));
        // An absent or empty array leaves apkPackageList null rather than empty: ["a","b"] becomes
        // a two-item list, while [] leaves the field null.
        JSONArray pkgNames = jsonObject.optJSONArray("apkPackageList");
        if (pkgNames != null && pkgNames.length() > 0) {
            List<String> appPkgNames = new ArrayList<>();
            for (int j = 0; j < pkgNames.length(); j++) {
                appPkgNames.add(pkgNames.optString(j));
            }
            item.setApkPackageList(appPkgNames);
        }
        return item;
    }


    public void setRpkId(long rpkId) {
        this.rpkId = rpkId;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setRpkUrl(String rpkUrl) {
        this.rpkUrl = rpkUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRpkVersion(String rpkVersion) {
        this.rpkVersion = rpkVersion;
    }

    public void setApkPackageList(List<String> apkPackageList) {
        this.apkPackageList = apkPackageList;
    }


    public String getSimpleDesc() {
        return simpleDesc;
    }

    public void setSimpleDesc(String simpleDesc) {
        this.simpleDesc = simpleDesc;
    }

    @Override
    public String toString() {
        // Labels carry an m prefix and the type is printed as QuickAppItemVO, unlike the real
        // field and class names; the package list prints as null when absent.
        return "QuickAppItemVO{" +
                "mRpkId=" + rpkId +
                ", mScore=" + score +
                ", mRpkCnName='" + cnName + '\'' +
                ", mIconUrl='" + iconUrl + '\'' +
                ", mRpkUrl='" + rpkUrl + '\'' +
                ", mPkgName='" + pkgName + '\'' +
                ", mRpkVersion='" + rpkVersion + '\'' +
                ", mSimpleDesc='" + simpleDesc + '\'' +
                ", mApkPackageList=" + apkPackageList +
                '}';
    }
}
