package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.util.DisplayUtils;

/**
 * Reward end card as a banner: the info panel is a strip along the bottom of the background image,
 * without the score row.
 */
public class RewardBannerCard extends RewardEndCardView {

    public RewardBannerCard(Context context, int mode) {
        super(context, mode);
        View panel = getChildAt(1);
        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 260f));
        panelParams.addRule(ALIGN_PARENT_BOTTOM);
        panel.setLayoutParams(panelParams);
        View infoView = ((ViewGroup) panel).getChildAt(0);
        infoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.setScoreState(false);
    }

    @Override
    public void setScoreState(boolean hasScore) {
        super.setScoreState(false);
    }
}
