/*
 * Listener for a rewarded ad's events: load, video caching, failure, click, video start,
 * completion, error and close, and reward verification. One reward overload carries no argument
 * and the other carries a play time.
 */
package com.vivo.mobilead.unified.dj;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.VivoAdError;

public interface IDJVAdListener extends DJVBaseListener{

   public void onAdLoad();

   public void onVideoCached();

   public void onAdFailed(VivoAdError vivoAdError);

   public void onAdClick(ClickInfo clickInfo);

   public void onVideoStart();

   public void onVideoCompletion();

   public void onVideoError(VivoAdError vivoAdError);

   public void onVideoClose(int playTime);

   public void onVideoCloseAfterComplete();

   public void onRewardVerify();

   public void onRewardVerify(int playTime);


}
