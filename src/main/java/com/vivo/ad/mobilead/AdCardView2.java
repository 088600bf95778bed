/*
 * Contract for an ad card view. Setters fill in the icon, background, texts, app size, score and
 * tips, and two listeners wire the button and close control. getView and getCloseView expose the
 * views, bindAd fills the card from one ad item, and release ends its use.
 */
package com.vivo.ad.mobilead;

import android.graphics.Bitmap;
import android.view.View;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.model.ImageLoadResult;

public interface AdCardView2 {

    void show();

    void setIcon(ImageLoadResult result);

    void setBg(Bitmap bitmap);

    void setTitle(String title);

    void setDesc(String desc);

    void setBtnText(String text);

    void setDownloadCount(String countText);

    void setRewardText(String reward);

    /**
     * Shows or hides the reward text set last.
     */
    void showRewardTip();

    void hideRewardTip();

    void setAppSize(long appSize);

    void setScoreState(boolean isShow);

    void setScore(float score);

    void setTipsText(String text);

    void setBtnClick(View.OnClickListener listener);

    void setCloseClick(View.OnClickListener listener);

    View getView();

    View getCloseView();

    void bindAd(AdItem2 adItem2, boolean closeVisibility, String tips);

    void release();
}
