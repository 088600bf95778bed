package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "web" tag, as MetaDataSetImpl registers it.
 */
public class Web extends Component {
}
