/*
 * Carries one ad's display material, made of text, image and link fields plus an int source type,
 * behind getter and setter pairs. Strings default to empty and sourceType to -1, so each getter
 * returns that default until its setter runs.
 */
package com.vivo.mobilead.model;

public class AdMaterialInfo {
    //标题
    private String title = "";
    //icon地址
    private String iconUrl = "";
    //图片地址
    private String imageUrl = "";
    //描述
    private String desc = "";
    //包名
    private String packageName = "";
    //广告源类型
    private int sourceType = -1;
    //按钮文案
    private String buttonText = "";
    //广告来源
    private String source = "";
    //点击地址
    private String clickUrl = "";

    public void setReserved(String reserved) {
        //不做任何处理
    }

    public void setUnused(String unused) {
        //不做任何处理
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSource() {
        return source;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * Stores the value unchecked, so a null or empty URL replaces the default empty string.
     */
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns -1 until setSourceType stores another value.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Stores the value unchecked, so a null here makes getPackageName return null.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
