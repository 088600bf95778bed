/*
 * Drives video playback of a bound NativeAdItem from its display callbacks. prepare and dismiss
 * register the view with NativeViewRecycler and preload video when auto-play is on. refresh and
 * show play the video once at least 25% of the view is visible. retryCount tracks progress: 1
 * preloaded and waiting, 2 no video, 3 play started. prepare also arms a 30-second reset that show
 * or a successful play cancels.
 */
package com.vivo.mobilead.nativead;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.vivo.ad.nativead.AdDisplay;
import com.vivo.ad.nativead.MediaController;
import com.vivo.ad.view.nativead.NativeAdItem;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.ad.view.nativead.NativeViewRecycler;

public class NativeVideoController extends MediaController<NativeAdItem> {
  /**
   * Bound to the main looper, so the reset task and its removal run on the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  private AdDisplay videoCallback = new AdDisplay() {
    @Override
    public void prepare() {
      updateVisibility();
      // Clearing first makes each prepare restart the 30-second window instead of stacking resets.
      handler.removeCallbacksAndMessages(null);
      // Resets the player if the view is not shown within 30 seconds.
      handler.postDelayed(exposureCheckTask, 30000);
    }

    @Override
    public void refresh() {
      checkShownState();
    }

    @Override
    public void dismiss() {
      updateVisibility();
    }

    @Override
    public void show() {
      checkShownState();
      // Removes every pending post, including the reset armed by prepare.
      handler.removeCallbacksAndMessages(null);
    }
  };

  private Runnable exposureCheckTask = new Runnable() {
    @Override
    public void run() {
      reset();
    }
  };

  private void updateVisibility() {
    final NativeViewRecycler recycler = NativeViewRecycler.getInstance();
    recycler.addView(target);
    // A global value of 2 also enables playback when auto-play is off.
    if (target.isAutoPlayEnabled() || GlobalConfig2.getInstance().getRequestTimeout() == 2) {
      if (target.hasVideo()) {
        retryCount = 1;
        start();
        return;
      }
      retryCount = 2;
    } else {
      recycler.requestRelease();
    }
  }

  private void checkShownState() {
    // Share of the view, as a percentage, that must be visible before play.
    int EXPOSURE_AREA_RATIO = 25;
    if (AdMarkLogoInserter.isVisible((View) target, EXPOSURE_AREA_RATIO)) {
      final NativeViewRecycler recycler = NativeViewRecycler.getInstance();
      recycler.addView(target);
      if (target.isAutoPlayEnabled() || GlobalConfig2.getInstance().getRequestTimeout() == 2) {
        // Only state 1 plays; moving to 3 stops later refresh or show calls from playing again.
        if (retryCount == 1) {
          retryCount = 3;
          // Playback is triggered now, so the pending reset from prepare no longer applies.
          handler.removeCallbacks(exposureCheckTask);
          release();
        }
      } else {
        recycler.requestTrim();
      }
    }
  }

  @Override
  public void reset() {
    super.reset();
    // The view leaves the recycler before its video is destroyed; the removal runs even when
    // target is null.
    NativeViewRecycler.getInstance().removeView(target);
    if (target != null) {
      target.destroyVideo();
    }
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void release() {
    if (target != null && AdMarkLogoInserter.isVisible((View) target, 25)) {
      target.play();
    }
  }

  @Override
  public void pause() {
    if (target != null) {
      target.pause();
    }
  }

  @Override
  public void start() {
    if (target != null) {
      target.preload();
    }
  }

  @Override
  public void setMediaListener(MediaListener listener) {
    if (target != null) {
      target.setMediaListener(listener);
    }
  }

  @Override
  public void bind(NativeAdItem data) {
    // Replaces the controlled item and routes its display callbacks to this controller.
    target = data;
    target.setVideoViewCallback(videoCallback);
  }
}
