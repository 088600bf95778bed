package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import org.brivirel.common.utils.ColorParser;

/** The CSS colour reading of ColorParser, under the name the game features use. */
public class ColorUtil {

    public static int getColor(String color) {
        return ColorParser.parse(color);
    }
}
