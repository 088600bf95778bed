/*
 * Sums wall-clock milliseconds over resume-to-pause spans. The `visible` flag is true while not
 * counting, so `getDuration` adds the open span only after `resume`.
 */
package com.vivo.hybrid.game.recorder2;

class VisibleTimer {
    /**
     * Starts true, so a new timer reports 0 until resumed.
     */
    private boolean visible = true;
    private long accumulated;
    private long startTime;

    public VisibleTimer() {
    }

    synchronized void resume() {
        startTime = System.currentTimeMillis();
        visible = false;
    }

    synchronized void pause() {
        accumulated += (System.currentTimeMillis() - startTime);
        visible = true;
    }

    synchronized long getDuration() {
        if (visible) {
            return accumulated;
        } else {
            return (System.currentTimeMillis() - startTime + accumulated);
        }
    }
}
