package com.vivo.hybrid.util;

/** A system property, "" when it is not set (the game log's name for SystemPropertyUtils). */
public class SystemPropUtils extends SystemPropertyUtils {
}
