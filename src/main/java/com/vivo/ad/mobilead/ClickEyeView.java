/*
 * Full-screen insert ad view that paints a supplied bitmap as its background and then renders the
 * bound ad over it. setBackgroundView tags clicks on the image with click source 1 before passing
 * them on. getView returns the view itself for the host to attach.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.clickeye.BaseInsertClickRlView;
import com.vivo.mobilead.unified.clickeye.InsertClickView;

public class ClickEyeView extends BaseInsertClickRlView implements InsertClickView {

    public ClickEyeView(Context context, View.OnClickListener closeClickListener, WidgetClickListener listener) {
        super(context, closeClickListener, listener);
        // This inherited flag is set in the constructor, so it is already true before
        // setBackgroundView or bindAd run.
        this.fullScreen = true;
    }

    @Override
    public void setBackgroundView(Bitmap bitmap) {
        AdImageView imageView = new AdImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int x, int y, int rawX, int rawY, boolean isTouch, AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if(adModel != null){
                        // Marks the click as coming from the background image before the outer
                        // listener sees it.
                        adModel.setClickSource(1);
                    }
                    adWidgetClickListener.onWidgetClick(view, x, y, rawX, rawY, isTouch, clickType);
                }
            }
        });
        imageView.setImageBitmap(bitmap);
        // The ImageView turns the bitmap into a drawable, which then becomes this view's
        // background.
        setBackground(imageView.getDrawable());
        setFiveElementTextColor("#FFFFFF");
        setPrivacyTextColor("#FFFFFF");
        setInsertStyle(5);
        // Rendering runs last, after the white text colors and insert style 5 are in place.
        renderAd(adModel);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTimeText(String text) {
        super.setTimeText(text);
    }

    @Override
    public void bindAd(AdItem2 adItem, AdParams adParams, Bitmap bgImage) {
        super.bindAd(adItem, adParams, bgImage);
    }

    @Override
    public int getRenderFrom() {
        return 2;
    }
}
