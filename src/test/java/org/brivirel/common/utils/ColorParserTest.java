package org.brivirel.common.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorParserTest {

    /** CSS colours of app styles: alpha comes last in #rrggbbaa, Android ints put it first. */
    @Test
    public void readsCssColours() {
        assertEquals(0xFFFF0000, ColorParser.parse("#f00"));
        assertEquals(0xFF00FF00, ColorParser.parse("#00FF00"));
        assertEquals(0x800000FF, ColorParser.parse("#0000ff80"));
        assertEquals(Color.argb(128, 1, 2, 3), ColorParser.parse("rgba(1, 2, 3, 0.5)"));
        assertEquals(Color.rgb(1, 2, 3), ColorParser.parse("rgb(1,2,3)"));
        assertEquals(Color.RED, ColorParser.parse("red"));
        assertEquals(7, ColorParser.parse("#12", 7));
        assertEquals(7, ColorParser.parse("nocolour", 7));
        assertEquals(Color.TRANSPARENT, ColorParser.parse(null));
    }
}
