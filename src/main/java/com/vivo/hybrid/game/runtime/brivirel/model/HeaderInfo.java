/*
 * Declares an empty class with no fields or methods.
 */
package com.vivo.hybrid.game.runtime.brivirel.model;

public class HeaderInfo {
}
