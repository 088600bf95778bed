package org.brivirel.render.d;

public interface DisplayCutoutProvider {
    boolean a(android.content.Context context, android.view.Window window);

    java.util.List<android.graphics.Rect> b(android.content.Context context, android.view.Window window);

    int c(android.content.Context context, android.view.Window window);
}
