package com.vivo.mobilead.listener;

/**
 * Where an ad was clicked, handed to the app's onAdClick. The area codes are the ones the click
 * handlers pass: 1 for the ad's body, 2 for its button.
 */
public class ClickInfo {

    private int clickArea;

    public ClickInfo(int clickArea) {
        this.clickArea = clickArea;
    }

    public int getClickArea() {
        return clickArea;
    }
}
