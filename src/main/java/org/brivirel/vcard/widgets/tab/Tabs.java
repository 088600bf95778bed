package org.brivirel.vcard.widgets.tab;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "tabs" tag, as MetaDataSetImpl registers it.
 */
public class Tabs extends Container {
}
