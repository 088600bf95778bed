package org.brivirel.render.jsruntime;

public class JsUtils {
}
