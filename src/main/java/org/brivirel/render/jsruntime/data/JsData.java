package org.brivirel.render.jsruntime.data;

public class JsData {
}
