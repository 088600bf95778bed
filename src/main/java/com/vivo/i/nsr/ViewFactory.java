/*
 * Creates a container view for a given context; it may throw any Throwable.
 */
package com.vivo.i.nsr;

import android.content.Context;
import android.view.ViewGroup;

public interface ViewFactory {
    ViewGroup createView(Context context) throws Throwable;
}
