package org.brivirel.vcard.widgets.text;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "richtext" tag, as MetaDataSetImpl registers it.
 */
public class RichText extends Container {
}
