package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "span" tag, as MetaDataSetImpl registers it.
 */
public class Span extends Container {
}
