package org.brivirel.vcard.widgets.list;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "list-item" tag, as MetaDataSetImpl registers it.
 */
public class ListItem extends Container {
}
