/*
 * Samples are kept in one list that is sorted lazily: by insertion order when adding and by value
 * when querying, with sortOrder recording which order holds. Adding trims the oldest weight until
 * the total is at most the capacity. Up to five removed samples are recycled through a pool.
 */
package com.vivo.ad.mobilead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps a bounded window of weighted samples and estimates percentiles over them.
 */
public class PercentileWindow {

    private final int capacity;
    private final Sample[] pool = new Sample[5];
    private final ArrayList<Sample> samples = new ArrayList<>();
    private int totalWeight;
    private int sequence;
    /**
     * -1 before any sort, 0 when sorted by value, 1 when sorted by insertion order.
     */
    private int sortOrder = -1;
    private int poolSize;

    public PercentileWindow(int k) {
        this.capacity = k;
    }

    private void sortByValue() {
        if (sortOrder != 0) {
            Collections.sort(samples, valueComparator);
            sortOrder = 0;
        }
    }

    public void add(int weight, float value) {
        // Index 0 must be the oldest sample before trimming, so insertion order is restored first.
        sortBySeq();
        Sample sample = null;
        if (poolSize > 0) {
            poolSize--;
            sample = pool[poolSize];
        } else {
            sample = new Sample();
        }
        sample.seq = sequence++;
        sample.weight = weight;
        sample.value = value;
        samples.add(sample);
        totalWeight += weight;
        // Trim the oldest samples until the total weight fits the capacity
        while (totalWeight > capacity) {
            int excess = totalWeight - capacity;
            Sample front = samples.get(0);
            // For example, capacity 10 with weights 4 and 4, then adding 5, gives a total of 13
            // and an excess of 3; the front weight 4 exceeds 3, so it shrinks to 1 and the total
            // becomes 10.
            if (front.weight <= excess) {
                totalWeight -= front.weight;
                samples.remove(0);
                // Only five freed samples are kept for reuse; others are left to the garbage
                // collector.
                if (poolSize < pool.length) {
                    pool[poolSize++] = front;
                }
            } else {
                front.weight -= excess;
                totalWeight -= excess;
            }
        }
    }

    public float getPercentile(float percentile) {
        float position;
        sortByValue();
        position = percentile * totalWeight;
        int n = 0;
        for (int i = 0; i < samples.size(); i++) {
            Sample sample = samples.get(i);
            n += sample.weight;
            // Values 1, 5 and 9 with weights 2, 3 and 5 and percentile 0.5 give position 5; the
            // cumulative weights 2 and then 5 stop at value 5.
            if (n >= position) {
                return sample.value;
            }
        }
        // Reached when the position exceeds the summed weight, such as with a percentile above 1,
        // or when the window is empty, which gives NaN.
        return samples.isEmpty() ? Float.NaN : samples.get(samples.size() - 1).value;
    }

    private static class Sample {
        public int seq;
        public int weight;
        public float value;
    }

    private void sortBySeq() {
        if (sortOrder != 1) {
            Collections.sort(samples, seqComparator);
            sortOrder = 1;
        }
    }

    private static final Comparator<Sample> valueComparator = new Comparator<Sample>() {
        @Override
        public int compare(Sample lhs, Sample rhs) {
            return lhs.value < rhs.value ? -1 : rhs.value < lhs.value ? 1 : 0;
        }
    };

    private static final Comparator<Sample> seqComparator = new Comparator<Sample>() {
        @Override
        public int compare(Sample lhs, Sample rhs) {
            return lhs.seq - rhs.seq;
        }
    };


}
