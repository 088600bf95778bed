package org.brivirel.vcard.widgets.input;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "label" tag, as MetaDataSetImpl registers it.
 */
public class Label extends Container {
}
