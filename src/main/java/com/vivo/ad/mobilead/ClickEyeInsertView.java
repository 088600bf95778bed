/*
 * Full-screen insert click view whose background is the ad bitmap, taken from a round image view
 * with 20 dp corners; after rendering, the five-element and privacy text turn white, and it
 * reports render source 1.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.RoundImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.clickeye.BaseInsertClickRlView;
import com.vivo.mobilead.util.DisplayUtils;

public class ClickEyeInsertView extends BaseInsertClickRlView {
    public ClickEyeInsertView(Context context, View.OnClickListener onClickListener,
                      WidgetClickListener widgetClickListener) {
        super(context, onClickListener, widgetClickListener);
        // Assigned after the parent constructor returns, so anything the parent runs during
        // construction still sees the earlier value.
        fullScreen = true;
    }

    /**
     * Only the drawable of the RoundImageView is used, as this view's background. Style 1 is set
     * before renderAd, and both text colors are applied after it.
     */
    @Override
    public void setBackgroundView(Bitmap bitmap) {
        RoundImageView bgView = new RoundImageView(getContext(),
                DisplayUtils.dpToPxByTypedValue(getContext(), 20));
        bgView.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal, AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if (adModel != null) {
                        adModel.setClickArea(1);
                    }
                    adWidgetClickListener.onWidgetClick(view, rawX, rawY, localX, localY, isReal, clickType);
                }
            }
        });
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgView.setImageBitmap(bitmap);
        setBackground(bgView.getDrawable());
        setInsertStyle(1);

        renderAd(adModel);

        setFiveElementTextColor("#FFFFFF");
        setPrivacyTextColor("#FFFFFF");
    }

    @Override
    public void setTimeText(String text) {
        super.setTimeText(text);
    }

    @Override
    public void bindAd(AdItem2 adItem, AdParams adParams, Bitmap bitmap) {
        super.bindAd(adItem, adParams, bitmap);
    }

    @Override
    public int getRenderFrom() {
        return 1;
    }
}
