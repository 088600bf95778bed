package com.vivo.ad.mobilead;

import android.content.Context;

/**
 * Base of the image templates: their image views take the picture's own aspect at a given width.
 */
public abstract class BaseAdView extends BaseAdView2 {

    public BaseAdView(Context context) {
        super(context);
    }
}
