/*
 * Frame-callback contract for fluency statistics: a per-frame hook plus start, end and event
 * records keyed by key, session and message type.
 */
package org.brivirel.statistics;

import android.view.Choreographer;

public interface FluencyStatisticsProvider extends Choreographer.FrameCallback {
    void onFrame();

    void recordStart(String key, String sessionId, String messageType);

    void recordEnd(String key, String sessionId, String messageType);

    void recordEvent(String key, String sessionId, String messageType);
}
