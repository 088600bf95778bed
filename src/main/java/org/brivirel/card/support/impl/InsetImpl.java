package org.brivirel.card.support.impl;

import android.app.Activity;

import org.brivirel.card.api.Inset;
import org.brivirel.vcard.runtime.HapEngine;

/**
 * A card shown inset in a host activity, in the given engine mode, optionally of one package.
 */
public class InsetImpl extends Inset {
    private final Activity activity;
    private final String pkg;
    private final HapEngine.EngineMode mode;

    public InsetImpl(Activity activity, HapEngine.EngineMode mode) {
        this(activity, null, mode);
    }

    public InsetImpl(Activity activity, String pkg, HapEngine.EngineMode mode) {
        this.activity = activity;
        this.pkg = pkg;
        this.mode = mode;
    }
}
