package com.torviria.widget.vclickdrawable;

import android.util.Property;

/** An int-valued property (an opacity 0..255) that animators set without boxing in the subclass. */
public abstract class OpacityProperty<T> extends Property<T, Integer> {

    public OpacityProperty(String name) {
        super(Integer.class, name);
    }

    public abstract void setValue(T object, int value);

    @Override
    public final void set(T object, Integer value) {
        setValue(object, value);
    }
}
