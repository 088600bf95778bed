package org.brivirel.vcard.widgets.input;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "switch" tag, as MetaDataSetImpl registers it.
 */
public class Switch extends Component {
}
