package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "image" tag, as MetaDataSetImpl registers it.
 */
public class Image extends Component {
}
