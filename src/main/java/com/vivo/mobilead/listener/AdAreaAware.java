package com.vivo.mobilead.listener;

/**
 * An ad view that knows where its parts lie on screen and how opaque they are, for the exposure
 * report: the ad's area, its button and its close button.
 */
public interface AdAreaAware {

    String getAdAreaCover();

    String getAdCoordinate();

    String getBtnCoordinate();

    String getBtnAlpha();

    int getCloseAlpha();

    String getCloseCoordinate();

    String getCloseAreaCover();

    String getAdAlpha();
}
