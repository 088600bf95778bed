package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.util.DisplayUtils;

/**
 * Portrait reward end card: the end card's info panel spans the screen's width over its lower
 * part, with the score row shown when the ad has a score.
 */
public class RewardCardWithScore extends RewardEndCardView {

    public RewardCardWithScore(Context context, int mode) {
        super(context, mode);
        // Children of the end card: the background image, then the panel holding the info view.
        View panel = getChildAt(1);
        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 400f));
        panelParams.addRule(ALIGN_PARENT_BOTTOM);
        panel.setLayoutParams(panelParams);
        View infoView = ((ViewGroup) panel).getChildAt(0);
        infoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
