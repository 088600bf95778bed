package org.brivirel.runtime;

/** The screen state (its width in dp) now and when it was last read; -1 before the first read. */
public class ConfigurationState {
    private final int previousState;
    private final int currentState;

    public ConfigurationState(int previousState, int currentState) {
        this.previousState = previousState;
        this.currentState = currentState;
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getPreviousState() {
        return previousState;
    }
}
