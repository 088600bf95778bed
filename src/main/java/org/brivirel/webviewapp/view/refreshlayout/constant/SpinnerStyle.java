package org.brivirel.webviewapp.view.refreshlayout.constant;

/** How a header follows the pull: moved with the content, scaled to the pulled height, or fixed behind it. */
public enum SpinnerStyle {
    Translate,
    Scale,
    FixedBehind
}
