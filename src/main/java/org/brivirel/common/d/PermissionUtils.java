package org.brivirel.common.d;

public class PermissionUtils {
}
