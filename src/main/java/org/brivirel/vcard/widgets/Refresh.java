package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "refresh" tag, as MetaDataSetImpl registers it.
 */
public class Refresh extends Container {
}
