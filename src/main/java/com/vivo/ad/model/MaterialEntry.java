package com.vivo.ad.model;

/**
 * One report url template of an ad, with the action type and stage it is sent for.
 */
public class MaterialEntry {

    private int type;
    private int stage;
    private String urlTemplate;

    public int getType() {
        return type;
    }

    public int getStage() {
        return stage;
    }

    public String getUrlTemplate() {
        return urlTemplate;
    }
}
