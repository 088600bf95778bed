package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "camera" tag, as MetaDataSetImpl registers it.
 */
public class Camera extends Component {
}
