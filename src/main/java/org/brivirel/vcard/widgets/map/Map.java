package org.brivirel.vcard.widgets.map;

import org.brivirel.vcard.component.Component;

/**
 * The component of the "map" tag, as MetaDataSetImpl registers it.
 */
public class Map extends Component {
}
