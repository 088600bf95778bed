package org.brivirel.vcard.widgets.input;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "input" tag, as MetaDataSetImpl registers it.
 */
public class CheckBox extends Component {
}
