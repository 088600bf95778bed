/*
 * Loads box ad items through the base loader and shows them in one banner view built in the
 * constructor. The constructor registers this object as the loader's callback, so each item state
 * change reaches onStateChanged and refreshes that view. getAdView fills and shows the view only
 * once the loader is ready. buildLayoutParams places the view in a FrameLayout; in landscape it
 * reads the view's least width.
 */
package com.vivo.mobilead.unified.box.boxbanner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.ad.mobilead.BoxBannerView;
import com.vivo.mobilead.unified.box.BoxAdLoader;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.unified.box.BoxAdState;
import com.vivo.mobilead.unified.box.BoxAdStateListener;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.DisplayUtils2;
import com.vivo.mobilead.util.VOpenLog;

public class BoxBannerAdWrap extends BoxAdLoader implements BoxAdStateListener {

    private BoxBannerView adView;
    private Context context;

    public BoxBannerAdWrap(Context context, BoxAdParams params, UnifiedVivoBoxBannerListener listener) {
        super(context, params, listener);
        this.context = context;
        adView = new BoxBannerView(context, listener, params, getExposureListener());
        // reqId comes from the base loader, so the view and the loader share one request id.
        adView.setReqId(reqId);
        // Without this registration onStateChanged is never called and shown items do not refresh.
        setCallback(this);
    }

    @Override
    public void onStateChanged(BoxAdState state) {
        if (adView == null)
            return;

        adView.refreshItem(state);
    }

    public View getAdView() {
        try {
            // Returns null until items are ready, so callers must call again after loading instead
            // of keeping a null.
            if (isReady() && adView != null) {
                adView.setDataList(getBoxItems());
                adView.setActionUnLock(actionUnLock);
                adView.show();
                return adView;
            }
        } catch (Exception e) {
            VOpenLog.w("UnifiedBoxBannerAdWrap", e.getMessage() + "");
        }
        return null;
    }

    public FrameLayout.LayoutParams buildLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        int screenWidth = DisplayUtils2.getScreenWidth(context);
        boolean isPortrait = AdUtils2.isPortrait(context);
        // When the screen width is not positive, no side margins are set and the view spans the
        // full parent width.
        if (screenWidth > 0) {
            double remainedWidth;
            if (isPortrait) {
                // Portrait keeps 336/360 of the screen width; a 1080 px screen keeps 1008 px,
                // leaves 72 px, and each side margin is 36 px.
                remainedWidth = screenWidth - 336D * screenWidth / 360;
            } else {
                // Landscape centres the view at its least width; a 2340 px screen and a 1000 px
                // view leave 1340 px, giving 670 px margins.
                remainedWidth = screenWidth - adView.getLeastWidth();
            }
            params.rightMargin = params.leftMargin = (int) (remainedWidth / 2);
        }
        if (isPortrait) {
            params.bottomMargin = DisplayUtils.dpToPx(context, 48f);
        } else {
            params.bottomMargin = DisplayUtils.dpToPx(context, 19f);
        }
        return params;
    }

    @Override
    public int getRequiredCount() {
        // The banner returns 3 and 5 for these two count hooks; the portal wrapper returns 5 and
        // 9.
        return 3;
    }

    @Override
    public int getMaxCount() {
        return 5;
    }
}
