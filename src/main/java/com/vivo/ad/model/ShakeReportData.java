/*
 * Collects the values reported for a shake-triggered ad click. The configured trigger angle and
 * speed are copied from the ad's scale info at construction. The measured sensor angle and speed
 * are set later by the caller. isValidShake combines the shake flag with the measured values.
 */
package com.vivo.ad.model;

public class ShakeReportData {
    /**
     * 是否是摇一摇类型广告
     */
    private boolean shakeEnabled;

    /**
     * 触发摇一摇点击时的参数
     */
    private double sensorAngle;

    /**
     * 触发摇一摇点击时的参数
     */
    private double sensorSpeed;

    /**
     * 后台配置的摇一摇触发参数(角度)
     */
    private double cfgAngle;

    /**
     * 后台配置的摇一摇触发参数(速度)
     */
    private double cfgSpeed;

    /**
     * A null adContent leaves shakeEnabled false and both configured values at 0.0. A null scale
     * info leaves only the configured values at 0.0.
     */
    public ShakeReportData(AdContent adContent) {
        if (adContent != null) {
            shakeEnabled = adContent.isShakeType();
            AdScaleInfo adScaleInfo = adContent.getAdScaleInfo();
            if (adScaleInfo != null) {
                cfgAngle = adScaleInfo.getShakeAngle();
                cfgSpeed = adScaleInfo.getShakeSpeed();
            }
        }
    }

    public void setSensorAngle(double sensorAngle) {
        this.sensorAngle = sensorAngle;
    }

    public void setSensorSpeed(double sensorSpeed) {
        this.sensorSpeed = sensorSpeed;
    }

    public double getSensorAngle() {
        return sensorAngle;
    }

    public double getSensorSpeed() {
        return sensorSpeed;
    }

    public boolean isValidShake() {
        // Checks the measured values only against zero, not against cfgAngle or cfgSpeed. For
        // example, on a shake ad an angle of 0.5 with a speed of 3 passes, while a speed of 0
        // fails.
        return shakeEnabled && sensorAngle > 0 && sensorSpeed > 0;
    }

    @Override
    public String toString() {
        return "ShakeReportData{" +
                "isShakeType=" + shakeEnabled +
                ", sensorAngle=" + sensorAngle +
                ", sensorSpeed=" + sensorSpeed +
                ", cfgAngle=" + cfgAngle +
                ", cfgSpeed=" + cfgSpeed +
                '}';
    }

    public double getCfgAngle() {
        return cfgAngle;
    }

    public double getCfgSpeed() {
        return cfgSpeed;
    }
}
