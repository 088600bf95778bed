package org.brivirel.vcard.widgets.picker;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "picker" tag, as MetaDataSetImpl registers it.
 */
public class MultiPicker extends Component {
}
