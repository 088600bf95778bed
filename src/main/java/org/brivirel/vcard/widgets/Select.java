package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "select" tag, as MetaDataSetImpl registers it.
 */
public class Select extends Container {
}
