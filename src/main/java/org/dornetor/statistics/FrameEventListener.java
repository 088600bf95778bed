/*
 * Choreographer frame callback that also receives per-page fps values.
 */
package org.dornetor.statistics;

import android.view.Choreographer;

public interface FrameEventListener extends Choreographer.FrameCallback {
    void onFrameEvent(String pageName, String fps, String feedOps);
}
