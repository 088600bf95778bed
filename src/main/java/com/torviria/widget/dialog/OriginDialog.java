package com.torviria.widget.dialog;

/** The library's dialog that takes a content view after it is built, by its other name ({@link VAlertDialog} is one). */
public interface OriginDialog extends ApiFeature {
}
