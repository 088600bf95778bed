/*
 * Parses one search response into keyword, bizType, resourceType and one of two app lists. The
 * lists sit under resources.rpk: rpkList is used when it has entries, and only otherwise is
 * rpkRecList read, so at most one of the two fields is set per parse. toString prints whichever
 * list is present, preferring rpkList.
 */
package com.vivo.hybrid.main.company.search.model;

import com.vivo.hybrid.common.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类用于解析快应用列表类型数据
 */
public class QuickAppList {

    private String keyword;
    private String bizType;
    private String resourceType;
    private List<QuickAppItem> rpkList;
    private List<QuickAppItem> rpkRecList;

    public static QuickAppList fromJson(JSONObject jsonObject) {
        MiscUtils.requireNonNull(jsonObject);
        QuickAppList list = new QuickAppList();
        list.setKeyword(jsonObject.optString("keyword"));
        list.setBizType(jsonObject.optString("bizType"));
        list.setResourceType(jsonObject.optString("resourceType"));
        // A missing resources or rpk object leaves both lists null, while the three text fields
        // still default to empty strings.
        JSONObject resourcesObject = jsonObject.optJSONObject("resources");
        if (resourcesObject != null) {
            JSONObject rpkObject = resourcesObject.optJSONObject("rpk");
            if (rpkObject != null) {
                JSONArray rpkArray = rpkObject.optJSONArray("rpkList");
                // Example: an rpkList of 2 items next to an rpkRecList of 3 gives a 2-item rpkList
                // and a null rpkRecList; with an empty or absent rpkList the result is a 3-item
                // rpkRecList instead.
                if (rpkArray != null && rpkArray.length() > 0) {
                    List<QuickAppItem> appList = new ArrayList<>();
                    for (int i = 0; i < rpkArray.length(); i++) {
// rpkObject is reused for each element; both arrays were already read from it, so reassigning it
// does not change which array is walked.
rpkObject = rpkArray.optJSONObject(i);
                        QuickAppItem item = QuickAppItem.fromJson(rpkObject);
                        appList.add(item);
                    }
                    list.setRpkList(appList);
                } else {
                    JSONArray rpkReArray = rpkObject.optJSONArray("rpkRecList");
                    if (rpkReArray != null && rpkReArray.length() > 0) {
                        List<QuickAppItem> appList = new ArrayList<>();
                        for (int i = 0; i < rpkReArray.length(); i++) {
                            rpkObject = rpkReArray.optJSONObject(i);
                            QuickAppItem item = QuickAppItem.fromJson(rpkObject);
                            appList.add(item);
                        }
                        list.setRpkRecList(appList);
                    }
                }
            }
        }
        return list;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public List<QuickAppItem> getRpkList() {
        return rpkList;
    }

    public void setRpkList(List<QuickAppItem> rpkList) {
        this.rpkList = rpkList;
    }

    public List<QuickAppItem> getRpkRecList() {
        return rpkRecList;
    }

    public void setRpkRecList(List<QuickAppItem> rpkRecList) {
        this.rpkRecList = rpkRecList;
    }

    @Override
    public String toString() {
        String apps = "";
        if (rpkList != null) {
            for (QuickAppItem item : rpkList) {
                // Items are joined with no separator, each in QuickAppItem's own toString form.
                apps += item.toString();
            }
        } else if (rpkRecList != null) {
            for (QuickAppItem item : rpkRecList) {
                apps += item.toString();
            }
        }
        return "QuickAppListVO{" +
                "mKeyword='" + keyword + '\'' +
                ", mBizType='" + bizType + '\'' +
                ", mResourceType='" + resourceType + '\'' +
                ", mAppList=" + apps +
                '}';
    }

}
