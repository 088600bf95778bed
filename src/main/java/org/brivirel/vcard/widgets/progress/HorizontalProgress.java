package org.brivirel.vcard.widgets.progress;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "progress" tag, as MetaDataSetImpl registers it.
 */
public class HorizontalProgress extends Component {
}
