package org.brivirel.vcard.widgets.input;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "textarea" tag, as MetaDataSetImpl registers it.
 */
public class TextArea extends Component {
}
