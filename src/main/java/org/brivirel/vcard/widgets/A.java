package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "a" tag, as MetaDataSetImpl registers it.
 */
public class A extends Container {
}
