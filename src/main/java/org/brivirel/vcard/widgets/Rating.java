package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "rating" tag, as MetaDataSetImpl registers it.
 */
public class Rating extends Component {
}
