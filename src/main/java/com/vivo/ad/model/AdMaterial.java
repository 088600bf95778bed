package com.vivo.ad.model;

import java.util.List;

/**
 * The creative material of an ad: title, description, image urls, sizes and material ids, with
 * the link it opens.
 */
public class AdMaterial extends AdLinkInfo {

    private String title;
    private String description;
    private List<String> imageUrls;
    private String materialId;
    private String materialIds;
    private String dimensions;
    private int backgroundStyle;
    private int downloadFlag;
    private float ratio;
    private String ratioImageUrl;
    private List<String> materials;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return description;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return description;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public List<String> getUrls() {
        return imageUrls;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getMaterialIds() {
        return materialIds;
    }

    public String getDimensions() {
        return dimensions;
    }

    public String getDimension() {
        return dimensions;
    }

    public int getBackgroundStyle() {
        return backgroundStyle;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public float getRatio() {
        return ratio;
    }

    public String getRatioImageUrl() {
        return ratioImageUrl;
    }

    public List<String> getMaterials() {
        return materials;
    }
}
