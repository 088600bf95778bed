package com.vivo.ad.mobilead;

import android.content.Context;

/**
 * Banner of a portrait video ad's first material style: the plain banner, sized by the caller, or
 * given a fixed height in dp when one is passed (-1 wraps the content).
 */
public class MaterialBanner extends BannerView {

    public MaterialBanner(Context context, int heightDp) {
        super(context);
        if (heightDp > 0) {
            setMinimumHeight(com.vivo.mobilead.util.DisplayUtils.dpToPx(context, heightDp));
        }
    }
}
