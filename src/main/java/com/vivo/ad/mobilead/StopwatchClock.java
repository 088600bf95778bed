/*
 * Media clock that advances with elapsed real time while running, scaled by the playback speed.
 * Its position is elapsedBaseMs plus the time since startedAtMs. start, stop, setPositionUs and
 * setPlaybackParameters all rebase so earlier time is kept.
 */
package com.vivo.ad.mobilead;

import android.os.SystemClock;

public final class StopwatchClock implements MediaClock {
   private boolean isRunning;
   private long elapsedBaseMs;
   private long startedAtMs;
   private PlaybackParameters playbackParameters= PlaybackParameters.DEFAULT;

   @Override
   public long getPositionUs() {
      long currentPositionMs = this.elapsedBaseMs;
      if (this.isRunning) {
         long currentTimeMs = SystemClock.elapsedRealtime();
         long elapsedMs = currentTimeMs - this.startedAtMs;
         // At normal speed elapsed time converts directly; any other speed goes through the
         // parameters' media-time mapping.
         if (this.playbackParameters.speed == 1.0F) {
            currentPositionMs += TimeUtils.msToUs(elapsedMs);
         } else {
            currentPositionMs +=  this.playbackParameters.getMediaTimeUsForPlayoutTimeMs(elapsedMs);
         }
      }

      return currentPositionMs;
   }

   @Override
   public PlaybackParameters setPlaybackParameters(PlaybackParameters parameters) {
      if (this.isRunning) {
         // Rebasing first keeps the time already elapsed at the old speed; only later time uses
         // the new one.
         this.setPositionUs(this.getPositionUs());
      }

      this.playbackParameters = parameters;
      return parameters;
   }

   @Override
   public PlaybackParameters getPlaybackParameters() {
      return this.playbackParameters;
   }

   public void start() {
      if (!this.isRunning) {
         this.startedAtMs = SystemClock.elapsedRealtime();
         this.isRunning = true;
      }

   }

   public void stop() {
      if (this.isRunning) {
         // Freezes the current position into the base before stopping.
         this.setPositionUs(this.getPositionUs());
         this.isRunning = false;
      }

   }

   public void setPositionUs(long timeUs) {
      this.elapsedBaseMs = timeUs;
      if (this.isRunning) {
         // Restarting the start time stops old elapsed time being added to the new base.
         this.startedAtMs = SystemClock.elapsedRealtime();
      }

   }

   public void copyStateFrom(MediaClock clock) {
      this.setPositionUs(clock.getPositionUs());
      this.playbackParameters = clock.getPlaybackParameters();
   }
}
