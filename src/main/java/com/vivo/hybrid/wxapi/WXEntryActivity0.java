/*
 * Subclass with no code of its own that runs WXEntryActivity's behavior under a distinct class
 * name.
 */
package com.vivo.hybrid.wxapi;

public class WXEntryActivity0 extends WXEntryActivity {
}
