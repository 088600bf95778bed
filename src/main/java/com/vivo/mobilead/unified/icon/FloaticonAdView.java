/*
 * Contract for a floating icon ad view, rendered from an ad item, a loaded icon image and a
 * close-icon URL, optionally with click and event listeners; it reports focus and bounds, toggles
 * visibility and is destroyed.
 */
package com.vivo.mobilead.unified.icon;

import android.graphics.Rect;
import android.view.View;

import com.vivo.ad.mobilead.AdCardView;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.ImageLoadResult;

public interface FloaticonAdView {

    void render(AdItem2 adItem2, ImageLoadResult adIconBitmap, String closeIconUrl);

    void renderWithListeners(AdItem2 adItem2, ImageLoadResult adIconBitmap, String closeIconUrl, View.OnClickListener closeIconListener, WidgetClickListener listener, AdCardView.AdEventListener adEventListener);

    void destroy();

    boolean hasFocus();

    Rect getBounds();

    void setVisible(boolean visible);
}
