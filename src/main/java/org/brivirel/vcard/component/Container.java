package org.brivirel.vcard.component;

/**
 * A component that holds child components.
 */
public abstract class Container extends Component {
}
