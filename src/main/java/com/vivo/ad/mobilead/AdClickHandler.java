package com.vivo.ad.mobilead;

import android.content.Context;
import android.util.Pair;

import com.vivo.ad.model.AdContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the trail of one gesture over a slide ad and tells whether it went far enough to count
 * as the slide the ad asks for: the value of a gesture is the distance from where it began to
 * where it ended, in dp, and a slide of at least MIN_SLIDE_DP counts. Each gesture starts a new
 * trail.
 */
public class AdClickHandler {
    private static final float MIN_SLIDE_DP = 30f;

    private final float density;
    private final List<Pair<Float, Float>> points = new ArrayList<>();

    public AdClickHandler(Context context) {
        float value = 1f;
        if (context != null && context.getResources() != null) {
            value = context.getResources().getDisplayMetrics().density;
        }
        this.density = value <= 0 ? 1f : value;
    }

    public void reset() {
        points.clear();
    }

    public void addPoint(Pair<Float, Float> point) {
        if (point != null && point.first != null && point.second != null) {
            points.add(point);
        }
    }

    public void onTouchDown() {
        reset();
    }

    public void onTouchPosition(Pair<Float, Float> point) {
        addPoint(point);
    }

    /**
     * The gesture's distance in dp, or 0 without a content that takes slides or with fewer than
     * two points.
     */
    public double calculate(AdContent content) {
        if (content == null || !content.isSlideAction() || points.size() < 2) {
            return 0;
        }
        Pair<Float, Float> first = points.get(0);
        Pair<Float, Float> last = points.get(points.size() - 1);
        double dx = last.first - first.first;
        double dy = last.second - first.second;
        return Math.sqrt(dx * dx + dy * dy) / density;
    }

    public double getClickValue(AdContent content) {
        return calculate(content);
    }

    public boolean isTriggered(double value) {
        return value >= MIN_SLIDE_DP;
    }

    public boolean isValidClickValue(double value) {
        return isTriggered(value);
    }

    /**
     * The distance in pixels below which a gesture is a tap, not a slide.
     */
    public double getMoveThreshold() {
        return MIN_SLIDE_DP * density;
    }
}
