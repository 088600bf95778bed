package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.View;

import com.vivo.mobilead.util.DisplayUtils;

/**
 * Landscape reward end card of the second style: the info panel stands on the left, leaving the
 * right side, with the close control, to the background image.
 */
public class RewardCardAlt extends RewardEndCardView {

    public RewardCardAlt(Context context, int mode) {
        super(context, mode);
        View panel = getChildAt(1);
        LayoutParams panelParams = new LayoutParams(DisplayUtils.dpToPx(context, 313f), LayoutParams.MATCH_PARENT);
        panelParams.addRule(ALIGN_PARENT_LEFT);
        panel.setLayoutParams(panelParams);
    }
}
