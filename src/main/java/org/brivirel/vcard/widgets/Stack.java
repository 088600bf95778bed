package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "stack" tag, as MetaDataSetImpl registers it.
 */
public class Stack extends Container {
}
