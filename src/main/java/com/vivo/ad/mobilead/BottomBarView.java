package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.vivo.ad.fiveelement.PrivacyAndPermissionView;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.util.AdValidator;

/**
 * Bottom bar of an end card: the privacy and permission links of an app ad (its five elements).
 * It shows only for an ad that carries them, and only when the caller asks for it.
 */
public class BottomBarView extends LinearLayout {
    private final PrivacyAndPermissionView privacyView;

    public BottomBarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        privacyView = new PrivacyAndPermissionView(context);
        addView(privacyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void bindAd(AdItem2 adItem, boolean visible, String sourceAppend) {
        privacyView.setAdItemData(adItem, sourceAppend);
        setVisibility(visible && AdValidator.hasFiveElements(adItem) ? VISIBLE : GONE);
    }
}
