package org.brivirel.vcard.widgets.canvas;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "canvas" tag, as MetaDataSetImpl registers it.
 */
public class Canvas extends Component {
}
