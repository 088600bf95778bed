/*
 * Holds one tally of invocations for a feature, action and result code: init fixes the identifying
 * strings once, increment bumps the counter, and the getters and toString read both back when a
 * report is built.
 */
package com.vivo.hybrid.featurestatistics;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class FeatureInvoke {

    private String packageName; // 快应用包名
    private String featureName; // 被调用的feature
    private String actionName; // 被调用的action
    private String code;
    private String appState;
    /**
     * Atomic so concurrent increment calls never lose a count; getTotal hands out this live
     * counter, so appending it to text prints its value at that moment.
     */
    private AtomicLong total = new AtomicLong();
    private String packageVersion;

    public void increment() {
        total.incrementAndGet();
    }

    private AtomicBoolean initialized = new AtomicBoolean(false);

    public FeatureInvoke() {
    }

    public void init(String packageName,
                     String packageVersion,
                     String featureName,
                     String actionName,
                     String code,
                     String appState) {
        // Only the first init call stores its arguments; any later call is ignored, even one with
        // different values.
        if (initialized.compareAndSet(false, true)) {
            this.packageName = packageName;
            this.featureName = featureName;
            this.actionName = actionName;
            this.code = code;
            this.packageVersion = packageVersion;
            this.appState = appState;
        }
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getActionName() {
        return actionName;
    }

    public String getCode() {
        return code;
    }

    public String getAppState() {
        return appState;
    }

    public AtomicLong getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "FeatureInvoke{" +
                "mPkgName='" + packageName + '\'' +
                ", mFeatureName='" + featureName + '\'' +
                ", mActionName='" + actionName + '\'' +
                ", mCode=" + code +
                ", mAppState=" + appState +
                ", mTotal=" + total +
                '}';
    }
}
