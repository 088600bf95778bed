package org.brivirel.vcard.render;

/**
 * One step the script runtime asks the view of a page to take.
 */
public abstract class RenderAction {
}
