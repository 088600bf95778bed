package com.vivo.ad.model;

/**
 * What every linked material of an ad names: the package it belongs to.
 */
public class AdMaterialBase {

    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
