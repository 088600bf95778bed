package com.vivo.hybrid.game.runtime.brivirel.common.utils;

/** The dark-theme check under the brivirel copy's name: the same as the hapjs one. */
public class DarkThemeUtil extends com.vivo.hybrid.game.runtime.hapjs.common.utils.DarkThemeUtil {
}
