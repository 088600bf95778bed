package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "option" tag, as MetaDataSetImpl registers it.
 */
public class Option extends Component {
}
