package org.brivirel.render.d;

public interface DisplayCutoutProvider {
    boolean hasCutout(android.content.Context context, android.view.Window window);

    java.util.List<android.graphics.Rect> getCutoutRects(android.content.Context context, android.view.Window window);

    int getCutoutHeight(android.content.Context context, android.view.Window window);
}
