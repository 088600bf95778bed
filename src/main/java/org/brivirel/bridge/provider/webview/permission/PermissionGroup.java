package org.brivirel.bridge.provider.webview.permission;

public class PermissionGroup {
}
