/*
 * Empty class with no fields, methods or constructors declared.
 */
package com.vivo.hybrid.game.net.bean;

public class NullDataBean {
}
