/*
 * Contract for insert-ad click views: bind ad data and background, update countdown text, send the
 * over report, and expose the attachable View.
 */
package com.vivo.mobilead.unified.clickeye;

import android.graphics.Bitmap;
import android.view.View;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.unified.base.AdParams;

public interface InsertClickView {
    void setBackgroundView(Bitmap bitmap);

    void setTimeText(String path);

    void bindAd(AdItem2 adItem, AdParams adParams, Bitmap bitmap);

    int getRenderFrom();

    void reportOver(boolean resetClickArea);

    View getView();
}
