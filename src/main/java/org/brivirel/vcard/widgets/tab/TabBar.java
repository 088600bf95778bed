package org.brivirel.vcard.widgets.tab;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "tab-bar" tag, as MetaDataSetImpl registers it.
 */
public class TabBar extends Container {
}
