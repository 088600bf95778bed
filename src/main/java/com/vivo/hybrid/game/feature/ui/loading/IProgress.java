/*
 * Contract for the loading view: progress value, gradient colours, texts, background image,
 * traffic hint and bottom margin.
 */
package com.vivo.hybrid.game.feature.ui.loading;

public interface IProgress {

    void setProgress(int progress);

    int getProgress();

    void setProcessColor(int startColor, int endColor);

    void setLoadingText(String text);

    void setLoadingTextColor(int color);

    void setLoadingBackground(String backgroundImg);

    void setFlowHint(boolean isShow, int flow);

    void setLoadingMargin(int marginBottom);
}
