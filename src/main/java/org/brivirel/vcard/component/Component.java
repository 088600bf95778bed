package org.brivirel.vcard.component;

/**
 * A node of a card's view tree. The widget classes MetaDataSetImpl registers under their tags
 * extend it.
 */
public abstract class Component {
}
