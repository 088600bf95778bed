package org.brivirel.vcard.widgets.text;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "flowtext" tag, as MetaDataSetImpl registers it.
 */
public class FlowTextComponent extends Container {
}
