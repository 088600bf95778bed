package org.brivirel.vcard.common.resident;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.brivirel.vcard.bridge.FeatureExtension;

/**
 * The features of a card host that keep working while the host is in the background, such as a
 * running subscription.
 */
public class ResidentManager {
    private final Set<FeatureExtension> residentFeatures = new CopyOnWriteArraySet<>();
    /** Whether the card's script asked to keep running in the background (system.resident). */
    private volatile boolean resident;

    public void registerFeature(FeatureExtension feature) {
        residentFeatures.add(feature);
    }

    public void unregisterFeature(FeatureExtension feature) {
        residentFeatures.remove(feature);
    }

    public void setResident(boolean resident) {
        this.resident = resident;
    }

    public boolean isResident() {
        return resident;
    }
}
