/*
 * Holds one game subtype's integer id and name with plain getters and setters; GameListItemBean
 * keeps a list of these.
 */
package com.vivo.hybrid.game.main.titlebar.recommend.bean;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

public class SubTypeBean extends BaseEntity {
    private int subTypeId;
    private String subTypeName;

    public int getSubTypeId() {
        return subTypeId;
    }

    public void setSubTypeId(int subTypeId) {
        this.subTypeId = subTypeId;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }
}
