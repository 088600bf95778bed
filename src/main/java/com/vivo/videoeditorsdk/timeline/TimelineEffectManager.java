package com.vivo.videoeditorsdk.timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter effects of a project's timeline, each over a span of time.
 */
public class TimelineEffectManager {
    private final List<Entry> entries = new ArrayList<>();

    private static class Entry {
        TimelineEffect effect;
        int startMs;
        int endMs;
    }

    /**
     * The effect whose span holds ptsMs (the last one added wins), or null.
     */
    public synchronized TimelineEffect getEffectAt(int ptsMs) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (ptsMs >= entry.startMs && ptsMs < entry.endMs) {
                return entry.effect;
            }
        }
        return null;
    }

    /**
     * Releases and drops every effect.
     */
    public synchronized void reset() {
        for (Entry entry : entries) {
            entry.effect.release();
        }
        entries.clear();
    }
}
