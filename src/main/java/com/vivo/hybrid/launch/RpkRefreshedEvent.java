package com.vivo.hybrid.launch;

/** Posted when a quick app is (re)launched in this process: its package and launch source. */
public class RpkRefreshedEvent {
    private final String packageName;
    private final String sourcePackage;
    private final String sourceType;

    public RpkRefreshedEvent(String packageName, String sourcePackage, String sourceType) {
        this.packageName = packageName;
        this.sourcePackage = sourcePackage;
        this.sourceType = sourceType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSourcePackage() {
        return sourcePackage;
    }

    public String getSourceType() {
        return sourceType;
    }
}
