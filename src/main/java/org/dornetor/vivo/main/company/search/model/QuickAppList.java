/*
 * Holds a quick app search result: the keyword, the business and resource types, and either the
 * matched apps or the recommended apps. fromJson walks resources, then rpk, and fills rpkList when
 * that array has entries and rpkRecList otherwise. It therefore sets at most one of the two lists,
 * and both stay null when neither array has items. Each element is parsed by
 * QuickAppItem.fromJson.
 */
package org.dornetor.vivo.main.company.search.model;

import com.vivo.hybrid.common.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickAppList {
    /**
     * search keyword
     */
    private String keyword;
    /**
     * search business type
     */
    private String bizType;
    /**
     * search resource type
     */
    private String resourceType;
    /**
     * quick apps matching the search
     */
    private List<QuickAppItem> rpkList;
    /**
     * recommended quick apps, used when no quick app matched
     */
    private List<QuickAppItem> rpkRecList;

    /**
     * A missing resources or rpk object is not an error; the result then carries only the three
     * text fields.
     */
    public static QuickAppList fromJson(JSONObject jsonObject) {
        MiscUtils.requireNonNull(jsonObject);
        QuickAppList list = new QuickAppList();
        list.setKeyword(jsonObject.optString("keyword"));
        list.setBizType(jsonObject.optString("bizType"));
        list.setResourceType(jsonObject.optString("resourceType"));
        JSONObject resourceJsonObject = jsonObject.optJSONObject("resources");
        if(null != resourceJsonObject) {
            JSONObject rpkJsonObject = resourceJsonObject.optJSONObject("rpk");
            if(null != rpkJsonObject) {
                JSONArray rpkList = rpkJsonObject.optJSONArray("rpkList");
                if(null != rpkList && rpkList.length() > 0) {
                    List<QuickAppItem> rpkListTW = new ArrayList<>();
                    for(int i=0;i<rpkList.length();i++) {
                        // Items keep the order in which they appear in the response array.
                        rpkListTW.add(QuickAppItem.fromJson(rpkList.optJSONObject(i)));
                    }
                    list.setRpkList(rpkListTW);
                } else {
                    JSONArray rpkRecList = rpkJsonObject.optJSONArray("rpkRecList");
                    if(null != rpkRecList && rpkRecList.length() > 0) {
                        List<QuickAppItem> rpkRecListTW = new ArrayList<>();
                        for(int i=0;i<rpkRecList.length();i++) {
                            rpkRecListTW.add(QuickAppItem.fromJson(rpkRecList.optJSONObject(i)));
                        }
                        list.setRpkRecList(rpkRecListTW);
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

    /**
     * Prints only one list under the label mAppList: rpkList when it is set, else rpkRecList. The
     * item strings are joined with no separator, and the label is left empty when neither list is
     * set.
     */
    @Override
    public String toString() {
        String rpkListTmp = "";
        if(null != rpkList) {
            for(QuickAppItem appItem : rpkList) {
                rpkListTmp += appItem.toString();
            }
        } else if(null != rpkRecList) {
            for(QuickAppItem appItem : rpkRecList) {
                rpkListTmp += appItem.toString();
            }
        }
        return "QuickAppListVO{" +
                "mKeyword='" + keyword + '\'' +
                ", mBizType='" + bizType + '\'' +
                ", mResourceType='" + resourceType + '\'' +
                ", mAppList=" + rpkListTmp +
                '}';
    }
}
