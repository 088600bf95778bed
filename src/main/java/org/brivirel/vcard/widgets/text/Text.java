package org.brivirel.vcard.widgets.text;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "text" tag, as MetaDataSetImpl registers it.
 */
public class Text extends Container {
}
