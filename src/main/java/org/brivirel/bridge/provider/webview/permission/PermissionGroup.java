package org.brivirel.bridge.provider.webview.permission;

import java.util.List;

/** A named group of the feature methods a web page matching the group may call. */
public class PermissionGroup {
    private final String name;
    private final List<PermissionItem> items;

    public PermissionGroup(String name, List<PermissionItem> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<PermissionItem> getItems() {
        return items;
    }
}
