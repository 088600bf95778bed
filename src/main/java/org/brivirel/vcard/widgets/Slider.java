package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "slider" tag, as MetaDataSetImpl registers it.
 */
public class Slider extends Component {
}
