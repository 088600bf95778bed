/*
 * Plain data holder describing a local video ad: a title plus, separately for portrait and for
 * landscape, a jump link, a jump link type and a material URL. Setters store values as given with
 * no checks, so any field may be null; it extends BaseEntity like other runtime models.
 */
package com.vivo.hybrid.game.feature.ad.localvideo;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

public class GameLocalVideoBean extends BaseEntity {

    private String title;

    /**
     * Portrait and landscape each have their own three fields, and nothing here links one group to
     * the other or falls back from one to the other.
     */
    private String portraitJumpLink;

    /**
     * The type is kept as a free-form string; this class defines no allowed values.
     */
    private String portraitJumpLinkType;

    private String portraitMaterialUrl;

    private String landscapeJumpLink;

    private String landscapeJumpLinkType;

    private String landscapeMaterialUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPortraitJumpLink() {
        return portraitJumpLink;
    }

    public void setPortraitJumpLink(String portraitJumpLink) {
        this.portraitJumpLink = portraitJumpLink;
    }

    public String getPortraitMaterialUrl() {
        return portraitMaterialUrl;
    }

    public void setPortraitMaterialUrl(String portraitMaterialUrl) {
        this.portraitMaterialUrl = portraitMaterialUrl;
    }

    public String getLandscapeJumpLink() {
        return landscapeJumpLink;
    }

    public void setLandscapeJumpLink(String landscapeJumpLink) {
        this.landscapeJumpLink = landscapeJumpLink;
    }

    public String getLandscapeMaterialUrl() {
        return landscapeMaterialUrl;
    }

    public void setLandscapeMaterialUrl(String landscapeMaterialUrl) {
        this.landscapeMaterialUrl = landscapeMaterialUrl;
    }

    public String getPortraitJumpLinkType() {
        return portraitJumpLinkType;
    }

    public void setPortraitJumpLinkType(String portraitJumpLinkType) {
        this.portraitJumpLinkType = portraitJumpLinkType;
    }

    public String getLandscapeJumpLinkType() {
        return landscapeJumpLinkType;
    }

    public void setLandscapeJumpLinkType(String landscapeJumpLinkType) {
        this.landscapeJumpLinkType = landscapeJumpLinkType;
    }
}
