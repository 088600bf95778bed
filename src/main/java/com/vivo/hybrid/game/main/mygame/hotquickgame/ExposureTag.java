package com.vivo.hybrid.game.main.mygame.hotquickgame;

/**
 * The view tag of a list child that takes no part in exposure (such as a header or a divider);
 * the exposure checks skip a child tagged with it.
 */
public class ExposureTag {
}
