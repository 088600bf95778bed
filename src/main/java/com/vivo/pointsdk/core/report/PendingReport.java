package com.vivo.pointsdk.core.report;

import android.util.Pair;

import com.vivo.pointsdk.bean.ActionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One aggregation round of an actionId: the actions gathered, their id pairs, how many rounds
 * are still to send (one per action) and when it was last touched.
 */
public class PendingReport {
    private final List<ActionBean> actions = new ArrayList<>();
    private final Map<String, Long> pairs = new HashMap<>();
    private int count;
    private long timestamp = System.currentTimeMillis();

    public synchronized void addAction(ActionBean action) {
        if (action != null) {
            actions.add(action);
            count++;
        }
    }

    public synchronized void addPair(Pair<String, Long> pair) {
        if (pair != null) {
            pairs.put(pair.first, pair.second);
        }
    }

    public synchronized List<ActionBean> getActions() {
        return actions;
    }

    public synchronized Map<String, Long> getPairs() {
        return pairs;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized void decrementCount() {
        if (count > 0) {
            count--;
        }
    }

    public synchronized long getTimestamp() {
        return timestamp;
    }

    public synchronized void refreshTimestamp() {
        timestamp = System.currentTimeMillis();
    }
}
