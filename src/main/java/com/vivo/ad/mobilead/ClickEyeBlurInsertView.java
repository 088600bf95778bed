package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.ad.view.AdImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.clickeye.BaseInsertClickRlView;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.BlurUtils;
import com.vivo.mobilead.util.ColorUtil2;

/**
 * Portrait insert view of a wide picture (2:1, 16:9, 3:2): the picture stands sharp across the
 * middle of the box, on a darkened, blurred copy of itself that fills the rest.
 */
public class ClickEyeBlurInsertView extends BaseInsertClickRlView {

    public ClickEyeBlurInsertView(Context context, View.OnClickListener onClickListener,
                                  WidgetClickListener widgetClickListener) {
        super(context, onClickListener, widgetClickListener);
    }

    @Override
    public void setBackgroundView(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Until the blur is done the box shows the sharp picture stretched behind the scrim.
        setBackground(new BitmapDrawable(getResources(), bitmap));
        View scrim = new View(getContext());
        scrim.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrim.setBackgroundColor(ColorUtil2.parseColor("#66000000"));
        addView(scrim);

        AdImageView pictureView = new AdImageView(getContext());
        pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pictureView.setAdjustViewBounds(true);
        pictureView.setImageBitmap(bitmap);
        // A click on the picture records click source 1; it is dropped without a widget listener.
        pictureView.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int x, int y, int rawX, int rawY, boolean isTouch,
                                      AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if (adModel != null) {
                        adModel.setClickSource(1);
                    }
                    adWidgetClickListener.onWidgetClick(view, x, y, rawX, rawY, isTouch, clickType);
                }
            }
        });
        RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pictureParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(pictureView, pictureParams);

        setFiveElementTextColor("#FFFFFF");
        setPrivacyTextColor("#FFFFFF");
        setInsertStyle(2);
        renderAd(adModel);

        BlurUtils.blur(bitmap, 0.4f, 20, new BlurUtils.BlurCallback() {
            @Override
            public void onBlurred(Bitmap blurred) {
                // Skipped when the activity was destroyed before blurring finished.
                if (!AdMarkLogoInserter.isActivityDestroyed(getContext())) {
                    setBackground(new BitmapDrawable(getResources(), blurred));
                }
            }

            @Override
            public void onFailed() {
                // The sharp picture stays as the background.
            }
        });
    }

    @Override
    public int getRenderFrom() {
        return 3;
    }
}
