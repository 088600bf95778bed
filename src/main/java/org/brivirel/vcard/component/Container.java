package org.brivirel.vcard.component;

import java.util.ArrayList;
import java.util.List;

/**
 * A component that holds child components.
 */
public abstract class Container extends Component {
    private final List<Component> children = new ArrayList<>();

    public List<? extends Component> getChildren() {
        return children;
    }
}
