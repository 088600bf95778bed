package org.brivirel.vcard.render.jsruntime.serialize;

/**
 * The name some of the card runtime gives SerializedParams.
 */
public interface JsParams2 extends SerializedParams {
}
