/*
 * Holds one banner's link type, link string, image string and banner id as private fields with
 * plain getters and setters on top of BaseEntity. Nothing is checked or derived, and unset fields
 * stay 0 or null. ExitGuideBean keeps one of these as its banner.
 */
package com.vivo.hybrid.game.main.titlebar.recommend.bean;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

public class BannerBean extends BaseEntity {
    private int relateType;// 链接类型
    private String relateLink;
    private String image;
    private int bannerId;// banner的id

    public int getRelateType() {
        return relateType;
    }

    public void setRelateType(int relateType) {
        this.relateType = relateType;
    }

    public String getRelateLink() {
        return relateLink;
    }

    public void setRelateLink(String relateLink) {
        this.relateLink = relateLink;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }
}
