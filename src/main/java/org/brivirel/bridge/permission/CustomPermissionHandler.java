package org.brivirel.bridge.permission;

public class CustomPermissionHandler {
}
