package com.vivo.mobilead.listener;

/**
 * The click info the SDK's own views build; listeners take it as a ClickInfo.
 */
public class AdClickInfo extends ClickInfo {

    public AdClickInfo(int clickArea) {
        super(clickArea);
    }
}
