package com.vivo.mobilead.model;

public class AdSlotInfo {
    public String message;
    public String requestId;
    public String token;
    public String slotId;
    public String slotName;
    public String price;
    public int errorCode;
    /**
     * width (the weighted pick) and height (the winning source) default to -1, meaning none, and
     * value to the string "-1", while errorCode starts at 0.
     */
    public int width = -1;
    public int height = -1;
    public String value = "-1";
    public String tag;
    public String respBody;
    public String appName;
    public String extraInfo;
    /**
     * A multi-source native load's outcome: the source types that answered with ads, the
     * position, the first ad's id and material id, and the time the load took (ms).
     */
    public String sourceType;
    public String positionId;
    public String adId;
    public String materialId;
    public String costTime;

    public AdSlotInfo() {
    }
    /**
     * Only tag is stored; extraInfo is not kept.
     */
    public AdSlotInfo(String tag, String extraInfo) {
        this.tag = tag;
    }
}
