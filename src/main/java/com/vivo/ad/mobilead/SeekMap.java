package com.vivo.ad.mobilead;

import java.util.List;

/**
 * Subtitle cues by time: the periods that carry cues and the cues shown at a time.
 */
public interface SeekMap {

    int getIndexForTimeUs(long timeUs);

    int getPeriodCount();

    long getPeriodDurationUs(int period);

    List<Cue> getCues(long timeUs);
}
