package org.brivirel.widgets.view.text;

import android.content.Context;
import android.widget.TextView;

import org.brivirel.component.Component;
import org.brivirel.component.view.ComponentHost;
import org.brivirel.component.view.b.c_2;
import org.brivirel.component.view.b.d_2;

/** The host view of a text component: it shows the component's text; a button's gets a gesture. */
public class TextLayoutView extends TextView implements ComponentHost, c_2 {
    private Component component;
    private d_2 gesture;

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

    @Override
    public void setGesture(d_2 gesture) {
        this.gesture = gesture;
    }

    @Override
    public d_2 getGesture() {
        return gesture;
    }
}
