package org.brivirel.webviewapp.util;

import org.brivirel.common.utils.ColorParser;

/** The CSS colour reading of ColorParser, under the name the web-app components use. */
public class ColorUtil2 extends ColorParser {

    /** The colour, or the fallback when the text is no colour. */
    public static int parseColor(String color, int fallback) {
        return parse(color, fallback);
    }
}
