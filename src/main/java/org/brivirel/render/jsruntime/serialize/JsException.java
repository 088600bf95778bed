package org.brivirel.render.jsruntime.serialize;

public class JsException {
}
