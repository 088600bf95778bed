package org.brivirel.event;

/** Posted when the web views' timers are to pause (true) or resume (false). */
public class WebPauseEvent {

    private final boolean pause;

    public WebPauseEvent(boolean pause) {
        this.pause = pause;
    }

    /** Whether the timers pause. */
    public boolean isPause() {
        return pause;
    }
}
