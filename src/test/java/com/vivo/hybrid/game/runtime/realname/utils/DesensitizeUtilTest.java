package com.vivo.hybrid.game.runtime.realname.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The masks the real-name confirm dialog shows for the name and the ID number it is sent. */
public class DesensitizeUtilTest {

    @Test
    public void nameKeepsFirstCharacterAndIdKeepsBothEnds() {
        assertEquals("张**", DesensitizeUtil.left("张小明", 1));
        // The ID keeps one character at each end; the mask keeps its length.
        assertEquals("1" + "****************" + "7", DesensitizeUtil.around("110101199003077777", 1, 1));
        assertEquals("***7", DesensitizeUtil.right("1237", 1));
    }

    @Test
    public void blankInputGivesEmptyMask() {
        assertEquals("", DesensitizeUtil.left("  ", 1));
        assertEquals("", DesensitizeUtil.around(null, 1, 1));
        assertEquals("", DesensitizeUtil.right("", 1));
    }
}
