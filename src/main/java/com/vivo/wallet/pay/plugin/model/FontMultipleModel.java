package com.vivo.wallet.pay.plugin.model;

/**
 * The font scales a pay web page is shown with.
 */
public class FontMultipleModel {
    private boolean enable;
    private float sysFontScaleRatio;
    private float appFontScaleRatio;
    private float maxFontScaleRatio;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public float getSysFontScaleRatio() {
        return sysFontScaleRatio;
    }

    public void setSysFontScaleRatio(float sysFontScaleRatio) {
        this.sysFontScaleRatio = sysFontScaleRatio;
    }

    public float getAppFontScaleRatio() {
        return appFontScaleRatio;
    }

    public void setAppFontScaleRatio(float appFontScaleRatio) {
        this.appFontScaleRatio = appFontScaleRatio;
    }

    public float getMaxFontScaleRatio() {
        return maxFontScaleRatio;
    }

    public void setMaxFontScaleRatio(float maxFontScaleRatio) {
        this.maxFontScaleRatio = maxFontScaleRatio;
    }
}
