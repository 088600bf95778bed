package com.torviria.resmap.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A context whose widget resources are those of one ROM version: getResMapId turns the id of a
 * resource the widget names into the id of the resource that version uses. The app carries one
 * resource set for every ROM version, so each id is its own.
 */
public class ContextBridge extends ContextWrapper {

    public ContextBridge(Context base) {
        super(base);
    }

    public int getResMapId(int resId) {
        return resId;
    }
}
