package org.brivirel.vcard.common.utils;

/**
 * The card view's name for FloatUtil.
 */
public class FloatUtils extends FloatUtil {
}
