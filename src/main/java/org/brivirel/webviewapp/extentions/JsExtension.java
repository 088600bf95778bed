package org.brivirel.webviewapp.extentions;

public @interface JsExtension {
    ExtensionAction[] actions() default {};
}
