/*
 * Seek map with a single period and one fixed cue list, which is returned for any non-negative
 * time.
 */
package com.vivo.ad.mobilead;

import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;

final class FixedSeekMap implements SeekMap {

  private final List<Cue> cues;

  public FixedSeekMap(List<Cue> cues) {
    this.cues = Collections.unmodifiableList(cues);
  }

  @Override
  public long getPeriodDurationUs(int period) {
    // Only period 0 exists.
    Assertions.checkArgument(period == 0);
    return 0;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.<Cue>emptyList();
  }

  @Override
  public int getPeriodCount() {
    return 1;
  }

  @Override
  public int getIndexForTimeUs(long timeUs) {
    // Non-negative times yield -1, and only negative times map to index 0.
    return timeUs < 0 ? 0 : -1;
  }

}
