package org.brivirel.webviewapp.jsruntime;

public class JsContext {
}
