package org.brivirel.render.jsruntime.data;

/** A script object a plugin answers with. */
public class JsResult extends JsObject {
}
