package org.brivirel.widgets.dialog;

public class PermissionDialogHelper {
}
