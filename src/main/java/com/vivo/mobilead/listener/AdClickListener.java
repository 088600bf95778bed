package com.vivo.mobilead.listener;

/**
 * A click on the ad's main area or on its secondary area, with the touch's down and up points.
 */
public interface AdClickListener {

    void onClick(int sx, int sy, int ex, int ey);

    void onSecondaryClick(int sx, int sy, int ex, int ey);
}
