package org.brivirel.webviewapp.extentions;

public @interface JsExtension {
}
