/*
 * One exit-float ad as the caller sees it: display fields, a click entry point, and setters for
 * the grid position and screen rect that the click and exposure reports read.
 */
package com.vivo.mobilead.unified.boxexitfloat;

import android.content.Context;
import android.graphics.Rect;

public interface UnifiedVivoBoxExitFloatResponse {

    boolean isGifIconUrl();
    String getIconUrl();
    String getIconName();
    String getPkgName();
    void onClick(Context context, int downX, int downY, int upX, int upY);

    void setExposedCoordinates(Rect rect);

    void setRow(int row);

    void setCol(int col);
}
