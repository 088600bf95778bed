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
     * typeCode and statusCode default to -1 and value to the string "-1", while errorCode starts
     * at 0.
     */
    public int typeCode = -1;
    public int statusCode = -1;
    public String value = "-1";
    public String tag;
    /** Selection results of AdBidSelector: the response body, the weighted pick, the winner. */
    public String respBody;
    public int width;
    public int height;
    public String appName;
    public String extraInfo;

    public AdSlotInfo() {
    }
    /**
     * Only tag is stored; extraInfo is not kept.
     */
    public AdSlotInfo(String tag, String extraInfo) {
        this.tag = tag;
    }
}
