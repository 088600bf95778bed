package org.brivirel.vcard.widgets.tab;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "tab-content" tag, as MetaDataSetImpl registers it.
 */
public class TabContent extends Container {
}
