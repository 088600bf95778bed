package com.vivo.hybrid.main.event;

/** Posted when a quick app is removed from the app list; getPackageName() is the package removed. */
public class RemoveAppItemEvent {
    private final String packageName;

    public RemoveAppItemEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
