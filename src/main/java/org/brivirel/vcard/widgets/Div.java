package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "div" tag, as MetaDataSetImpl registers it.
 */
public class Div extends Container {
}
