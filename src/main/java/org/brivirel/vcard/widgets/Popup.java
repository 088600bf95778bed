package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "popup" tag, as MetaDataSetImpl registers it.
 */
public class Popup extends Container {
}
