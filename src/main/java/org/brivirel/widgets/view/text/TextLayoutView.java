package org.brivirel.widgets.view.text;

import android.content.Context;
import android.widget.TextView;

import org.brivirel.component.Component;
import org.brivirel.component.view.ComponentHost;
import org.brivirel.component.view.b.GestureHost;
import org.brivirel.component.view.b.ViewGesture;

/** The host view of a text component: it shows the component's text; a button's gets a gesture. */
public class TextLayoutView extends TextView implements ComponentHost, GestureHost {
    private Component component;
    private ViewGesture gesture;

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
    public void setGesture(ViewGesture gesture) {
        this.gesture = gesture;
    }

    @Override
    public ViewGesture getGesture() {
        return gesture;
    }
}
