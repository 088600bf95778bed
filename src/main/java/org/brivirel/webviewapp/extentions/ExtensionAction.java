package org.brivirel.webviewapp.extentions;

public @interface ExtensionAction {
    String name();
}
