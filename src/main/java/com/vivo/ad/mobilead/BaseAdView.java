package com.vivo.ad.mobilead;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.mobilead.util.BitmapUtils;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * Base of the image templates: their image views take the picture's own aspect at a given width.
 */
public abstract class BaseAdView extends BaseAdView2 {

    public BaseAdView(Context context) {
        super(context);
    }

    /** An image view width dp wide, as high as the picture's aspect gives; loaded into onImageLoaded. */
    protected ImageView createImageView(String url, int width) {
        int[] imageSize = BitmapUtils.getImageSize(url);
        if (imageSize == null) {
            return null;
        }
        int widthPx = DisplayUtils.dpToPx(context, width);
        int heightPx = Math.round((float) (widthPx * imageSize[1]) / imageSize[0]);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(widthPx, heightPx));
        BitmapUtils.loadBitmapAsync(url, Math.max(1, imageSize[0] / widthPx), this);
        return imageView;
    }
}
