package com.vivo.ad.mobilead;

import android.content.Context;

/**
 * Portrait reward end card without the score row, whatever the ad's score.
 */
public class RewardCardNoScore extends RewardCardWithScore {

    public RewardCardNoScore(Context context, int mode) {
        super(context, mode);
        super.setScoreState(false);
    }

    @Override
    public void setScoreState(boolean hasScore) {
        super.setScoreState(false);
    }
}
