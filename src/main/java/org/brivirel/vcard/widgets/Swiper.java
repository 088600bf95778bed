package org.brivirel.vcard.widgets;

import org.brivirel.vcard.component.Container;

/**
 * The component of the "swiper" tag, as MetaDataSetImpl registers it.
 */
public class Swiper extends Container {
}
