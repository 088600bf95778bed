package org.brivirel.bridge.permission;

public interface PermissionListener {
}
