package org.brivirel.vcard.widgets.video;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "video" tag, as MetaDataSetImpl registers it.
 */
public class Video extends Component {
}
