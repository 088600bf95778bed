package org.brivirel.widgets.view.text;

import android.content.Context;
import android.widget.TextView;

import org.brivirel.component.Component;
import org.brivirel.component.view.ComponentHost;

/** The host view of a text component: it shows the component's text. */
public class TextLayoutView extends TextView implements ComponentHost {
    private Component component;

    public TextLayoutView(Context context) {
        super(context);
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public void setComponent(Component component) {
        this.component = component;
    }
}
