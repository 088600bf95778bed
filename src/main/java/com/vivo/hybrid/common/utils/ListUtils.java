package com.vivo.hybrid.common.utils;

/** The list helpers of com.vivo.hybrid.common.util.ListUtils under the name the game pages use. */
public class ListUtils extends com.vivo.hybrid.common.util.ListUtils {
}
